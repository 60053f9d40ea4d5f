/*
 * A card showing a thread author's avatar, name, level, follow button and group, filled by
 * setContent(). Every constructor inflates the layout and binds the views. onAttachedToWindow()
 * listens for throttled follow-button clicks, which flip user.isFollow, send a follow or unfollow
 * request and redraw the button. The click listener and the requests share one
 * CompositeSubscription that is cleared on detach. Tapping the card opens the user's page, and
 * tapping the group name opens that group's page.
 */
package com.netease.gamecenter.thread.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.OtherUserActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.Request;
import com.netease.gamecenter.api.Response;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.gamecenter.view.LevelView;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import unnamed.AvatarHelper;
import unnamed.GroupInfo2;
import unnamed.LoginManager;

public class UserThreadWidget extends CardView {

    /**
     * Bound fields are assigned directly by the generated ViewBinder, so they must not be private.
     */
    @Bind(R.id.user_avatar) SimpleDraweeView mUserAvatar;
    @Bind(R.id.user_name) TextView mUserName;
    @Bind(R.id.user_level) LevelView mUserLevel;
    @Bind(R.id.follow_state) TextView mUserFollowStatus;

    @Bind(R.id.user_group) TextView mUserGroup;
    @Bind(R.id.user_group_desc) TextView mUserGroupDesc;

    /**
     * Stays null until setContent() gives a user; card and follow clicks do nothing while it is
     * null.
     */
    User user;
    GroupInfo2 group;

    /**
     * clear() on detach unsubscribes everything added here but leaves the composite usable, so the
     * next attach can add a fresh click subscription.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public UserThreadWidget(Context context) {
        super(context);
        initView();
    }

    public UserThreadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserThreadWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // throttleFirst lets the first click through and drops further ones for 500 ms: taps at 0,
        // 200 and 600 ms give actions at 0 and 600 only. The filter drops clicks before
        // setContent() has supplied a user.
        Subscription _event = RxView.clicks(mUserFollowStatus).throttleFirst(500, TimeUnit.MILLISECONDS).filter(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                return user != null;
            }
        }).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Toggle locally right away; the request result is not awaited
                if (!user.isFollow) {
                    follow(user.id);
                    user.isFollow = true;
                } else {
                    unfollow(user.id);
                    user.isFollow = false;
                }
                // Redraws from the flag just flipped; isFriend is left unchanged, so a re-follow
                // shows mutual or one-way according to the old value.
                updateFollowStatus(user);
            }
        });
        // A new click subscription is made on every attach, matching the clear() on each detach.
        subscriptions.add(_event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This also cancels follow or unfollow requests still in flight.
        subscriptions.clear();
    }

    private void initView() {
        // Inflating with this as root adds the layout's views as children of the card; it must run
        // before ButterKnife.bind(), which looks those ids up.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_user_thread, this);
        ButterKnife.bind(this);

        AvatarHelper.init(mUserAvatar);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setContent() gives a user is ignored.
                if (user != null) {
                    OtherUserActivity.start(getContext(), user.id);
                }
            }
        });
    }

    /**
     * A null user leaves the user views showing whatever they held before, while the user field is
     * set to null. The group is handled independently: with no group the label falls back to a
     * fixed text, the old click listener is removed and the description is hidden.
     */
    public void setContent(User user, GroupInfo2 group) {
        this.user = user;
        if (this.user != null) {
            AvatarHelper.load(mUserAvatar, user.avatar);
            mUserName.setText(user.nickname);
            mUserLevel.setLevel(user.level, user.userType, false);
            // Called only when user is non-null, since updateFollowStatus() reads its fields
            // without a null check.
            updateFollowStatus(user);
            // No follow button on the user's own card
            if (LoginManager.isCurrentUser(user)) {
                mUserFollowStatus.setVisibility(View.INVISIBLE);
            } else {
                mUserFollowStatus.setVisibility(View.VISIBLE);
            }
        }
        this.group = group;
        if (this.group != null) {
            mUserGroup.setText(this.group.name);
            mUserGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group field is read when the click happens, so a later setContent() call
                    // changes the target; the cast needs the view's context to be an Activity.
                    TeamIndexActivity.start((Activity) v.getContext(), UserThreadWidget.this.group.groupId);
                }
            });
            mUserGroupDesc.setVisibility(View.VISIBLE);
        } else {
            mUserGroup.setText("广场首页");
            // Drops a listener left from an earlier group when the card is reused.
            mUserGroup.setOnClickListener(null);
            mUserGroupDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Picks one of three looks: not followed; followed and friends; followed only. isFriend is
     * checked only when isFollow is true.
     */
    private void updateFollowStatus(User user) {
        if (!user.isFollow) {
            mUserFollowStatus.setText("关注");
            mUserFollowStatus.setTextColor(mUserFollowStatus.getContext().getResources()
                    .getColor(R.color.ColorTextLight));
            mUserFollowStatus.setBackgroundDrawable(mUserFollowStatus.getContext().getResources().getDrawable(R.drawable.shape_follow_btn_bg_2));
        } else {
            if (user.isFriend) {
                mUserFollowStatus.setText("互相关注");
                mUserFollowStatus.setTextColor(mUserFollowStatus.getContext().getResources()
                        .getColor(R.color.ColorTextStrong));
                mUserFollowStatus.setBackgroundDrawable(mUserFollowStatus.getContext().getResources().getDrawable(R.drawable.shape_follow_btn_bg_1));
            } else {
                mUserFollowStatus.setText("已关注");
                mUserFollowStatus.setTextColor(mUserFollowStatus.getContext().getResources()
                        .getColor(R.color.ColorTextStrong));
                mUserFollowStatus.setBackgroundDrawable(mUserFollowStatus.getContext().getResources().getDrawable(R.drawable.shape_follow_btn_bg_1));
            }
        }
    }


    /**
     * Sends the request on the io scheduler and ignores both the response and any error; adding it
     * to subscriptions lets a detach cancel it.
     */
    void follow(int uid) {
        Request request = new Request();
        request.addProperties("uid", uid);
        Subscription subscriptionFollow = ApiService.getInstance().api.addFollow(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response mResponse) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        subscriptions.add(subscriptionFollow);
    }

    /**
     * Mirrors follow() with removeFollow, so it is likewise ignored on success or failure and
     * cancelled on detach.
     */
    void unfollow(int uid) {
        Request request = new Request();
        request.addProperties("uid", uid);
        Subscription subscriptionFollow = ApiService.getInstance().api.removeFollow(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response mResponse) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        subscriptions.add(subscriptionFollow);
    }

}
