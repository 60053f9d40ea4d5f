/*
 * Single-row adapter that shows up to six recommended users with check marks, a switch button and
 * a multi-follow control. getCount is 1 only while visible, and the row binds the list given to
 * setUsers. Every shown user starts checked and added to the follow view's selection, and tapping
 * a slot flips both together. Switch taps and follow loading changes are passed on through
 * UserClickListeners.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.gamecenter.view.MultiFollowView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Action2;

public class RecommendUserAdapter extends StatusAdapter {

    /**
     * bind reads this list's size, so setUsers must have supplied a list before the row is shown.
     */
    private List<User> users;
    /**
     * Created on first request and reused afterwards.
     */
    private LayoutHelper imageLoader;
    private UserClickListeners listeners;

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserGroup((UserGroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    /**
     * Either listener may be null; the holder checks before calling.
     */
    RecommendUserAdapter(UserClickListeners listeners) {
        this.listeners = listeners;
    }

    public UserGroupViewHolder createUserHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_user, parent, false);
        return new UserGroupViewHolder(view);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        if (imageLoader == null) {
            imageLoader = new DefaultItemStyle();
        }
        return imageLoader;
    }

    public void bindUserGroup(UserGroupViewHolder holder, int position) {
        // Position is ignored because the adapter has at most one row, which always shows the
        // whole list.
        holder.bind(users, new Object[0]);
    }

    @Override
    public int getCount() {
        // visible is inherited; hiding removes the row without dropping the stored users.
        return visible ? 1 : 0;
    }

    public void setUsers(List<User> users) {
        this.users = users;
        // Re-renders the row with the new list.
        notifyChanged();
    }

    class UserGroupViewHolder extends BaseViewHolder2<List<User>> {

        private View titleOne;
        private View titleTwo;
        private View[] layouts;
        private UserAvatarView[] avatarViews;
        private TextView[] nameViews;
        private UserIdentityView[] identityViews;
        private KzTintableImageView[] checkViews;
        private View switchButton;
        private MultiFollowView followView;

        public UserGroupViewHolder(View view) {
            super(view);
            titleOne = view.findViewById(R.id.textView1);
            titleTwo = view.findViewById(R.id.textView2);

            // A fixed grid of six slots; users beyond six are never shown.
            layouts = new View[6];
            avatarViews = new UserAvatarView[6];
            nameViews = new TextView[6];
            identityViews = new UserIdentityView[6];
            checkViews = new KzTintableImageView[6];

            layouts[0] = view.findViewById(R.id.layout1);
            layouts[1] = view.findViewById(R.id.layout2);
            layouts[2] = view.findViewById(R.id.layout3);
            layouts[3] = view.findViewById(R.id.layout4);
            layouts[4] = view.findViewById(R.id.layout5);
            layouts[5] = view.findViewById(R.id.layout6);

            // Each slot's children are looked up inside that slot, because all six slots use the
            // same child ids.
            for(int i = 0; i < 6; i++){
                avatarViews[i] = (UserAvatarView) layouts[i].findViewById(R.id.avatar_view);
                nameViews[i] = (TextView) layouts[i].findViewById(R.id.name);
                identityViews[i] = (UserIdentityView) layouts[i].findViewById(R.id.identity_view);
                checkViews[i] = (KzTintableImageView) layouts[i].findViewById(R.id.check);
            }

            switchButton = view.findViewById(R.id.switch_btn);
            followView = (MultiFollowView) view.findViewById(R.id.follow_view);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listeners != null && listeners.onSwitch != null) {
                        listeners.onSwitch.call(v);
                    }
                }
            });
            followView.setListener(new MultiFollowView.MultiFollowListener() {
                @Override
                public void onLoadingChanged(boolean loading) {
                    if (listeners != null && listeners.onToggle != null) {
                        // Forwards the follow view and its loading flag, which RecommendListView
                        // uses to cancel or reload the feed.
                        listeners.onToggle.call(followView, loading);
                    }
                }
            });

            // Screens taller than 775 dp show the second title and shorter ones the first; exactly
            // 775 counts as short.
            if(ScreenUtils.getScreenHeightDp() > 775){
                titleOne.setVisibility(View.GONE);
                titleTwo.setVisibility(View.VISIBLE);
            }else{
                titleOne.setVisibility(View.VISIBLE);
                titleTwo.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(final List<User> users, Object... items) {
            // Clears the previous bind's ids first, so the selection ends up holding only the
            // users added below.
            followView.clearSelected();
            for(int i = 0; i < 6; i++){
                // With 4 users, slots 4 and 5 become INVISIBLE, which keeps their space in the
                // grid, unlike GONE.
                if(i < users.size()){
                    final User user = users.get(i);
                    layouts[i].setVisibility(View.VISIBLE);
                    // Final copy of i for the click listener.
                    final int index = i;
                    avatarViews[i].setAvatarIdentity(user.avatar, user.identityType);
                    nameViews[i].setText(user.nickname);
                    identityViews[i].setValue(user.level, user.identityType, user.title, user.intro);
                    // Starts checked to match the addSelected call at the end of this branch.
                    checkViews[i].setSelected(true);
                    layouts[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the check mark and the follow selection together so they stay
                            // in step.
                            boolean selected = !checkViews[index].isSelected();
                            checkViews[index].setSelected(selected);
                            if(selected) {
                                followView.addSelected(user.id);
                            } else {
                                followView.removeSelected(user.id);
                            }
                        }
                    });
                    followView.addSelected(user.id);
                }else{
                    layouts[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Callbacks for the switch button and follow loading changes; either may be null.
     */
    public static class UserClickListeners {
        public Action2<View, Boolean> onToggle;
        public Action1<View> onSwitch;
    }
}
