package unnamed;

import com.netease.gamecenter.domain.model.CommentInfo;

/** Callbacks from the older comment lists (MultiTypeAdapter) to the screen that owns them. */
public class AdapterCallbacks {
    public interface Callback2 {
        default int getCount(MultiTypeAdapter.Item item) { return 0; }

        /** Total shown in a section header; falls back to getCount. */
        default int getTotalCount(MultiTypeAdapter.Item item) { return getCount(item); }

        default String getTitle() { return null; }

        default String getTargetId() { return null; }

        default CommentSource getSource() { return null; }

        default CommentSource getStateHandler() { return getSource(); }

        default void onItemClick(MultiTypeAdapter.Item item) {}

        default void onReply(MultiTypeAdapter.Item item) { onItemClick(item); }

        default void onOpenDetail(MultiTypeAdapter.Item item) {}

        default void onLoadMoreReplies(int commentId) {}

        default void onLike(int commentId) {}

        default void onEdit(int commentId) {}

        default void onItemRemoved(int position) {}

        void onDelete(int commentId);

        void onReport(int commentId);

        void onCopy(CommentInfo comment);
    }
}
