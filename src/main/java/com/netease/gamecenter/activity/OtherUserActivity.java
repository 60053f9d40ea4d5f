/*
 * Shows another user's profile page. onCreate wires the views, reads the user id (or a serialized
 * User) from the launching Intent, starts the activities presenter for that id and fetches the
 * full user through userApi. When a User arrives, bindUser fills the header, counters and avatar,
 * and updateFollowButton sets both follow controls from user.isFollow: the button in the page body
 * and the toolbar text button. Both controls share one FollowToggleListener, which flips isFollow
 * locally before calling follow or unfollow. onOffsetChanged restyles the transparent toolbar as
 * the AppBarLayout scrolls, and taps on the count groups open list screens for userId.
 */
package com.netease.gamecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.Response;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.LevelView;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ApiErrorHandler;
import unnamed.AvatarHelper;
import unnamed.LoginManager;
import unnamed.NavIcons;
import unnamed.UserActivitiesContract;
import unnamed.UserActivitiesModel;
import unnamed.UserActivitiesPresenter;
import unnamed.UserActivitiesView;
import unnamed.UserApi;
import unnamed.UserApiImpl;

public class OtherUserActivity extends SecondaryBaseActivity implements AppBarLayout.OnOffsetChangedListener {

    @Override
    protected String getPageName() {
        // Page name string returned to the base class.
        return "OtherUser";
    }

    // Switches the toolbar between its light and dark look once the header has scrolled past 150 px.
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // This fires once the header has scrolled more than 150 px up while the expanded style is
        // still shown. For example, an offset of -151 switches the style and -150 does not. The
        // flag check makes each crossing restyle the bar once, not on every scroll callback.
        if (verticalOffset < -150 && appBarCollapsed) {
            appBarCollapsed = false;
            appBarIcon.setImageDrawable(NavIcons.tinted(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextToolBar));
            // The toolbar follow button is shown only when isCurrentUser returns false.
            if (!LoginManager.isCurrentUser(user)) {
                appBarTextBtn.setVisibility(View.VISIBLE);
            }
            // The title stays blank until a user has been bound.
            if (user != null) {
                appBarTitle.setText(user.nickname);
            }
        }

