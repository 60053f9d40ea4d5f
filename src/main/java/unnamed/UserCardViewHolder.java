/*
 * Binds a User to the profile header card: avatar, background, nickname, identity, counts, intro,
 * gender icon and a follow button. The constructor looks up the views once and forwards taps on
 * the avatar, identity, follow, fans and support areas to the listener given at construction. bind
 * fills the views for each user and wires a background tap to a full-screen preview. The follow
 * button reports its label back through onTextChanged, which restyles the card around it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import android.support.v7.widget.CardView;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.ypw.android.business.activity.ImagePagerActivity;

import java.util.ArrayList;

public class UserCardViewHolder extends BaseViewHolder2<User> implements FollowView.UpdateStateListener {

    /**
     * Shown in place of an empty or missing intro. It is public and not final, so a change made
     * anywhere affects every card.
     */
    public static String defaultIntro = "懒癌晚期，什么都没留下(ノ｀Д´)ノ";

    private UserAvatarView avatarView;
    private SimpleDraweeView backgroundView;
    private TextView nicknameView;
    private UserIdentityView identityView;
    private RelativeLayout identityLayout;
    private View followGroup;
    private View fansGroup;
    private View supportGroup;
    private TextView followText;
    private TextView supportText;
    private TextView fansText;
    private TextView introText;
    private ImageView genderIcon;
    private FollowView followButton;
    private CardView cardView;
    /**
     * Set by bind, even to null. A null user leaves every view with its previous content.
     */
    private User user;
    private UserCardListener listener;

    public interface UserCardListener {

        void onFollowGroupClick(View object);

        void onFansGroupClick(View object);

        void onIdentityClick(View object);

        void onAvatarClick(View object);

        void onSupportGroupClick(View object);
    }


    public UserCardViewHolder(View view, UserCardListener listener) {
        super(view);
        this.listener = listener;
        avatarView = (UserAvatarView) view.findViewById(R.id.avatar_view);
        backgroundView = (SimpleDraweeView) view.findViewById(R.id.background);
        nicknameView = (TextView) view.findViewById(R.id.me_nickname);
        identityView = (UserIdentityView) view.findViewById(R.id.uiv_other_level);
        identityLayout = (RelativeLayout) view.findViewById(R.id.rl_user_identity);
        followGroup = view.findViewById(R.id.follow_group);
        fansGroup = view.findViewById(R.id.fans_text_group);
        supportGroup = view.findViewById(R.id.support_group);
        followText = (TextView) view.findViewById(R.id.follow);
        fansText = (TextView) view.findViewById(R.id.fans);
        supportText = (TextView) view.findViewById(R.id.support);
        introText = (TextView) view.findViewById(R.id.intro);
        genderIcon = (ImageView) view.findViewById(R.id.gender);
        followButton = (FollowView) view.findViewById(R.id.btn_addfollow);
        cardView = (CardView) view.findViewById(R.id.cardview_addfollow);

        // Registers this holder for the follow button's text changes, which arrive in
        // onTextChanged.
        followButton.setOnUpdateState(this);

        ImageUtils.tintWithMask(genderIcon);
        ImageUtils.tintWithMask(backgroundView);

        // Each tap handler reads the listener field at tap time and skips a null listener, so the
        // card still works without one.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserCardViewHolder.this.listener != null) {
                    UserCardViewHolder.this.listener.onAvatarClick(v);
                }
            }
        });

        identityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserCardViewHolder.this.listener != null) {
                    UserCardViewHolder.this.listener.onIdentityClick(v);
                }
            }
        });

        followGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserCardViewHolder.this.listener != null) {
                    UserCardViewHolder.this.listener.onFollowGroupClick(v);
                }
            }
        });
        fansGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserCardViewHolder.this.listener != null) {
                    UserCardViewHolder.this.listener.onFansGroupClick(v);
                }
            }
        });
        supportGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserCardViewHolder.this.listener != null) {
                    UserCardViewHolder.this.listener.onSupportGroupClick(v);
                }
            }
        });
    }

    @Override
    public void bind(final User user, Object... data) {
        this.user = user;
        if (user != null) {
            nicknameView.setText(user.nickname);
            followText.setText(String.valueOf(user.followCount));
            fansText.setText(String.valueOf(user.fanCount));
            identityView.setValue(user.level, user.identityType, user.title);
            // TextUtils.isEmpty treats null and an empty string alike, so both fall back to
            // defaultIntro.
            introText.setText(TextUtils.isEmpty(user.intro) ?
                    defaultIntro : user.intro);
            avatarView.setAvatarIdentity(user.avatar, user.identityType);
            FrescoImageLoader.loadImage(backgroundView, user.backgroud);
            // Gender values 0, 1 and 2 each pick an icon and make it visible. Any other value
            // hides the icon, which also clears an icon left by an earlier bind.
            switch (user.gender) {
                case 0:
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.icon_54_sex);
                    break;
                case 1:
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.icon_54_man);
                    break;
                case 2:
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.icon_54_woman);
                    break;
                default:
                    genderIcon.setVisibility(View.GONE);
            }
            // Concatenating with an empty string gives the text form of totalLike.
            supportText.setText("" + user.totalLike);
            // The follow button's card is shown only when AccountManager.isOtherUser reports the
            // user as someone else; otherwise the whole card is hidden.
            if (AccountManager.isOtherUser(user)) {
                cardView.setVisibility(View.VISIBLE);
                followButton.bindWithSource(user, 2);
            } else {
                cardView.setVisibility(View.GONE);
            }

            // A new listener is made on each bind and captures that bind's user. It opens a
            // one-image preview only when a background URL exists, and passes the user id for the
            // report options. The cast requires the view's context to be an Activity.
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(user.backgroud)) {
                        ArrayList<ImagePagerActivity.ImageItem> images = new ArrayList<>();
                        images.add(ImagePagerActivity.createImageItem(user.backgroud));
                        ImagePagerActivity.start((Activity) v.getContext(), "picture_preview", 0, images, true, true, ImagePagerActivity.createReportOptions(true, user.id));
                    }
                }
            });
        }
    }

    @Override
    public void onTextChanged(String text) {
        // Only the exact follow-prompt label gets the shadow colour and elevation 10. Any other
        // label gets a flat white card, so the styling follows the button's state as its text
        // reports it.
        if (text.equals("关注TA")) {
            cardView.setCardBackgroundColor(cardView.getResources().getColor(R.color.color_button_shadow));
            cardView.setCardElevation(10);
        } else {
            cardView.setCardBackgroundColor(Color.WHITE);
            cardView.setCardElevation(0);
        }
    }

}
