/*
 * Keeps a process-wide singleton map from game id to the set of comment ids liked there. markLiked
 * is synchronized, so calls from several threads don't interleave on the map.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

/** Comments liked per game in this process. */
public class CommentLikeTracker {
    private static final CommentLikeTracker INSTANCE = new CommentLikeTracker();
    private final SparseArray<Set<Integer>> liked = new SparseArray<>();

    public static CommentLikeTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void markLiked(int gameId, int commentId) {
        Set<Integer> ids = liked.get(gameId);
        // The first like for a game creates its set; liking the same comment twice leaves a single
        // entry.
        if (ids == null) liked.put(gameId, ids = new HashSet<>());
        ids.add(commentId);
    }
}