        // Back at or above -150 px, the light icon returns, the title is cleared and the toolbar
        // follow button is hidden.
        if (verticalOffset >= -150 && appBarCollapsed == false) {
            appBarCollapsed = true;
            appBarIcon.setImageDrawable(NavIcons.tinted(R.drawable.icon_72_goback, R.color.ColorIconInvert));
            appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));
            appBarTitle.setText(null);
            appBarTextBtn.setVisibility(View.INVISIBLE);
        }
    }

    private UserActivitiesView userActivitiesHelper;
    private UserActivitiesContract.Presenter presenter;

    private AppBarLayout appBarLayout;
    /**
     * This is true while the expanded style is shown, meaning the last offset was at or above
     * -150. It starts true to match the light toolbar set up in onCreate.
     */
    private boolean appBarCollapsed = true;

    /**
     * This stays -1 when neither launch extra supplies an id.
     */
    private int userId;
    private User user;

    private UserApi userApi = new UserApiImpl();

    /**
     * Only the id is passed, under "uid", and onCreate fetches the rest.
     */
    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, OtherUserActivity.class);
        intent.putExtra("uid", userId);
        context.startActivity(intent);
    }

    private TextView nicknameView;
    private SimpleDraweeView headerBgView, avatarView;
    private LevelView levelView;
    private View followButtonWrapper;
    private TextView followButton;
    private TextView followCountView, fansCountView;
    private TextView gamesCountView;
    private TextView favouriteCountView;
    private TextView commentsCountView;
    private TextView postsCountView;
    private ViewGroup infoGroup;
    private View imageMask;
    private View followGroup, fansGroup, gamesGroup, favouriteGroup, commentsGroup, postsGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        autoLoadPage = false;
        super.onCreate(null); // saved state is not passed on
        setContentView(R.layout.activity_otheruser_old);

        // Null image arguments and a null text button leave those toolbar views as the layout
        // defines them. appBarTextBtn is later shown and hidden only by onOffsetChanged and
        // updateFollowButton.
        initAppBar(R.id.appbar, NavIcons.tinted(R.drawable.icon_72_goback, R.color.ColorIconInvert), "", null, null, null, null);
        appBarLine.setVisibility(View.GONE);
        // The bar is fully transparent, so the header image shows through it.
        appBar.setBackgroundColor(Color.TRANSPARENT);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerBgView = (SimpleDraweeView) findViewById(R.id.other_user_header_bg);
        AvatarHelper.setup(headerBgView);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        avatarView = (SimpleDraweeView) findViewById(R.id.other_user_avatar);
        AvatarHelper.setup(avatarView);
        // The view is cast to KzTextView but kept in a TextView field.
        nicknameView = (KzTextView) findViewById(R.id.other_user_nickname);
        levelView = (LevelView) findViewById(R.id.other_user_level);
        followGroup = findViewById(R.id.follow_group);
        followGroup.setOnClickListener(groupClickListener);
        fansGroup = findViewById(R.id.fans_group);
        fansGroup.setOnClickListener(groupClickListener);
        followCountView = (TextView) findViewById(R.id.follow);
        fansCountView = (TextView) findViewById(R.id.fans);
        followButton = (TextView) findViewById(R.id.btn_addfollow);

        infoGroup = (ViewGroup) findViewById(R.id.info_group);
        imageMask = findViewById(R.id.imageMask);

        followButtonWrapper = findViewById(R.id.btn_addfollow_wrapper);
        // One listener instance serves the body button wrapper and the toolbar text button, so
        // both act on the same user.isFollow.
        FollowToggleListener followToggleListener = new FollowToggleListener();
        followButtonWrapper.setOnClickListener(followToggleListener);
        appBarTextBtn.setOnClickListener(followToggleListener);

        appBarLayout.addOnOffsetChangedListener(this);

        gamesGroup = findViewById(R.id.games_group);
        favouriteGroup = findViewById(R.id.favourite_group);
        commentsGroup = findViewById(R.id.comments_group);
        postsGroup = findViewById(R.id.posts_group);
        gamesGroup.setOnClickListener(groupClickListener);
        favouriteGroup.setOnClickListener(groupClickListener);
        postsGroup.setOnClickListener(groupClickListener);
        commentsGroup.setOnClickListener(groupClickListener);

        gamesCountView = (TextView) findViewById(R.id.games_quantity);
        favouriteCountView = (TextView) findViewById(R.id.favourite_quantity);
        commentsCountView = (TextView) findViewById(R.id.comments_quantity);
        postsCountView = (TextView) findViewById(R.id.posts_quantity);

        View contentView = findViewById(R.id.user_activities);
        userActivitiesHelper = new UserActivitiesView();
        userActivitiesHelper.bindView(contentView);

        // The "uid" extra is tried first. If it is absent, a serialized User under "user" supplies
        // the id, and that cached user lets bindUser draw at once while loadUser refreshes it.
        userId = this.getIntent().getIntExtra("uid", -1);
        if (userId != -1) {
            loadUser();
        } else {
            user = (User) getIntent().getSerializableExtra("user");
            if (user != null) {
                userId = user.id;
                loadUser();
            }
        }
        // If neither extra was present, the presenter receives -1 and no user fetch is made.
        presenter = new UserActivitiesPresenter(userActivitiesHelper, new UserActivitiesModel(), userId);

        presenter.start();
        // Only the "user" extra path has a user here. On the "uid" path the fetched user is
        // delivered later on the main thread, after onCreate has returned.
        if (user != null) {
            bindUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The request runs on the io scheduler, and its result is observed on the main thread so
     * bindUser can touch views. bindToLifecycle ties the subscription to this activity's
     * lifecycle. A null result is ignored and errors go to ApiErrorHandler.
     */
    private void loadUser() {
        userApi
                .getUser(userId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<User>() {
                            @Override
                            public void call(User u) {
                                user = u;
                                if (user != null) {
                                    bindUser();
                                }
                            }
                        },
                        new ApiErrorHandler(this)
                );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires a non-null user, and both callers check for it. It can run twice: first for the
     * cached Intent user, then for the fetched one.
     */
    private void bindUser() {
        nicknameView.setText(user.nickname);
        int level = user.level;
        levelView.setLevel(level, user.userType, true);
        AvatarHelper.loadAvatar(avatarView, user.avatar);
        // The header image is requested only for a non-empty background URL. The mask and gradient
        // appear only after the final image is set, so a missing image keeps the plain header.
        if (user.backgroud != null && !user.backgroud.isEmpty()) {
            AvatarHelper.loadImage(headerBgView, user.backgroud, new ControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                }

                @Override
                public void onFinalImageSet(
                        String id,
                        ImageInfo imageInfo,
                        Animatable anim) {
                    imageMask.setVisibility(View.VISIBLE);
                    infoGroup.setBackgroundResource(R.drawable.user_image_mask_gradient);
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }

                @Override
                public void onRelease(String id) {
                }
            });
        }

        // The listener is attached only when an avatar URL exists. It reads user.avatar at tap
        // time and opens the viewer on a one-item list at index 0.
        if (!TextUtils.isEmpty(user.avatar)) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(user.avatar);
                    ImagePagerActivity.start(OtherUserActivity.this, 0, imageUrls, true, false);
                }
            });
        }

        // Concatenating with "" turns each count into its text form.
        followCountView.setText(user.followCount + "");
        fansCountView.setText(user.fanCount + "");

        gamesCountView.setText(user.download_num + "");
        favouriteCountView.setText(user.favouriteCount + "");
        commentsCountView.setText(user.commentCount + "");
        postsCountView.setText(user.postCount + "");

        updateFollowButton();
    }

    private void updateFollowButton() {
        // The order of the checks matters. For the logged-in user both controls are hidden, a null
        // user blanks both labels, and otherwise both labels show the unfollow or follow text
        // according to isFollow.
        if (LoginManager.isCurrentUser(user)) {
            followButtonWrapper.setVisibility(View.INVISIBLE);
            appBarTextBtn.setVisibility(View.INVISIBLE);
        } else if (user == null) {
            followButton.setText("");
            appBarTextBtn.setText("");
        } else if (user.isFollow) {
            followButton.setText("取消关注");
            appBarTextBtn.setText("取消关注");
        } else {
            followButton.setText("关注");
            appBarTextBtn.setText("关注");
        }
    }

    /**
     * The reply is not used. The caller sets isFollow itself right after starting this request.
     */
    private void followUser(int userId) {
        userApi
                .follow(userId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(
                        new Action1<Response>() {
                            @Override
                            public void call(Response response) {
                            }
                        },
                        new ApiErrorHandler(this, true));
    }

    /**
     * On error the follow state is restored and the handler reports it.
     */
    private void unfollowUser(int userId) {
        // observeOn moves the callbacks to the main thread so the error path can update the button
        // views.
        userApi
                .unfollow(userId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Response>() {
                            @Override
                            public void call(Response response) {
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The toggle set isFollow to false before this request, so a
                                // failure puts it back to true and redraws both labels.
                                if (user != null) {
                                    user.isFollow = true;
                                    updateFollowButton();
                                }
                                new ApiErrorHandler(OtherUserActivity.this, true).call(throwable);
                            }
                        });
    }

    /**
     * The tapped view is matched by identity. The follow group opens FollowActivity with type 1
     * and the fans group with type 2, and every target receives userId.
     */
    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == followGroup) {
                Intent intent = new Intent(v.getContext(), FollowActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("userId", userId);
                startActivity(intent);
            } else if (v == fansGroup) {
                Intent intent = new Intent(v.getContext(), FollowActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("userId", userId);
                startActivity(intent);
            } else if (v == gamesGroup) {
                UserGamesActivity.start(OtherUserActivity.this, userId);
            } else if (v == commentsGroup) {
                UserCommentActivity.start(OtherUserActivity.this, userId);
            } else if (v == favouriteGroup) {
                UserFavoriteActivity.start(OtherUserActivity.this, userId);
            } else if (v == postsGroup) {
                UserPostsActivity.start(OtherUserActivity.this, userId);
            }
        }
    };

    // Flips the follow state right away without waiting for the request to finish.
    class FollowToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps before any user is bound do nothing.
            if (user != null) {
                if (!user.isFollow) {
                    // The request is started and the flag flipped in the same main-thread call, so
                    // updateFollowButton shows the new label without waiting for the server.
                    followUser(user.id);
                    user.isFollow = true;
                } else {
                    unfollowUser(user.id);
                    user.isFollow = false;
                }
                updateFollowButton();
            }
        }
    }
}
