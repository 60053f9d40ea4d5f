/*
 * Turns a comment list into list rows and sends row gestures to the hosting activity. Taps and
 * long presses only do something when that activity implements OnCommentActionListener.
 * bindListView has to be called on the ListView to attach both click handlers. setComments swaps
 * the backing list and refreshes. getView marks rows in the hot range with the section title.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GameComment;
import com.netease.gamecenter.view.AnimationTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ListView rows of a game's comments for the older GameCommentActivity: hot comments from
 * hotStartIndex for hotCount rows, then the rest. A tap replies; a long press offers copy, report
 * and, on the user's own comment, delete.
 */
public class GameCommentListAdapter extends BaseAdapter {

    public interface OnCommentActionListener {
        void onDeleteComment(GameComment comment);

        void onReportComment(GameComment comment);

        void onCopyComment(GameComment comment);

        void onReplyComment(GameComment comment);
    }

    /**
     * hotStartIndex and hotCount are public and only read in getView, so set both before a refresh
     * for the rows to change.
     */
    public int hotStartIndex = -1;
    public int hotCount = 0;
    private final Activity activity;
    private final OnCommentActionListener listener;
    private List<GameComment> comments = new ArrayList<>();

    /**
     * listener is the activity when it implements OnCommentActionListener and null otherwise. With
     * null, taps are ignored and long presses return false.
     */
    public GameCommentListAdapter(Activity activity, int mode, ListView listView) {
        this.activity = activity;
        this.listener = activity instanceof OnCommentActionListener ? (OnCommentActionListener) activity : null;
    }

    public void bindListView(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent, so header or footer positions, which are
                // not GameComment, give null and are ignored.
                GameComment c = itemAt(parent, position);
                if (c != null && listener != null) listener.onReplyComment(c);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final GameComment c = itemAt(parent, position);
                if (c == null || listener == null) return false;
                // Ownership comes from the comment's user. A comment with no user counts as
                // someone else's, so it offers report.
                final boolean mine = c.user != null && LoginManager.isSelf(c.user);
                new AlertDialog.Builder(activity).setItems(new String[]{"复制", mine ? "删除" : "举报"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row: 0 copies, and 1 deletes or reports, as fixed by
                        // mine when the dialog was built.
                        if (which == 0) listener.onCopyComment(c);
                        else if (mine) listener.onDeleteComment(c);
                        else listener.onReportComment(c);
                    }
                }).show();
                // Returning true consumes the long press, so the click listener is not fired for
                // it too.
                return true;
            }
        });
    }

    /**
     * Returns null for any position whose item is not a GameComment.
     */
    private static GameComment itemAt(AdapterView<?> parent, int position) {
        Object o = parent.getItemAtPosition(position);
        return o instanceof GameComment ? (GameComment) o : null;
    }

    public void setComments(List<GameComment> comments) {
        // null becomes an empty list so getCount never fails. A non-null list is kept as passed,
        // so later changes to it need notifyDataSetChanged.
        this.comments = comments == null ? new ArrayList<GameComment>() : comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public GameComment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The comment id is used as the row id.
        return comments.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and every shown field, including the title's visibility, is
        // set again below so no old row data remains.
        View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.comment_list_item_expand, parent, false);
        GameComment c = comments.get(position);
        ((TextView) v.findViewById(R.id.comment_user)).setText(c.user != null ? c.user.nickname : c.nick);
        ((TextView) v.findViewById(R.id.comment_time)).setText(c.postTime != null ? c.postTime : DateUtils.formatRelativeTime(new Date(1000L * c.publishTime)));
        TextView content = (TextView) v.findViewById(R.id.comment_content);
        content.setTypeface(AppContext.getInstance().defaultFont);
        if (c.replyComment != null && c.replyComment.user != null) DimenUtil.setReplyText(content, c.replyComment.user, c.content);
        else content.setText(c.content);
        ((AnimationTextView) v.findViewById(R.id.comment_like_count)).setText(String.valueOf(c.likeCount));
        // With hotStartIndex 2 and hotCount 3, positions 2, 3 and 4 show the title. With
        // hotStartIndex -1 no row does.
        boolean hot = hotStartIndex >= 0 && position >= hotStartIndex && position < hotStartIndex + hotCount;
        v.findViewById(R.id.comment_title).setVisibility(hot ? View.VISIBLE : View.GONE);
        return v;
    }
}
