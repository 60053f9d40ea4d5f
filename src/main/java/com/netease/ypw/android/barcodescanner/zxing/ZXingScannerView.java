/*
 * Decodes barcodes from camera preview frames and from still bitmaps with one ZXing
 * MultiFormatReader, limited to the formats chosen through setFormats or to SUPPORTED_FORMATS. A
 * preview frame in portrait is rotated a quarter turn, cropped to the framing rectangle and
 * binarized before decoding. A bitmap goes through the inner BitmapLuminanceSource, which turns
 * ARGB pixels into one grey byte each. On a hit, scanning stops and the ResultHandler gets the
 * Result. On a miss, a preview frame re-arms the one-shot camera callback, so decoding repeats
 * frame by frame.
 */
package com.netease.ypw.android.barcodescanner.zxing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.netease.ypw.android.barcodescanner.BarcodeScannerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import unnamed.DensityUtil;

public class ZXingScannerView extends BarcodeScannerView {
    /**
     * Built by initReader from each constructor and from setFormats, so a format change takes
     * effect only through that rebuild; reset after every decode attempt.
     */
    private MultiFormatReader reader;

    public ZXingScannerView(Context context) {
        super(context);
        initReader();
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReader();
    }

    /**
     * Null until setFormats is called; getFormats then falls back to SUPPORTED_FORMATS.
     */
    private List<BarcodeFormat> formats;
    public static final List<BarcodeFormat> SUPPORTED_FORMATS;

    public interface ResultHandler {
        public void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;

    static {
        SUPPORTED_FORMATS = new ArrayList<>();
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

    /**
     * Called from the constructors while formats is still null, so the first reader always gets
     * SUPPORTED_FORMATS as its POSSIBLE_FORMATS hint.
     */
    private void initReader() {
        Map hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int width = previewSize.width;
        int height = previewSize.height;
        int orientation = DensityUtil.getOrientation();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Rotates the Y plane clockwise into a buffer height bytes wide: pixel (x, y) lands at
            // row x, column height-1-y; with width 4 and height 2, (0,0) goes to index 0*2+2-0-1 =
            // 1. Bytes past width*height stay zero, and the luminance source reads none of them.
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
            data = rotatedData;
        }
        else {
            // Swapping here means the cropImage call below receives the original width and height
            // in landscape, while in portrait it receives the rotated size (height wide, width
            // tall).
            int temp = width;
            width = height;
            height = temp;
        }
        Result rawResult = null;
        PlanarYUVLuminanceSource source = this.cropImage(data,height,width);
        if (source != null) {
            HybridBinarizer binarizer = new HybridBinarizer(source);
            BinaryBitmap bitmap = new BinaryBitmap(binarizer);
            try {
                // Not-found, checksum and format errors, plus the two runtime exceptions, all
                // leave rawResult null; reset in finally clears the reader's state before the next
                // frame.
                rawResult = reader.decodeWithState(bitmap);
            } catch (ReaderException re) {
            } catch (NullPointerException npe) {
            } catch (ArrayIndexOutOfBoundsException aoe) { 

            } finally {
                reader.reset();
            }
        }
        if (rawResult != null) {
            stopScanning();
            if (resultHandler != null) {
                resultHandler.handleResult(rawResult);
            }
        }
        else {
            // A one-shot callback fires once, so without re-registering here no further frames
            // would be decoded after a miss.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void setImage(Bitmap bm) {
        // Any failure, including a bitmap with no barcode, shows a long toast and calls no
        // handler.
        Result rawResult = null;
        try {
        	HybridBinarizer binarizer = new HybridBinarizer(new BitmapLuminanceSource(bm));
        	BinaryBitmap bitmap = new BinaryBitmap(binarizer);
        	rawResult = reader.decodeWithState(bitmap);
        }
        catch(Exception e) {
            Toast.makeText(getContext(), "未扫描到结果", Toast.LENGTH_LONG).show();
        }
        finally {
        	reader.reset();
        }
        if(rawResult!=null) {
            stopScanning();
            if(resultHandler!=null) {
                resultHandler.handleResult(rawResult);
            }
        }
    }
      
    //根据显示的区域截图 
    public PlanarYUVLuminanceSource cropImage(byte[] data,int width,int height) {
        // A null rectangle, or a crop the PlanarYUVLuminanceSource constructor rejects as outside
        // the image, yields null, and onPreviewFrame then skips decoding that frame.
        Rect rect = getFramingRect(width,height);
        PlanarYUVLuminanceSource source = null;
        if(rect != null) {
            try {
                source = new PlanarYUVLuminanceSource(data, width, height,
                        rect.left, rect.top, rect.width(), rect.height(), false);
            } catch (Exception e) {
            }
        }
        return source;
    }
    /**
     * Holds the bitmap as row-major grey bytes, one per pixel, which getMatrix and getRow serve
     * without further conversion.
     */
    class BitmapLuminanceSource extends LuminanceSource {

    	private byte bitmapPixels[] ;
		protected BitmapLuminanceSource(Bitmap bitmap) {
			super(bitmap.getWidth(), bitmap.getHeight());
			
			int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
			this.bitmapPixels = new byte[bitmap.getWidth()*bitmap.getHeight()] ;
			// The stride equals the width, so pixel (x, y) sits at index y*width + x in both
			// arrays.
			bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
			for (int i = 0; i < data.length; i++) {
				// Luminance is (r + 2g + b) / 4 from each ARGB int: 0xFF336699 becomes 0x66.
				int r = (data[i] >> 16) & 0xff;
				int g = (data[i] >> 8) & 0xff;
				int b = data[i] & 0xff;
				this.bitmapPixels[i] = (byte) ((r + 2 * g + b) >> 2);
			}
		}

		@Override
		public byte[] getMatrix() {
			// Returns the internal array itself, width*height bytes, so callers must not modify
			// it.
			return this.bitmapPixels;
			
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			// row must be non-null and hold at least getWidth() bytes, or arraycopy throws.
			System.arraycopy(this.bitmapPixels, y * getWidth(), row, 0, getWidth());
			return row;
		}
    	
    }
}
