/*
 * Comment list presenter whose item list is built only from the top comments. Each top comment
 * becomes a CommentItem constructed with 2, 2, the comment, its id and the shared extra.
 */
package unnamed;

import android.app.Activity;

import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class ReplyListPresenter extends CommentListPresenter {

    public ReplyListPresenter(final Activity activity, ErrorReporter errorReporter, CommentListPresenter.LoadingListener loadingListener) {
        super(activity, errorReporter, loadingListener);
    }

    @Override
    List<CommentListAdapter3.CommentItem> buildItems(List<CommentInfo> comments, List<CommentInfo> topComments, GroupInfo extra) {
        List<CommentListAdapter3.CommentItem> items = new ArrayList<>();
        if (!CollectionUtils.isEmpty(topComments)) {
            for (CommentInfo topComment : topComments) {
                items.add(new CommentListAdapter3.CommentItem(2, 2, topComment, topComment.id, extra));
            }
        }
        return items;
    }
}
