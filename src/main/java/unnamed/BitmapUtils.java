/*
 * Reads image dimensions and decodes images from files or streams into RGB_565 bitmaps, optionally
 * downsampled. The scaled decoders first read only the bounds and pass width, height and the
 * requested size to ImageSizeUtils.computeSampleSize. They then decode with that sample size, and
 * the stream variant buffers and rewinds its input between the two passes. Out-of-memory errors
 * during decoding are caught and printed, and the caller gets null instead.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding allocates no pixels; only outWidth and outHeight are filled, and
        // they are returned as {width, height}.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap decodeFileSampled(String path, int sampleSize) {
        Bitmap decodedBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes two bytes per pixel instead of four, halving memory but dropping alpha; a
        // sample size of 4 decodes a 4000x3000 file to about 1000x750.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = sampleSize;
        try {
            decodedBitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when decodeFile did not throw; a null result there gets one retry with the
        // same options inside decodeReusingBitmap.
        return decodeReusingBitmap(decodedBitmap, options, path);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Bitmap decodeReusingBitmap(Bitmap origin, BitmapFactory.Options options, String path) {
        Bitmap decodedBitmap = origin;
        boolean usePool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        if (usePool) {
            // Recycles a bitmap held in options.inBitmap when the decode did not return that same
            // object, so its pixels are freed; decodeFileSampled never sets inBitmap, so on that
            // path it stays null.
            if (decodedBitmap != options.inBitmap) {
                if(options.inBitmap != null) {
                    options.inBitmap.recycle();
                    options.inBitmap = null;
                }
            }
        }
        if (decodedBitmap == null) {
            try {
                decodedBitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return decodedBitmap;
    }

    public static int[] getImageSize(File file) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return getImageSize(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the file cannot be opened, with {0, 0} signalling no size.
        return new int[]{0, 0};
    }

    public static int[] getImageSize(InputStream stream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap decodeStreamScaled(InputStream stream, final int reqWidth, final int reqHeight) {
        Bitmap decodedBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream buffered = new BufferedInputStream(stream);
        // The mark lets reset rewind to the start after the bounds pass consumes bytes, with the
        // buffer growing to hold everything read before the reset.
        buffered.mark(Integer.MAX_VALUE);
        options.inSampleSize = calculateStreamSampleSize(buffered, reqWidth, reqHeight);
        try {
            // If reset fails, the IOException is printed and null is returned without decoding.
            buffered.reset();
            decodedBitmap = BitmapFactory.decodeStream(buffered, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return decodedBitmap;
    }

    public static Bitmap decodeFileScaled(String path,
                                          final int reqWidth, final int reqHeight) {
        int sampleSize = calculateFileSampleSize(path, reqWidth, reqHeight);
        return decodeFileSampled(path, sampleSize);
    }

    public static int calculateStreamSampleSize(InputStream stream,
                                                final int reqWidth, final int reqHeight) {
        int[] size = getImageSize(stream);
        return ImageSizeUtils.computeSampleSize(size[0], size[1], reqWidth, reqHeight);
    }

    public static int calculateFileSampleSize(String path,
                                              final int reqWidth, final int reqHeight) {
        int[] size = getImageSize(path);
        return ImageSizeUtils.computeSampleSize(size[0], size[1], reqWidth, reqHeight);
    }

}
