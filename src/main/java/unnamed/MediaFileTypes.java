package unnamed;

/** File extensions of the videos the picker offers. */
public class MediaFileTypes {
    public static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "mkv", "avi", "flv", "webm"};
}
