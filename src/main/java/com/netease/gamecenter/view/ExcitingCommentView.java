/*
 * Renders one highlighted comment card: a colored rounded background, the author's avatar and
 * nickname, an optional star rating and the comment text. The constructors inflate the card layout
 * into this view and cache its child views once. bindComment later fills those views from a
 * CommentInfo, and sets the text block's gravity and top margin by whether a rating is shown.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.domain.model.CommentInfo;

import unnamed.DensityUtil;

public class ExcitingCommentView extends FrameLayout {

    private RoundCornerColoredView colorView;

    private UserAvatarView iv;

    private View ll;

    private TextView nv;

    private StarRatingBar rb;

    private TextView tv;

    /**
     * Top margin the text block had in the inflated layout. It is restored whenever an unrated
     * comment is bound, so a card reused after a rated one drops the -3dp offset. It stays 0 if
     * the block's params carry no margins.
     */
    private int defaultTopMargin;

    public ExcitingCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ExcitingCommentView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context ctx) {
        FrameLayout.inflate(ctx, R.layout.item_exciting_comment, this);
        this.colorView = (RoundCornerColoredView) findViewById(R.id.item_exciting_comment_colored_view);
        this.iv = (UserAvatarView) findViewById(R.id.item_exciting_comment_avatar);
        this.ll = findViewById(R.id.item_exciting_comment_layout);
        this.nv = (TextView) findViewById(R.id.item_exciting_comment_name);
        this.rb = (StarRatingBar) findViewById(R.id.item_exciting_comment_ratingbar);
        this.tv = (TextView) findViewById(R.id.item_exciting_comment_content);
        ViewGroup.LayoutParams initialLp = this.ll.getLayoutParams();
        if (initialLp instanceof ViewGroup.MarginLayoutParams) {
            this.defaultTopMargin = ((ViewGroup.MarginLayoutParams) initialLp).topMargin;
        }
        this.rb.setEmptyStarVisible(false);
    }

    public void bindComment(int bgColor, CommentInfo cmt) {
        // A null comment, or a comment without a user, leaves every child view unchanged, so a
        // reused card keeps showing its previous comment.
        if (cmt != null && cmt.user != null) {
            this.colorView.setBgColor(bgColor);
            this.iv.setAvatarIdentity(cmt.user.avatar, 0);
            this.nv.setText(cmt.user.nickname);
            // A rate of zero or less counts as unrated: the bar is hidden and the text block is
            // centred vertically.
            if (cmt.rate <= 0.0f) {
                this.rb.setVisibility(View.GONE);
                // The cast requires the text block to sit inside a LinearLayout; the null check
                // only covers a block that has no params yet.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.ll.getLayoutParams();
                if (lp != null) {
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.topMargin = this.defaultTopMargin;
                    this.ll.setLayoutParams(lp);
                }
            } else {
                this.rb.setVisibility(View.VISIBLE);
                // isExpert is an int flag: only the value 1 is passed to the bar as true.
                this.rb.setScore(cmt.isExpert == 1, cmt.rate);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.ll.getLayoutParams();
                if (lp != null) {
                    // The -3dp top margin pulls the block up beside the visible rating bar.
                    lp.gravity = Gravity.TOP;
                    lp.topMargin = DensityUtil.dpToPx(-3);
                    this.ll.setLayoutParams(lp);
                }
            }
            this.tv.setText(cmt.getContent());
        }
    }
}
