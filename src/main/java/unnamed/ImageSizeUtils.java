package unnamed;

/** Sample sizes for decoding images no larger than needed. */
public class ImageSizeUtils {
    /** The largest power of two that keeps both sides of the decoded image at least the requested size (1 if a size is unknown). */
    public static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) return sample;
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) sample *= 2;
        return sample;
    }
}
