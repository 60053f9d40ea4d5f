/*
 * Process-wide singleton. load and withCache hand back the given Observable unchanged. Ratings and
 * favourite flags are kept in synchronized in-memory maps keyed by game id and topic id.
 */
package unnamed;

import android.util.SparseArray;

import rx.Observable;

/** Older screens' data access: requests pass through here, and the user's game ratings are kept in memory. */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();
    private final SparseArray<RatingInfo> ratings = new SparseArray<>();
    private final android.util.SparseBooleanArray favorites = new android.util.SparseBooleanArray();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public <T> Observable<T> load(Observable<T> request) {
        // No caching or scheduling is added; the caller subscribes to the same request it passed
        // in.
        return request;
    }

    public <T> Observable<T> withCache(Observable<T> request) {
        return request;
    }

    public synchronized void saveRating(int gameId, RatingInfo rating) {
        // A later rating for the same game replaces the earlier one.
        ratings.put(gameId, rating);
    }

    public synchronized void setFavorite(int topicId, boolean favorite) {
        // False is stored too, so an explicit unfavourite stays apart from a topic never touched.
        favorites.put(topicId, favorite);
    }
}
