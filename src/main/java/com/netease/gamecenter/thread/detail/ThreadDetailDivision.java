/*
 * Shows the detail of one thread inside a fragment that serves as the view side of a detail
 * contract: a bold title with a coloured type label, the author's avatar, name and user widget,
 * the view count and a rich text body. initViews binds the views and captures the hosting
 * Activity, and showThreadDetail then fills them from a ThreadInfo, so it needs initViews to have
 * run first. The delete, top and cancel-top callbacks show toasts through the captured Activity.
 * Delete also goes back once its toast is dismissed.
 */
package com.netease.gamecenter.thread.detail;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.richeditor.widget.RichViewWidget;
import com.netease.gamecenter.thread.ui.widget.UserThreadWidget;

import unnamed.AvatarHelper;
import unnamed.BaseFragment2;
import unnamed.BasePresenter;
import unnamed.CollectionUtils;
import unnamed.CommentSource;
import com.netease.gamecenter.domain.model.ThreadInfo;
import unnamed.ThreadDetailContract;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

/**
 * 帖子详情
 */

public class ThreadDetailDivision extends BaseFragment2 implements ThreadDetailContract.View {

    /**
     * Set once by the constructor and returned unchanged by getHost.
     */
    private CommentSource host;

    public ThreadDetailDivision(CommentSource host) {
        this.host = host;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // Casting here means any presenter that is not a ThreadDetailContract.ThreadDetailPresenter throws
        // ClassCastException.
        attachPresenter((ThreadDetailContract.ThreadDetailPresenter) presenter);
    }

    public void attachPresenter(ThreadDetailContract.ThreadDetailPresenter presenter) {

    }

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.body)
    RichViewWidget mContentBody;
    @Bind(R.id.user_avatar)
    SimpleDraweeView mUserAvatar;
    @Bind(R.id.user_name)
    TextView mUserName;
    @Bind(R.id.viewcount)
    TextView mViewCount;
    @Bind(R.id.user)
    UserThreadWidget mWidgetUser;
    /**
     * Taken from the root view's context in initViews and left null when that context is not an
     * Activity, in which case the three toast callbacks do nothing.
     */
    private Activity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.division_thread_detail;
    }

    @Override
    protected void initViews(View view) {
        // Binding has to come before the following lines, because they use the bound fields.
        ButterKnife.bind(this, view);
        AvatarHelper.setDefault(mUserAvatar);
        if (view.getContext() instanceof Activity) {
            activity = (Activity) view.getContext();
        }
        // Keeps the typeface the layout already set but forces bold.
        mTitle.setTypeface(mTitle.getTypeface(), Typeface.BOLD);
        mContentBody.setTextIsSelectable(true);
    }

    @Override
    public CommentSource getHost() {
        return host;
    }

    @Override
    public void showThreadDetail(ThreadInfo thread) {
        // lifeType 0 gets the sub title colour and the SubBodyL body style, and every other value
        // gets the main colour and BodyL.
        if (thread.lifeType == 0) {
            mTitle.setTextColor(mTitle.getResources().getColor(R.color.ColorSubBoldBodyXL));
            mContentBody.setTextStyleRes(R.style.SubBodyL);
        } else {
            mTitle.setTextColor(mTitle.getResources().getColor(R.color.ColorBoldBodyXL));
            mContentBody.setTextStyleRes(R.style.BodyL);
        }
        // The type label is prepended to the title, and only its characters are coloured: a 4-char
        // label before a 10-char title colours indices 0 to 3 of the 14-char string.
        // INCLUSIVE_EXCLUSIVE means text inserted at the label's start takes the colour and text
        // at its end does not.
        String prefix = ThreadUtils.getTypeLabel(thread.lifeType);
        String title = thread.title;
        SpannableString spannable = new SpannableString(prefix + title);
        spannable.setSpan(new ForegroundColorSpan(AppContext.getInstance().getResources().getColor(R.color.ColorSubBodyXL)), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTitle.setText(spannable, TextView.BufferType.SPANNABLE);
        // With no user, the avatar, name and user widget keep what they showed before, which on a
        // first show is the default avatar.
        if (thread.user != null) {
            // The avatar request is resized to toPx(20) in both width and height.
            AvatarHelper.load(mUserAvatar, thread.user.avatar, new ResizeOptions(CollectionUtils.toPx(20), CollectionUtils.toPx(20)));
            mUserName.setText(thread.user.nickname);
            mWidgetUser.setContent(thread.user, thread.group);
        }
        // browseCount is formatted as a plain decimal with %d in the default locale.
        mViewCount.setText(String.format("%d", thread.browseCount));
        mContentBody.setContent(thread);
    }

    @Override
    public void onDeleted() {
        if (activity != null) {
            // Going back waits until the success toast is dismissed, so the message is seen before
            // the screen closes.
            ToastUtils.show(activity, "帖子删除成功", new ToastUtils.OnDismissListener() {
                @Override
                public void onDismiss() {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onTopped() {
        if (activity != null) {
            // Only a toast is shown here, and the screen stays open.
            ToastUtils.show(activity, "帖子置顶成功");
        }
    }

    @Override
    public void onTopCanceled() {
        if (activity != null) {
            ToastUtils.show(activity, "帖子取消置顶成功");
        }
    }
}
