package unnamed;

import android.graphics.Bitmap;

/** Blurs a bitmap by averaging each pixel with its neighbours within radius, rows then columns. */
public class StackBlur {

    public static Bitmap stackBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, radius, 1, w);
        blur(pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each of count lines of n pixels; pixels of a line lie step apart, lines start stride apart. */
    private static void blur(int[] pixels, int n, int count, int radius, int step, int stride) {
        int[] line = new int[n];
        for (int l = 0; l < count; l++) {
            int start = l * stride;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, c = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++, c++) {
                    int p = pixels[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                line[i] = (a / c) << 24 | (r / c) << 16 | (g / c) << 8 | b / c;
            }
            for (int i = 0; i < n; i++) {
                pixels[start + i * step] = line[i];
            }
        }
    }
}
