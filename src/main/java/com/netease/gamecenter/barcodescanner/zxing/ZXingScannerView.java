/*
 * Decodes barcodes with ZXing, either from live camera preview frames or from a still Bitmap. Each
 * preview frame is rotated 90 degrees when the display rotation reports 1, then cropped to the
 * framing rectangle by createLuminanceSource, binarized, and passed to a shared MultiFormatReader.
 * A successful decode stops the camera and hands the Result to the registered ResultHandler. A
 * failed decode re-registers this view for one more preview frame. The reader is rebuilt whenever
 * the format list changes and is reset after every decode attempt.
 */
package com.netease.gamecenter.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.netease.gamecenter.barcodescanner.BarcodeScannerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import unnamed.DisplayUtils;
import unnamed.LogUtil;

public class ZXingScannerView extends BarcodeScannerView {
    /**
     * Default format list with 13 entries, used whenever setFormats has not been called or was
     * given null.
     */
    public static final List<BarcodeFormat> SUPPORTED_FORMATS = new ArrayList<BarcodeFormat>();
    private List<BarcodeFormat> formats;
    private MultiFormatReader reader;
    private ResultHandler resultHandler;

    static {
        SUPPORTED_FORMATS.add(BarcodeFormat.UPC_A);
        SUPPORTED_FORMATS.add(BarcodeFormat.UPC_E);
        SUPPORTED_FORMATS.add(BarcodeFormat.EAN_13);
        SUPPORTED_FORMATS.add(BarcodeFormat.EAN_8);
        SUPPORTED_FORMATS.add(BarcodeFormat.RSS_14);
        SUPPORTED_FORMATS.add(BarcodeFormat.CODE_39);
        SUPPORTED_FORMATS.add(BarcodeFormat.CODE_93);
        SUPPORTED_FORMATS.add(BarcodeFormat.CODE_128);
        SUPPORTED_FORMATS.add(BarcodeFormat.ITF);
        SUPPORTED_FORMATS.add(BarcodeFormat.CODABAR);
        SUPPORTED_FORMATS.add(BarcodeFormat.QR_CODE);
        SUPPORTED_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        SUPPORTED_FORMATS.add(BarcodeFormat.PDF_417);
    }

    public interface ResultHandler {
        public void handleResult(Result rawResult);
    }

    public ZXingScannerView(Context context) {
        super(context);

        initReader();
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initReader();
    }

    /**
     * The reader is rebuilt here because hints are fixed when the reader is created; passing null
     * makes getFormats fall back to SUPPORTED_FORMATS.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
        initReader();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public Collection<BarcodeFormat> getFormats() {
        if(formats == null) {
            return SUPPORTED_FORMATS;
        }
        return formats;
    }

    private void initReader() {
        // POSSIBLE_FORMATS limits the formats the MultiFormatReader tries to the list from
        // getFormats.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());

        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();

        int width = size.width;
        int height = size.height;

        // Rotates the luminance plane 90 degrees clockwise, so pixel (x, y) moves to row x, column
        // height-1-y. With width 4 and height 2, index 0 (x=0, y=0) goes to 0*2+2-0-1 = 1, and
        // index 7 (x=3, y=1) goes to 6. Only the first width*height bytes are rotated; the rest of
        // rotatedData stays zero.
        if (DisplayUtils.getRotation(getContext()) == 1) {
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height are swapped so that the crop and the luminance source use the
            // rotated shape.
            int tmp = width;
            width = height;
            height = tmp;
            data = rotatedData;
        }


        // A null source, from a missing framing rectangle or a failed crop, skips decoding and
        // falls through to re-arming the callback.
        PlanarYUVLuminanceSource source = createLuminanceSource(data, width, height);
        Result rawResult = null;
        if (source != null) {

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            try {
                rawResult = reader.decode(bitmap);
            } catch (ReaderException re) {
                // continue
            } catch (NullPointerException npe) {

            } catch (ArrayIndexOutOfBoundsException aoe) {

            } finally {
                // Resetting clears the reader's internal state so that the next frame or image
                // starts fresh.
                reader.reset();
            }
        }


        if (rawResult != null) {
            stopCamera();
            if(resultHandler != null) {
                resultHandler.handleResult(rawResult);
            }
        } else {
            // The one-shot callback delivers a single frame, so it is re-registered after every
            // miss; without this, scanning would stop after the first frame.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        Result rawResult = null;
        try {
            rawResult = reader.decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
        } catch (Exception e) {
            LogUtil.error("code", e.toString());
            Toast.makeText(getContext(), "未扫描到结果", Toast.LENGTH_LONG).show();
        } finally {
            reader.reset();
        }

        if (rawResult != null) {
            stopCamera();
            if(resultHandler != null) {
                resultHandler.handleResult(rawResult);
            }
        }

    }

    /**
     * Crops to the rectangle returned by getFramingRect for the given dimensions, with no
     * horizontal mirroring. Any constructor exception, such as a rectangle that does not fit the
     * data, yields null.
     */
    public PlanarYUVLuminanceSource createLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect(width, height);
        PlanarYUVLuminanceSource source = null;
        if(rect != null) {
            try {
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height(), false);
            }catch (Exception e) {

            }
        }
        return source;
    }

    /**
     * Builds the whole luminance plane once, in the constructor, and serves rows and the full
     * matrix from that array.
     */
    class BitmapLuminanceSource extends LuminanceSource {

        private byte bitmapPixels[];

        protected BitmapLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());


            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

            // 将int数组转换为byte数组，取像素的亮度 (r + 2g + b) / 4 作为辨析内容
            for (int i = 0; i < data.length; i++) {
                // For 0xFF336699 this gives 0x66.
                int r = (data[i] >> 16) & 0xff;
                int g = (data[i] >> 8) & 0xff;
                int b = data[i] & 0xff;
                // The >>2 divides the weight sum by 4, so white gives 1020>>2 = 255. The byte cast
                // turns values above 127 into negative Java bytes, but their low 8 bits still hold
                // the 0–255 luminance.
                this.bitmapPixels[i] = (byte) ((r + 2 * g + b) >> 2);
            }
        }

        /**
         * Returns the internal row-major array directly, with width*height bytes and no copy.
         */
        @Override
        public byte[] getMatrix() {
            // 返回我们生成好的像素数据
            return bitmapPixels;
        }

        /**
         * Copies row y, starting at offset y*width, into the array passed in, which must hold at
         * least getWidth() bytes.
         */
        @Override
        public byte[] getRow(int y, byte[] row) {
            // 这里要得到指定行的像素数据
            System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
            return row;
        }
    }
}
