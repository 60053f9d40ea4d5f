/*
 * Grid card holder for one recommended user. It shows the avatar, the nickname, a follow control
 * and one line of identity text, and forwards card taps, with the bound user, to the optional
 * onItemClick action.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.UserAvatarView;

import rx.functions.Action2;

//用户推荐列表中的每个item
public class UserViewHolder extends BaseViewHolder2<User> {

    public static class UserListeners {
        public Action2<User, View> onItemClick;//item点击
    }

    private TextView nameView;
    private UserAvatarView avatarView;
    private TextView identityView;
    private FollowView followView;

    private User user;
    private UserListeners listeners;

    /**
     * Static, so callers can inflate the matching layout before they construct the holder, as
     * RecommendUserPresenter does.
     */
    public static int getLayoutRes() {
        return R.layout.item_recommend_user;
    }

    public UserViewHolder(View itemView, final UserListeners listeners) {
        super(itemView);
        this.listeners = listeners;
        avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
        nameView = (TextView) itemView.findViewById(R.id.name);
        identityView = (TextView) itemView.findViewById(R.id.identity_info);
        followView = (FollowView) itemView.findViewById(R.id.follow_view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on every tap. Before any bind, the user passed on is null.
                if (UserViewHolder.this.listeners != null && UserViewHolder.this.listeners.onItemClick != null) {
                    UserViewHolder.this.listeners.onItemClick.call(user, v);
                }
            }
        });
    }

    @Override
    public void bind(User user, Object... args) {
        // user must be non-null, since its fields are read without checks.
        this.user = user;
        avatarView.setAvatarIdentity(user.avatar, user.identityType);
        nameView.setText(user.nickname);
        followView.bindWithSource(user, 0);
        // The identity line falls back in order: title if non-empty, else intro, else a fixed
        // default label. For example, an empty title with intro "hello" shows "hello".
        if (!TextUtils.isEmpty(user.title)) {
            identityView.setText(user.title);
        } else if (!TextUtils.isEmpty(user.intro)) {
            identityView.setText(user.intro);
        } else {
            identityView.setText("游戏达人");
        }
    }
}
