/*
 * Builds a QR code bitmap with ZXing. The fluent setters store the content, size and margin, and
 * build passes these to encode together with the fixed defaults: UTF-8, error correction level H,
 * margin 2, black on white. encode maps each cell of the encoder's bit matrix to one foreground or
 * background ARGB pixel, and returns null for empty content, a size that is zero or negative, or
 * an encoding failure.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeBuilder {
    private int backgroundColor;
    private String characterSet;
    private String content;
    private String errorCorrection;
    private int foregroundColor;
    private String margin;
    private int width;
    private int height;

    public QrCodeBuilder() {
        this.characterSet = "UTF-8";
        this.errorCorrection = "H";
        this.margin = "2";
        this.foregroundColor = Color.BLACK;
        this.backgroundColor = Color.WHITE;
    }

    public static QrCodeBuilder create() {
        return new QrCodeBuilder();
    }

    public QrCodeBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Width and height are the pixel size of the output bitmap; both stay 0 if this is never
     * called, and build then returns null.
     */
    public QrCodeBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * The margin is a string because it goes straight into the string-valued hint table.
     */
    public QrCodeBuilder setMargin(String margin) {
        this.margin = margin;
        return this;
    }

    public Bitmap build() {
        return encode(this.content, this.width, this.height, this.characterSet, this.errorCorrection, this.margin, this.foregroundColor, this.backgroundColor);
    }

    public static Bitmap encode(String content, int imageWidth, int imageHeight, String characterSet, String errorCorrection, String margin, int foregroundColor, int backgroundColor) {
        Bitmap bmp = null;
        // Empty content or a zero or negative size gives null instead of a bitmap.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        try {
            // Hints are added only for non-empty values, so a null or empty setting leaves the
            // encoder's own default in force.
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            if (!TextUtils.isEmpty(characterSet)) {
                hst.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            // QRCodeWriter scales the code to fill the requested size and centers it, leaving the
            // margin hint's number of quiet-zone modules around it.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, imageWidth, imageHeight, hst);
            // Row-major buffer in which pixel (x, y) is at index y * imageWidth + x; for example,
            // (3, 2) in an image 100 pixels wide is index 203. The product imageWidth *
            // imageHeight can overflow int for very large sizes.
            int[] pixels = new int[(imageWidth * imageHeight)];
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[(y * imageWidth) + x] = foregroundColor;
                    } else {
                        pixels[(y * imageWidth) + x] = backgroundColor;
                    }
                }
            }
            // ARGB_8888 keeps the full 32-bit foreground and background colors, including their
            // alpha.
            bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            return bmp;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
