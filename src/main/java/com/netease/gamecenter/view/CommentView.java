/*
 * Shows up to three comments for a topic as colored notes, along with a total count and the
 * current user's avatar. A list response handed to responseCallback replaces the stored comments
 * and total. refreshComments then rebuilds the note list, and updateTotalCount shows the count and
 * emits it on countSubject. Clicking the group opens UniformCommentActivity with the topic's name
 * and id. setActivity must be called before any click, because the click listener starts the
 * activity through that field.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.BaseActivity;
import com.netease.gamecenter.activity.UniformCommentActivity;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.List;

import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import unnamed.AccountManager;
import unnamed.FileUtil;
import unnamed.ImagePicker;

public class CommentView extends RelativeLayout {
    private View commentGroup;
    private TextView totalNumView;
    private SimpleDraweeView myLogoView;
    private LinearLayout commentList;
    private Context context;
    private View emptyView;
    private BaseActivity activity;
    /**
     * Notes are colored by position modulo the array length: item 0 yellow, 1 red, 2 green. Each
     * entry pairs index for index with dashLineColors.
     */
    private static final int[] noteBackgrounds = new int[]{R.drawable.note_yellow, R.drawable.note_red,
            R.drawable.note_green};
    private static final int[] dashLineColors = new int[]{R.color.ColorDashLineYellow, R.color.ColorDashLineRed,
            R.color.ColorDashLineGreen};

    private Topic topic;
    private int topicId;
    private List<CommentInfo> comments;
    /**
     * Keeps its previous value when a response carries no meta, so the old count is shown again.
     */
    private int totalCount = 0;
    /**
     * Set only at the end of init, once every view lookup is done. refreshComments and
     * updateTotalCount return early until then.
     */
    private boolean initialized = false;
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Action1<ListResponse<CommentInfo>> responseCallback = new Action1<ListResponse<CommentInfo>>() {
        @Override
        public void call(ListResponse<CommentInfo> response) {
            handleResponse(response);
        }

        private void handleResponse(ListResponse<CommentInfo> response) {
            if (response != null) {
                // Replaces the list wholesale. A null or empty data list makes refreshComments
                // show the empty view.
                comments = response.data;
                if (response.meta != null) {
                    totalCount = response.meta.total;
                }

                refreshComments();
                updateTotalCount(totalCount);
            }
        }
    };

    @SuppressWarnings("rawtypes")
    Subject<Integer, Integer> countSubject = new SerializedSubject(PublishSubject.create());

    public CommentView(Context context) {
        super(context);
        init(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    private void init(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_comment, this);
        commentGroup = view.findViewById(R.id.comment_group);
        totalNumView = (TextView) view.findViewById(R.id.comment_total_num);
        myLogoView = (SimpleDraweeView) view.findViewById(R.id.comment_my_logo);
        ImagePicker.setupAvatarView(myLogoView);
        commentList = (LinearLayout) view.findViewById(R.id.comment_list);
        emptyView = view.findViewById(R.id.desc_empty);
        // Stays hidden until a response arrives, so nothing reads as empty before loading
        // finishes.
        emptyView.setVisibility(View.GONE);

        commentGroup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UniformCommentActivity.class);
                // Falls back to an empty title when setTopic was never called.
                intent.putExtra("title", topic == null ? "" : topic.name);
                intent.putExtra("id", topicId);
                intent.putExtra("type", 3);
                activity.startActivityForResult(intent, 3);
            }
        });

        initialized = true;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setTopicId(int id) {
        this.topicId = id;
    }

    /**
     * Makes the group visible, then shows either the empty view or at most maxLength notes. The
     * user's avatar is reloaded only in the non-empty branch.
     */
    private void refreshComments() {
        int maxLength = 3;

        if (!initialized) {
            return;
        }

        commentGroup.setVisibility(View.VISIBLE);
        if (comments == null || comments.size() == 0) {
            commentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            commentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (comments != null && commentList != null) {
                // Clears the old notes first so that repeated responses do not append duplicates.
                commentList.removeAllViews();
                // The length is min(maxLength, size). For example, 5 comments give 3 notes and 2
                // comments give 2.
                int length = maxLength;
                if (comments.size() < length) {
                    length = comments.size();
                }
                for (int index = 0; index < length; ++index) {
                    addCommentItem(comments.get(index), index);
                }
            }

            if (comments != null && comments.size() > 0) {
                commentList.setVisibility(View.VISIBLE);
            } else {
                commentList.setVisibility(View.GONE);
            }
            // Loads the avatar only when a user is signed in; otherwise the placeholder from
            // setupAvatarView stays.
            if (AccountManager.getCurrentUser() != null) {
                String url = AccountManager.getCurrentUser().avatar;
                ImagePicker.loadImage(myLogoView, url);
            }
        }
    }

    /**
     * Skips comments with a null user, so fewer notes than length can appear. Colors still follow
     * the list index passed in.
     */
    private void addCommentItem(CommentInfo comment, int position) {
        if (comment == null || comment.user == null) {
            return;
        }
        @SuppressWarnings("unused")
        int commentId = comment.id;
        // Inflated with no parent and attached later by addView at the end.
        View commentItemView = LayoutInflater.from(context).inflate(R.layout.item_recommend_comment, null);
        SimpleDraweeView portrait = (SimpleDraweeView) commentItemView.findViewById(R.id.portrait);
        ImagePicker.setupAvatarView(portrait);
        if (!FileUtil.isEmpty(comment.user.avatar)) {
            ImagePicker.loadImage(portrait, comment.user.avatar);
        }
        TextView contentView = (TextView) commentItemView.findViewById(R.id.content);
        contentView.setText(comment.getContent());

        View group = commentItemView.findViewById(R.id.item_group);
        group.setBackgroundResource(noteBackgrounds[position % noteBackgrounds.length]);
        View divider = commentItemView.findViewById(R.id.divider);
        // Assumes the divider background is a RotateDrawable wrapping a GradientDrawable. Both are
        // mutated so the new stroke does not change other views that share the same drawable
        // state.
        GradientDrawable dividerDrawable = ((GradientDrawable) ((RotateDrawable) divider.getBackground().mutate())
                .getDrawable().mutate());
        int dashLineColor = group.getResources().getColor(dashLineColors[position % dashLineColors.length]);
        if (dividerDrawable != null) {
            // Draws a 1dp stroke in pixels, dashed as 9px segments with 6px gaps.
            dividerDrawable.setStroke(FileUtil.dpToPx(1), dashLineColor, 9.0F, 6.0F);
        }

        commentList.addView(commentItemView);
    }

    /**
     * Emits on countSubject before the visibility branch, so subscribers also receive zero totals.
     */
    private void updateTotalCount(int totalCount) {
        if (!initialized) {
            return;
        }
        countSubject.onNext(totalCount);
        if (totalCount > 0) {
            totalNumView.setVisibility(View.VISIBLE);
            // Appends the unit suffix to the number, for example 12 becomes "12条".
            totalNumView.setText(totalCount + "条");
        } else {
            totalNumView.setVisibility(View.GONE);
        }
    }
}
