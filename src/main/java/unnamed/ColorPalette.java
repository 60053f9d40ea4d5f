/*
 * Finds the dominant colours of a bitmap and picks swatches from them by saturation and lightness.
 * Builder.generate shrinks the bitmap to 32×32 and counts pixels per colour box, where a box keeps
 * only the top four bits of each RGB channel. Each box becomes a Swatch with its pixel count, the
 * swatches are sorted by that count from high to low, and the first maxColors go to the callback
 * before generate returns. The palette getters then scan that list in order, so each returns the
 * most populous swatch that fits its ranges, or null if none fits.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The main colours of a bitmap: its pixels are grouped into coarse colour boxes, the most common
 * boxes become swatches, and the vibrant, muted and dark muted swatches are picked by saturation
 * and lightness.
 */
public class ColorPalette {
    public interface Callback {
        void onGenerated(ColorPalette palette);
    }

    public static class Swatch {
        private final int rgb;
        private final int population;
        /**
         * Only index 1 (saturation) and index 2 (lightness) are filled; index 0 is never set and
         * stays 0.
         */
        private final float[] hsl = new float[3];

        Swatch(int rgb, int population) {
            this.rgb = rgb;
            this.population = population;
            float r = Color.red(rgb) / 255f, g = Color.green(rgb) / 255f, b = Color.blue(rgb) / 255f;
            float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
            hsl[2] = (max + min) / 2;
            // The max == min branch gives greys, black and white a saturation of 0 and avoids 0/0
            // at pure black or white. Example: 0xFF880808 gives r≈0.533 and g=b≈0.031, so L≈0.282
            // and S≈0.502/0.565≈0.89.
            hsl[1] = max == min ? 0 : (max - min) / (1 - Math.abs(2 * hsl[2] - 1));
        }

        public int getRgb() {
            return rgb;
        }
    }

    public static class Builder {
        private final Bitmap bitmap;
        private int maxColors = 16;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Builder setMaxColors(int maxColors) {
            this.maxColors = maxColors;
            return this;
        }

        public void generate(Callback callback) {
            // Scaling without filtering caps the work at 1024 pixels whatever the source size; the
            // aspect ratio is not kept.
            Bitmap small = Bitmap.createScaledBitmap(bitmap, 32, 32, false);
            SparseIntArray boxes = new SparseIntArray();
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 32; x++) {
                    // The mask drops alpha and the low nibble of each channel, so there are at
                    // most 4096 boxes; 0xFF8A1C07 falls in box 0x801000.
                    int box = small.getPixel(x, y) & 0xF0F0F0;
                    // get returns 0 for a box not seen yet, so the first pixel of a box stores 1.
                    boxes.put(box, boxes.get(box) + 1);
                }
            }
            List<Swatch> all = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++) {
                // OR-ing in 0xFF080808 makes the colour opaque and moves each channel to the
                // middle of its 16-wide box: box 0x801000 becomes 0xFF881808.
                all.add(new Swatch(0xFF080808 | boxes.keyAt(i), boxes.valueAt(i)));
            }
            Collections.sort(all, new Comparator<Swatch>() {
                @Override
                public int compare(Swatch a, Swatch b) {
                    // Sorts by descending population; counts are at most 1024, so the subtraction
                    // can't overflow. The sort is stable, so boxes with equal counts keep the
                    // array's ascending key order.
                    return b.population - a.population;
                }
            });
            // The palette keeps a subList view of the sorted list; when maxColors exceeds the
            // number of boxes, all boxes are kept.
            callback.onGenerated(new ColorPalette(all.subList(0, Math.min(maxColors, all.size()))));
        }
    }

    private final List<Swatch> swatches;

    ColorPalette(List<Swatch> swatches) {
        this.swatches = swatches;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public List<Swatch> getSwatches() {
        return swatches;
    }

    private Swatch find(float minSat, float maxSat, float minLight, float maxLight) {
        for (Swatch s : swatches) {
            if (s.hsl[1] >= minSat && s.hsl[1] <= maxSat && s.hsl[2] >= minLight && s.hsl[2] <= maxLight) {
                return s;
            }
        }
        return null;
    }

    public Swatch getVibrantSwatch() {
        // Saturation 0.35–0.4 falls in both this range and the muted one, so one swatch can be
        // returned as both vibrant and muted.
        return find(0.35f, 1f, 0.3f, 0.7f);
    }

    public Swatch getMutedSwatch() {
        return find(0f, 0.4f, 0.3f, 0.7f);
    }

    public Swatch getDarkMutedSwatch() {
        // Lightness 0.3–0.45 overlaps the muted range, so a low-saturation swatch there can be
        // both muted and dark muted.
        return find(0f, 0.4f, 0f, 0.45f);
    }
}
