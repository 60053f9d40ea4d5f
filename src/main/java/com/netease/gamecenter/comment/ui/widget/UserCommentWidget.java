/*
 * Shows one user's avatar and level badge. Every constructor runs initView, which inflates the
 * widget_user_comment layout into this LinearLayout, finds the avatar and level views and prepares
 * the avatar view. setUser later fills both views from a User.
 */
package com.netease.gamecenter.comment.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.LevelView;

import unnamed.AvatarHelper;

public class UserCommentWidget extends LinearLayout {

    SimpleDraweeView userAvatar;
    LevelView userLevel;

    User user;

    public UserCommentWidget(Context context) {
        super(context);

        initView();
    }

    public UserCommentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public UserCommentWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Passing this as the inflate root attaches the layout's children to the widget, so rootView
     * is the widget itself and the findViewById lookups search the inflated children.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.widget_user_comment, this);

        userAvatar = (SimpleDraweeView) rootView.findViewById(R.id.user_avatar);
        userLevel = (LevelView) rootView.findViewById(R.id.user_level);

        AvatarHelper.setupAvatar(userAvatar);
    }

    /**
     * A null user is stored but the views are left unchanged, so whichever user was shown before
     * stays on screen.
     */
    public void setUser(User user) {
        this.user = user;

        if (this.user != null) {
            AvatarHelper.showAvatar(userAvatar, user.avatar);
            userLevel.setLevel(user.level, user.userType, false);
        }
    }

}
