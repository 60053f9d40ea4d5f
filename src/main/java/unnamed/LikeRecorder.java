package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Ids of the comments the server accepted a like for in this process. */
public class LikeRecorder {
    private static final Set<Integer> liked = Collections.synchronizedSet(new HashSet<Integer>());

    public static void record(int commentId) {
        liked.add(commentId);
    }
}
