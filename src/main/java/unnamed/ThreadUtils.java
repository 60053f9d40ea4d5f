/*
 * Small static helpers for threads: a draft storage key per section, a cover-video check, a
 * life-type title prefix, and a whitelist of thread type codes.
 */
package unnamed;

import com.netease.gamecenter.domain.model.ThreadEditInfo;

public class ThreadUtils {
    public static String getDraftKey(int sectionIndex) {
        // For example, section 3 gives "thread_3".
        return "thread_" + sectionIndex;
    }

    public static boolean hasCoverVideo(ThreadEditInfo info) {
        // info must be non-null. For example, index 2 is true with three videos but false with two
        // videos or with null videos, and -1 is always false.
        return info.coverVideoIndex >= 0 && info.videos != null && info.coverVideoIndex < info.videos.size();
    }

    /** Title prefix for a thread's life type: 0 has run out of life, 2 lives for ever, others none. */
    public static String getTypeLabel(int lifeType) {
        switch (lifeType) {
            case 0:
                return "[已沉底]";
            case 2:
                return "[永生]";
            default:
                return "";
        }
    }

    public static boolean isValidThreadType(int type) {
        // Accepts 0 to 9, 14 and 21, and rejects every other value.
        return type == 0 || type == 1 || type == 2 || type == 3 ||
                type == 14 || type == 4 || type == 5 || type == 6 ||
                type == 7 || type == 8 || type == 9 || type == 21;
    }
}
