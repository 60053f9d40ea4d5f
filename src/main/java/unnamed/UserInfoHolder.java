/*
 * Binds a User to a profile header: nickname, avatar, follow, fan and like counts, intro and
 * gender icon, plus a login prompt for guest accounts. Taps on the follow, fans and support
 * groups, the user group and the avatar go to matching UserInfoListener methods. The user group
 * and the avatar both map to onUserClick. Each handler reads the listener at tap time and ignores
 * a null one. setNewFansCount is a separate call from bind and only updates the new-fans badge.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.UserAvatarView;

public class UserInfoHolder extends BaseViewHolder2<User> {
    /**
     * Public and mutable. It is shown whenever the user's intro is null or empty.
     */
    public static String defaultIntro = "查看个人主页或修改资料";
    private UserInfoListener listener;

    private UserAvatarView avatarView;
    private KzTextView nicknameView;
    private TextView loginView;

    private View followGroup;
    private View fansGroup;
    private View supportGroup;

    private TextView followCountView;
    private TextView fansCountView;
    private TextView newFansView;
    private TextView supportCountView;
    private TextView introView;
    private ImageView genderView;

    public UserInfoHolder(View itemView, UserInfoListener listener) {
        super(itemView);
        this.listener = listener;
        avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
        nicknameView = (KzTextView) itemView.findViewById(R.id.me_nickname);
        // Kept only as a local because its sole use is attaching the click handler below.
        View userGroup = itemView.findViewById(R.id.user_group);

        loginView = (TextView) itemView.findViewById(R.id.me_login);
        followGroup = itemView.findViewById(R.id.follow_group);
        fansGroup = itemView.findViewById(R.id.fans_text_group);
        supportGroup = itemView.findViewById(R.id.support_group);

        followCountView = (TextView) itemView.findViewById(R.id.follow);
        fansCountView = (TextView) itemView.findViewById(R.id.fans);
        newFansView = (TextView) itemView.findViewById(R.id.new_fans);
        supportCountView = (TextView) itemView.findViewById(R.id.support);
        introView = (TextView) itemView.findViewById(R.id.intro);
        genderView = (ImageView) itemView.findViewById(R.id.gender);
        // Applied once here, before bind sets any image on genderView.
        ImageUtils.tintWithMask(genderView);

        followGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoHolder.this.listener != null) {
                    UserInfoHolder.this.listener.onFollowClick(v);
                }
            }
        });
        fansGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoHolder.this.listener != null) {
                    UserInfoHolder.this.listener.onFansClick(v);
                }
            }
        });
        supportGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoHolder.this.listener != null) {
                    UserInfoHolder.this.listener.onSupportClick(v);
                }
            }
        });
        userGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoHolder.this.listener != null) {
                    UserInfoHolder.this.listener.onUserClick(v);
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoHolder.this.listener != null) {
                    UserInfoHolder.this.listener.onUserClick(v);
                }
            }
        });
    }

    @Override
    public void bind(User user, Object... args) {
        nicknameView.setText(user.nickname);
        followCountView.setText(String.valueOf(user.followCount) );
        fansCountView.setText(String.valueOf(user.fanCount));
        avatarView.setAvatarIdentity(user.avatar, user.identityType);
        introView.setText(TextUtils.isEmpty(user.intro) ? defaultIntro : user.intro);
        // Gender values 0, 1 and 2 each show their own icon, and any other value hides the view.
        // Because every branch sets the visibility, a reused holder never keeps a stale state.
        switch (user.gender){
            case 0:
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.icon_54_sex);
                break;
            case 1:
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.icon_54_man);
                break;
            case 2:
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.icon_54_woman);
                break;
            default:
                genderView.setVisibility(View.GONE);
                break;
        }

        // Guests see the login view, so the nickname loses 88 dp of width instead of 20. Assuming
        // dp2px scales by density 3 on a 1080 px screen, a guest gets 1080 - 462 = 618 px and
        // other users get 1080 - 258 = 822 px.
        if (user.isGuestAccount()) {
            loginView.setVisibility(View.VISIBLE);
            int maxWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(66 + 88);
            nicknameView.setMaxWidth(maxWidth);
        } else {
            loginView.setVisibility(View.GONE);
            int maxWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(66 + 20);
            nicknameView.setMaxWidth(maxWidth);
        }
        // Appending "" turns totalLike into text, the same as String.valueOf above.
        supportCountView.setText(user.totalLike + "");
    }

    /**
     * A count of zero or below hides the badge with INVISIBLE, which keeps its space, but the text
     * is still set. Counts above 99 are capped: 5 shows "+5 " with a trailing space, and 150 shows
     * "+99".
     */
    public void setNewFansCount(int fansCount) {
        if (fansCount > 0) {
            newFansView.setVisibility(View.VISIBLE);
            newFansView.setBackgroundResource(R.drawable.bg_new_fans1);
        } else {
            newFansView.setVisibility(View.INVISIBLE);
        }
        if (fansCount > 99) {
            newFansView.setText("+99");
        } else {
            newFansView.setText("+" + fansCount + " ");
        }
    }

    /**
     * Callbacks for the five tappable areas. onUserClick serves both the user group and the
     * avatar, and each method receives the view that was tapped.
     */
    public interface UserInfoListener {
        public void onUserClick(View v);
        public void onFollowClick(View v);
        public void onFansClick(View v);
        public void onSupportClick(View v);
    }
}
