/*
 * Shows who a feed item comes from: an icon, a name and a caption for the kind of activity.
 * setFromAndSource picks one of three display modes from the source object's type and the activity
 * code. Each mode changes the icon views' visibility and the name's text style only when the mode
 * differs from the one in displayMode, so a recycled view skips restyling when the mode repeats.
 * Each call then loads the icon and sets the name and caption.
 */
package com.netease.gamecenter.feeds.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.UserAvatarView;

import unnamed.FrescoImageLoader;
import unnamed.GroupInfo2;
import unnamed.ImageUtils;

public class FeedFromView extends FrameLayout {

    private UserAvatarView avatarView;
    private SimpleDraweeView sourceImage;
    private TextView nameText;
    private TextView sourceText;

    /**
     * Starting at 1 means the first round-avatar call skips restyling and relies on the state of
     * the inflated layout.
     */
    private int displayMode = 1;

    public FeedFromView(Context context) {
        super(context);
        initViews(context);
    }

    public FeedFromView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FeedFromView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_feed_from, this);
        sourceImage = (SimpleDraweeView) findViewById(R.id.image);
        ImageUtils.tintWithMask(sourceImage);
        avatarView = (UserAvatarView) findViewById(R.id.avatar_view);
        nameText = (TextView) findViewById(R.id.name);
        sourceText = (TextView) findViewById(R.id.source);
    }

    public void setFromAndSource(UnknowData from, int sourceType) {
        // Type 1 is a User, type 3 a GroupInfo2 and type 8 a Game. Any other type leaves the view
        // showing the previous item's content.
        switch (from.type) {
            case 1:
                User user = (User) from.data;
                // A user with activity code 32 shows a square icon and the plain nickname, with no
                // identity badge, instead of the round avatar.
                if (sourceType == 32) {
                    setSquareIconWithNormalName(user.avatar, user.nickname, sourceType);
                } else {
                    setRoundIcon(user.avatar, user.identityType, user.nickname, sourceType);
                }
                break;
            case 3:
                GroupInfo2 group = (GroupInfo2) from.data;
                setSquareIconWithNormalName(group.avatar, group.name, sourceType);
                break;
            case 8:
                Game game = (Game) from.data;
                setGameIcon(game.GetIconURI(), game.getName(), sourceType);
                break;
        }
    }

    public void setRoundIcon(String iconURI, int identityType, String name, int type) {
        // Round mode shows the avatar view, hides the square image and uses the Body style at
        // SizeC.
        if (displayMode != 1) {
            displayMode = 1;
            avatarView.setVisibility(VISIBLE);
            sourceImage.setVisibility(GONE);
            nameText.setTextAppearance(getContext(), R.style.Body);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeC));
        }
        avatarView.setAvatarIdentity(iconURI, identityType);
        nameText.setText(name);
        sourceText.setText(getSourceDescription(type));
    }

    private void setGameIcon(String iconURI, String name, int type) {
        // Game mode shows the square image with a BoldBody name at SizeE.
        if (displayMode != 2) {
            displayMode = 2;
            avatarView.setVisibility(GONE);
            sourceImage.setVisibility(VISIBLE);
            nameText.setTextAppearance(getContext(), R.style.BoldBody);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeE));
        }
        FrescoImageLoader.loadImage(sourceImage, iconURI);
        nameText.setText(name);
        sourceText.setText(getSourceDescription(type));
    }

    public void setSquareIconWithNormalName(String iconURI, String name, int type) {
        // Shares the square image with game mode but uses the regular Body style at SizeC, so
        // moving between modes 2 and 3 still restyles the name.
        if (displayMode != 3) {
            displayMode = 3;
            avatarView.setVisibility(GONE);
            sourceImage.setVisibility(VISIBLE);
            nameText.setTextAppearance(getContext(), R.style.Body);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeC));
        }
        FrescoImageLoader.loadImage(sourceImage, iconURI);
        nameText.setText(name);
        sourceText.setText(getSourceDescription(type));
    }

    /**
     * Several codes share one caption; for example, codes 1 and 5 give the same text. Any code not
     * listed gives an empty caption.
     */
    private String getSourceDescription(int type) {
        String des = "";
        switch (type) {
            case 1:
            case 5:
                des = "发表了帖子";
                break;
            case 2:
            case 7:
                des = "评论了帖子";
                break;
            case 3:
            case 8:
            case 9:
            case 14:
                des = "支持了帖子";
                break;
            case 19:
                des = "标签热门贴";
                break;
            case 31:
                des = "游戏精华帖";
                break;
            case 32:
                des = "游戏官方帖";
                break;

        }
        return des;
    }
}
