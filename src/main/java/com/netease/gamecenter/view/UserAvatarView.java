/*
 * A frame holding an avatar image and an identity badge, both inflated from a layout. Sizes read
 * from XML attributes are applied to the children, and when an avatar size is given they also
 * override the frame's measured size. `setAvatarIdentity` loads the avatar and hands the badge to
 * UserIdentityIconView, together with the `identityType` taken from the attributes.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;

import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;
import unnamed.VideoStyleables;

public class UserAvatarView extends FrameLayout {
    private SimpleDraweeView avatarView;
    private UserIdentityIconView identityIconView;

    /**
     * A value of zero for any size means "keep the layout's size" in `applySize` and `onMeasure`.
     */
    private int avatarSize;
    private int identitySize;
    private int horizontalExtra;
    private int verticalExtra;
    /**
     * Defaults to 1. UserIdentityIconView uses 1 and 2 to choose the icon variant and hides itself
     * for any other value.
     */
    private int identityType;

    public UserAvatarView(Context context) {
        super(context);
        // With null attributes every dimension falls back to 0 and `identityType` to 1.
        init(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, VideoStyleables.Attrs.UserAvatarView);
        avatarSize = ta.getDimensionPixelSize(R.styleable.UserAvatarView_avatarSize, 0);
        identitySize = ta.getDimensionPixelSize(R.styleable.UserAvatarView_identitySize, 0);
        horizontalExtra = ta.getDimensionPixelSize(R.styleable.UserAvatarView_horizontalExtra, 0);
        verticalExtra = ta.getDimensionPixelSize(R.styleable.UserAvatarView_verticalExtra, 0);
        identityType = ta.getInt(R.styleable.UserAvatarView_identityType, 1);
        // Recycled once the values are copied out; the typed array is not touched afterwards.
        ta.recycle();

        LayoutInflater.from(context).inflate(R.layout.avatar_view, this);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_view_avatar_view);
        identityIconView = (UserIdentityIconView) findViewById(R.id.avatar_view_identity_icon_view);

        ImageUtils.tintWithMask(avatarView);
        ImageUtils.tintWithMask(identityIconView);

        // Must run after inflation, because the children's layout params exist only then.
        applySize();
    }

    private void applySize() {
        if (avatarSize > 0) {
            ViewGroup.LayoutParams lp = avatarView.getLayoutParams();
            lp.width = avatarSize;
            lp.height = avatarSize;
            avatarView.setLayoutParams(lp);
        }
        if (identitySize > 0) {
            ViewGroup.LayoutParams lp = identityIconView.getLayoutParams();
            lp.width = identitySize;
            lp.height = identitySize;
            identityIconView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // `super.onMeasure` still measures the children before the frame's own size is replaced.
        // For example, avatar 40, padding 2 on each side and horizontalExtra 8 give a width of 52.
        // The incoming measure specs are ignored in this case.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (avatarSize > 0) {
            setMeasuredDimension(
                    getPaddingLeft() + getPaddingRight() + avatarSize + horizontalExtra,
                    getPaddingTop() + getPaddingBottom() + avatarSize + verticalExtra);
        }
    }

    public void setAvatarIdentity(String avatarUrl, int identity) {
        if (TextUtils.isEmpty(avatarUrl)) {
            // An empty URI clears any previous image instead of leaving it visible.
            avatarView.setImageURI("");
        } else {
            FrescoImageLoader.loadImage(avatarView, avatarUrl);
        }
        identityIconView.setIdentity(identityType, identity);
    }
}
