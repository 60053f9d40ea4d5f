/*
 * Builds the game detail screen: it reads a game id from the launching intent or saved state,
 * fetches the game from the API, and binds icon, name, coloured tags, collect and share buttons,
 * and download views. A pager holds a description tab and a comment tab, and both fragments report
 * back through onEvent, which reveals the content once loading ends, forwards comment changes and
 * hides the bottom bar on scroll. A stack of intents lets onNewIntent open another game in the
 * same activity, and back pops to the previous game before finishing. A feedback dialog saves its
 * draft in shared preferences until submission succeeds, and TitleBehavior moves the title as the
 * app bar collapses.
 */
package com.netease.gamecenter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.fragment.XGameCommentFragment;
import com.netease.gamecenter.fragment.XGameDescFragment;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.gamecenter.view.BuyAgainDownloadStateView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.gamecenter.view.SingleDownloadStateView;
import com.netease.gamecenter.view.SlidingTabLayout;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.trace.TraceZone;
import com.netease.ypw.android.business.view.LoadingView;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.AccountManager;
import unnamed.ConfigCache;
import unnamed.DensityUtil;
import unnamed.DeviceUtils2;
import unnamed.DetailedContent;
import unnamed.DrawableUtils;
import unnamed.EventListener;
import unnamed.FeedbackRequest;
import unnamed.FrescoImageLoader;
import unnamed.GameDataManager;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.LoginGuard;
import unnamed.NotificationPopup;
import unnamed.PageTraceZones;
import unnamed.ShareHelper;
import unnamed.ShareImages;
import unnamed.TraceManager;
import unnamed.LastCommentResponse;

/**
 * Implements EventListener so both tab fragments, registered through addCallback in onCreate, can
 * call onEvent.
 */
public class XGameDetailActivity extends SecondaryBaseActivity implements EventListener {
    private ImageView collectButton, backButton, shareButton, feedbackButton;
    private Game game;
    private KzTextView gameName;
    private View tagGroup;
    private SimpleDraweeView gameIcon;
    /**
     * Filled in onCreate with three tag text views, matched by index to the three wrappers in
     * tagWrappers; bindGameInfo relies on exactly three of each.
     */
    private ArrayList<TextView> tagViews = new ArrayList<>();
    private ArrayList<View> tagWrappers = new ArrayList<>();
    /**
     * Reassigned for each tag in bindGameInfo; only the last tag's drawable stays in this field.
     */
    private GradientDrawable tagBackground;
    /**
     * Palette for tag backgrounds; bindGameInfo starts at a random index and walks forward,
     * wrapping around.
     */
    private int[] tagColors = {
            R.color.ColorIconStarSSS,
            R.color.ColorIconStarS,
            R.color.ColorIconStarAA,
            R.color.ColorIconStarA,
            R.color.ColorIconStarB,
    };
    /**
     * Five here, since tagColors holds five entries; used as the modulus for the colour rotation.
     */
    private int tagColorCount = tagColors.length;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /*package*/ XGameCommentFragment commentFragment;
    /*package*/ XGameDescFragment descFragment;
    /**
     * List order sets the tab positions: index 0 is the description fragment, index 1 the comment
     * fragment, matching the titles in TabAdapter.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabAdapter tabAdapter;
    /**
     * -1 means no game: no request is made and no intent is pushed onto intentStack.
     */
    private int gameId = -1;
    /**
     * One entry per game opened in this activity; the top entry is the game on screen, and
     * navigateBack pops it to return to the previous one.
     */
    private Stack<Intent> intentStack = new Stack<>();
    /**
     * When true and the last game is popped, the activity opens TopActivity before finishing.
     */
    private boolean back2Home = false;

    /**
     * Read from the intent or saved bundle and written back in onSaveInstanceState.
     */
    private boolean isPaid = false;//是否是付费游戏页面请求
    /**
     * The zone this screen was entered from, passed to TraceManager.enterScreen; cleared when
     * navigateBack returns to an earlier game.
     */
    private TraceZone fromZone;

    /**
     * The dialog views are fields of this listener and are reassigned on every click, so
     * updateSubmitState and the submit handler always act on the most recently opened dialog.
     */
    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        Button submitButton;
        KzTintableImageView downloadCheck;
        KzTintableImageView oldCheck;
        KzTintableImageView hanizationCheck;
        KzTintableImageView extraCheck;
        KzTintableImageView crashCheck;
        KzTintableImageView videoCheck;
        KzTintableImageView blurredCheck;
        KzTintableImageView installCheck;
        EditText detailEdit;
        EditText phoneEdit;

        // 有选项或填写了描述时才可提交，同时保存草稿
        private void updateSubmitState() {
            boolean enabled = downloadCheck.isSelected() || oldCheck.isSelected() || hanizationCheck.isSelected()
                    || extraCheck.isSelected() || crashCheck.isSelected() || videoCheck.isSelected()
                    || blurredCheck.isSelected() || installCheck.isSelected()
                    || !detailEdit.getText().toString().isEmpty();
            submitButton.setEnabled(enabled);
            SharedPreferences.Editor editor = ConfigCache.getPreferences().edit();
            editor.putString("gamefeedback_detail_text", detailEdit.getText().toString());
            editor.putString("gamefeedback_phone_text", phoneEdit.getText().toString());
            editor.apply();
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(XGameDetailActivity.this);
            View dialogView = LayoutInflater.from(XGameDetailActivity.this).inflate(R.layout.dialog_feedback, null);
            builder.setView(dialogView);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();
            // The dialog is shown before its views are looked up; findViewById still works because
            // dialogView is already inflated.
            dialog.show();
            downloadCheck = (KzTintableImageView) dialogView.findViewById(R.id.download_check);
            extraCheck = (KzTintableImageView) dialogView.findViewById(R.id.extra_check);
            blurredCheck = (KzTintableImageView) dialogView.findViewById(R.id.blurred_check);
            crashCheck = (KzTintableImageView) dialogView.findViewById(R.id.crash_check);
            oldCheck = (KzTintableImageView) dialogView.findViewById(R.id.old_check);
            installCheck = (KzTintableImageView) dialogView.findViewById(R.id.install_check);
            hanizationCheck = (KzTintableImageView) dialogView.findViewById(R.id.hanization_check);
            videoCheck = (KzTintableImageView) dialogView.findViewById(R.id.video_check);
            detailEdit = (EditText) dialogView.findViewById(R.id.detail);
            phoneEdit = (EditText) dialogView.findViewById(R.id.phone);
            submitButton = (Button) dialogView.findViewById(R.id.dialog_positive_btn);
            // Each row toggles its own check mark, then re-evaluates the submit button and saves
            // the draft.
            dialogView.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadCheck.setSelected(!downloadCheck.isSelected());
                    updateSubmitState();
                }
            });
            dialogView.findViewById(R.id.old).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oldCheck.setSelected(!oldCheck.isSelected());
                    updateSubmitState();
                }
            });
            dialogView.findViewById(R.id.extra).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extraCheck.setSelected(!extraCheck.isSelected());
                    updateSubmitState();
                }
            });
            dialogView.findViewById(R.id.blurred).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blurredCheck.setSelected(!blurredCheck.isSelected());
                    updateSubmitState();
                }
            });
            dialogView.findViewById(R.id.crash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crashCheck.setSelected(!crashCheck.isSelected());
                    updateSubmitState();
                }
            });
            dialogView.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installCheck.setSelected(!installCheck.isSelected());
                    updateSubmitState();
                }
            });
            dialogView.findViewById(R.id.hanization).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hanizationCheck.setSelected(!hanizationCheck.isSelected());
                    updateSubmitState();
                }
            });
            dialogView.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoCheck.setSelected(!videoCheck.isSelected());
                    updateSubmitState();
                }
            });
            // Only afterTextChanged is used; it fires for both edit fields once attached below.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitState();
                }
            };

            // The draft is restored before the watcher is attached, so setText does not re-save
            // it; the submit button is enabled by hand instead when a saved detail text exists.
            SharedPreferences preferences = ConfigCache.getPreferences();
            String detail = preferences.getString("gamefeedback_detail_text", "");
            detailEdit.setText(detail);
            if (!detail.isEmpty()) {
                submitButton.setEnabled(true);
            }
            String phone = "";
            // The account phone takes priority: the saved draft phone is used only when the
            // current user has no phone.
            if (!TextUtils.isEmpty(AccountManager.getCurrentUser().phone)) {
                phone = AccountManager.getCurrentUser().phone;
            }
            String phoneText = TextUtils.isEmpty(phone) ? preferences.getString("gamefeedback_phone_text", "") : phone;
            phoneEdit.setText(phoneText);
            phoneEdit.addTextChangedListener(watcher);
            detailEdit.addTextChangedListener(watcher);

            // throttleFirst lets the first click through and drops further clicks for 500 ms, so a
            // double tap sends one request.
            RxView.clicks(submitButton)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // The dialog closes before the request starts; field values are still
                            // read from the views when building the request.
                            dialog.dismiss();
                            // Runs on the io scheduler and delivers on the main thread;
                            // bindToLifecycle ties the subscription to this activity's lifecycle.
                            ApiService.getInstance().api.submitGameFeedback(gameId,
                                    FeedbackRequest.create(detailEdit.getText().toString(),
                                            phoneEdit.getText().toString(), extraCheck.isSelected(),
                                            blurredCheck.isSelected(), crashCheck.isSelected(),
                                            installCheck.isSelected(), downloadCheck.isSelected(),
                                            oldCheck.isSelected(), hanizationCheck.isSelected(),
                                            videoCheck.isSelected()))
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(XGameDetailActivity.this.bindToLifecycle())
                                    .subscribe(
                                            new Action1<Response>() {
                                                @Override
                                                public void call(Response response) {
                                                    // The saved draft is cleared only on success; on
                                                    // error ActivityErrorHandler handles it and the
                                                    // draft stays for the next attempt.
                                                    SharedPreferences.Editor editor = ConfigCache.getPreferences().edit();
                                                    editor.remove("gamefeedback_detail_text");
                                                    editor.remove("gamefeedback_phone_text");
                                                    editor.apply();
                                                    NotificationPopup.showNotification(XGameDetailActivity.this, "错误反馈已经提交，感谢使用");
                                                }
                                            },
                                            new ActivityErrorHandler(XGameDetailActivity.this)
                                    );
                        }
                    });

            ((Button) dialogView.findViewById(R.id.dialog_negative_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling only dismisses, so any typed text stays saved as the draft.
                    dialog.dismiss();
                }
            });
        }
    };

    /**
     * Also used by resetZone as the name of each fresh trace zone.
     */
    @Override
    public String getScreenName() {
        return "game";
    }

    /**
     * game_id is added to the zone properties before the screen is entered, so the trace carries
     * the current id.
     */
    @Override
    public void traceScreen() {
        // 页面统计
        HashMap<String, Object> extra = new HashMap<>();
        getZone().addProperties("game_id", gameId);
        TraceManager.getInstance().enterScreen(getZone(), fromZone, extra);
    }

    /**
     * Puts the same extra keys that loadArgsFromIntent reads; isPaid is not set here, so it reads
     * as false for screens opened this way.
     */
    public static void start(android.app.Activity context, int gameId, boolean back2Home, TraceZone zone) {
        context.startActivity(new Intent(context, XGameDetailActivity.class).putExtra("game_id", gameId).putExtra("back2Home", back2Home).putExtra("zone", zone));
    }

    /**
     * Missing extras fall back to -1, false, false and null.
     */
    private void loadArgsFromIntent() {
        Intent intent = getIntent();
        gameId = intent.getIntExtra("game_id", -1);
        back2Home = intent.getBooleanExtra("back2Home", false);
        isPaid = intent.getBooleanExtra("isPaid", false);
        fromZone = (TraceZone) intent.getSerializableExtra("zone");
    }

    /**
     * Reads the keys written by onSaveInstanceState.
     */
    private void loadArgsFromBundle(Bundle savedInstanceState) {
        gameId = savedInstanceState.getInt("game_id", -1);
        back2Home = savedInstanceState.getBoolean("back2Home", false);
        fromZone = (TraceZone) savedInstanceState.getSerializable("zone");
        isPaid = savedInstanceState.getBoolean("isPaid", false);
    }

    /**
     * traceMode and the arguments are set before super.onCreate, so gameId and fromZone already
     * hold their values when the base class runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        traceMode = TRACE_MODE_FUNC;
        if (savedInstanceState == null) {
            loadArgsFromIntent();
        } else {
            loadArgsFromBundle(savedInstanceState);
        }
        super.onCreate(savedInstanceState);



        // After recreation from saved state, the stack holds only the current intent, since
        // onSaveInstanceState does not store the stack.
        if (gameId != -1) {
            intentStack.push(getIntent());
        }
        setContentView(R.layout.activity_game_detail_ext);
        mainView = findViewById(R.id.xgame_detail_main);
        // The three images map, in order, to collect, feedback and share, as the assignments below
        // show.
        initAppBar(
                R.id.xgame_detail_toolbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "",
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_collect, R.color.ColorIconSecondary),
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_feedeack, R.color.ColorIconSecondary),
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_share, R.color.ColorIconSecondary),
                null
        );

        appBarLine.setVisibility(View.GONE);
        appBar.setBackgroundColor(Color.TRANSPARENT);
        backButton = appBarIcon;
        collectButton = appBarImage1;
        feedbackButton = appBarImage2;
        shareButton = appBarImage3;
        findViewById(R.id.xgame_detail_toolbar).setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Has no effect yet because game is still null; it is called again once the detail loads.
        updateCollectButton();
        // Removing a favourite needs no login; adding one goes through LoginGuard.checkLogin, and
        // if that returns false nothing changes. The icon updates before GameDataManager is
        // called.
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameId != -1) {
                    if (collectButton.isSelected()) {
                        collectButton.setSelected(false);
                        collectButton.setColorFilter(getResources().getColor(R.color.ColorIconSecondary));
                        collectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_72_collect));
                        GameDataManager.getInstance().removeFavorite(gameId);
                    } else if (LoginGuard.checkLogin(XGameDetailActivity.this, 11)) {
                        collectButton.setSelected(true);
                        collectButton.setColorFilter(getResources().getColor(R.color.ColorIconPrimary));
                        collectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_72_collect_select));
                        GameDataManager.getInstance().addFavorite(gameId);
                    }
                }
            }
        });

        feedbackButton.setOnClickListener(feedbackClickListener);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the game detail has loaded.
                if (game != null) {
                    DetailedContent content = new DetailedContent(BaseContent.ContentType.CONTENT_TYPE_GAME, gameId,
                            game.getShareTitle(), game.mShareContent, game.shareUrl);
                    ShareHelper.showShareDialog(XGameDetailActivity.this, content, new Function<SharePlatform, SingleSource<File>>() {
                        @Override
                        public SingleSource<File> apply(SharePlatform platform) throws Exception {
                            return platform == SharePlatform.SINA_WEIBO ?
                                    ShareImages.createGameShareSingle(game) : // 微博使用长图分享
                                    ShareImages.createSingleFromUrl(game.GetIconURI()); // 其他平台使用游戏图标
                        }
                    });
                }
            }
        });

        gameIcon = (SimpleDraweeView) findViewById(R.id.xgame_detail_game_icon);
        FrescoImageLoader.loadImage(gameIcon, null);
        gameName = (KzTextView) findViewById(R.id.xgame_detail_game_name);
        gameName.setVisibility(View.INVISIBLE);

        // Three wrappers and three text views, paired by index 0 to 2.
        tagGroup = findViewById(R.id.xgame_detail_tag_group);
        this.tagWrappers.add(tagGroup.findViewById(R.id.tag1_wrapper));
        this.tagWrappers.add(tagGroup.findViewById(R.id.tag2_wrapper));
        this.tagWrappers.add(tagGroup.findViewById(R.id.tag3_wrapper));
        this.tagViews.add((TextView)tagGroup.findViewById(R.id.xgame_detail_tag1));
        this.tagViews.add((TextView)tagGroup.findViewById(R.id.xgame_detail_tag2));
        this.tagViews.add((TextView)tagGroup.findViewById(R.id.xgame_detail_tag3));

        // 下面是TAB绘制内容
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.pager);
        loadingView = (LoadingView) findViewById(R.id.game_detail_loading_view);
        loadingView.setBgColor(R.color.ColorBgCard);

        bottomView = findViewById(R.id.bottom);
        downloadGroup = (RelativeLayout) findViewById(R.id.download_group);
        downloadStateView = (SingleDownloadStateView) findViewById(R.id.download_state_view);
        buyAgainView = (BuyAgainDownloadStateView) findViewById(R.id.buy_again);
        bottomBar = findViewById(R.id.bottombar);
        // The result returns with request code 1 to onActivityResult. For example, a qualified
        // earlier comment rated 4.5 sends isComment=false and score=4.5; if rating is not allowed,
        // isComment is true and no score is sent, though earlier comment text is still prefilled.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginGuard.checkLogin(XGameDetailActivity.this, 10)) {
                    //发评论的时候，先查询程序快速访问缓存是否已经获得我们对这个游戏的评论
                    boolean ratingAllowed = isRatingAllowed();
                    // May be null when no comment of mine is cached, in which case score stays 0
                    // and no text is prefilled.
                    LastCommentResponse lastComment = commentFragment.getMyComment();
                    float lastScore = 0;
                    String lastComStr = null;
                    if(lastComment != null) {
                        lastScore = lastComment.extra != null ? lastComment.extra.exactRate : 0f;
                        lastComStr = lastComment.comment != null ? lastComment.comment.comment : null;
                    }

                    Intent intent = new Intent(XGameDetailActivity.this, RatingActivity.class);
                    intent.putExtra("gameId", gameId);
                    intent.putExtra("type", 2);
                    intent.putExtra("isComment", !ratingAllowed);

                    if(ratingAllowed && lastScore > 0) {
                        intent.putExtra("score", lastScore);
                    }

                    if(lastComStr != null) {
                        intent.putExtra("comment", lastComStr);
                    }

                    startActivityForResult(intent, 1);
                }
            }
        });
        moveTitle = (TextView) findViewById(R.id.move_title);

        // Both fragments get this activity and register it as callback, so their events reach
        // onEvent.
        commentFragment = new XGameCommentFragment();
        descFragment = new XGameDescFragment();

        descFragment.setActivity(this);
        commentFragment.setActivity(this);
        descFragment.addCallback(this);
        commentFragment.addCallback(this);
        fragments.add(descFragment);
        fragments.add(commentFragment);

        // Tabs are linked to the pager after the adapter is set, so they take titles from
        // getPageTitle.
        tabAdapter = new TabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Content stays hidden until onEvent receives 102, which shows it and closes the loading
        // view; retry runs loadGameDetail again.
        setContentVisible(false);
        showLoadingView(new LoadingCallbacks.LoadListener() {
            @Override
            public void onRetry() {
                loadGameDetail();
            }
        }, loadingView, true);

        loadGameDetail();
    }

    /**
     * True only when my comment exists, has extra data marked qualified, and the game is not a
     * reservation game; before the game loads, it counts as not a reservation game.
     */
    public boolean isRatingAllowed() {
        LastCommentResponse lastComment = commentFragment.getMyComment();
        if (lastComment != null && lastComment.extra != null && (game != null ? !game.isReservationGame() : true) && lastComment.extra.qualified) {
            return true;
        }
        return false;
    }

    /**
     * On success it stores the game, refreshes the collect icon and header, gives the game to the
     * description fragment and the id to the comment fragment; errors go to LoadingErrorHandler on
     * loadingView.
     */
    private void loadGameDetail() {
        if (gameId == -1)
            return;
        Observable<Game> observable = ApiService.getInstance().api.acquireGameDetail(gameId, DeviceUtils2.getModel(), DeviceUtils2.getManufacturer());
        if (observable != null) {
            observable
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<Game>() {
                                @Override
                                public void call(Game data) {
                                    game = data;
                                    updateCollectButton();
                                    bindGameInfo();
                                    descFragment.setGame(game);
                                    descFragment.refreshData();
                                    commentFragment.setGameId(gameId);
                                }
                            },
                            new LoadingErrorHandler(loadingView)
                    );
        }
    }

    /**
     * Does nothing while game is null. Both download views get the game and the current trace
     * zone.
     */
    private void bindGameInfo() {
        if (game != null) {
            downloadStateView.stateHelper.bindGame(game);
            downloadStateView.stateHelper.setZone(getZone());
            buyAgainView.downloadPresenter.bindGame(game);
            buyAgainView.downloadPresenter.setZone(getZone());
            if(game.GetIconURI() != null) {
                FrescoImageLoader.loadImage(gameIcon, game.GetIconURI());
            }
            gameName.setText(game.getName());
            moveTitle.setText(game.getName());
            ArrayList<String> tags = game.GetTags();
            // At most three tags are shown.
            int tagCount = Math.min(3, tags.size());
            int randomInt = new Random().nextInt(tagColorCount);
            // INVISIBLE keeps the tag row's space when there are no tags.
            tagGroup.setVisibility(tagCount > 0 ? View.VISIBLE : View.INVISIBLE);

            for (int i = 0; i < tagCount; i++) {
                // Consecutive colours from a random start, for example start 3 with three tags
                // gives indices 3, 4 and 0.
                int color = getResources().getColor(tagColors[(randomInt + i) % tagColorCount]);
                // mutate gives this drawable its own state, so setting one tag's colour does not
                // recolour drawables loaded from the same resource.
                tagBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shape_color_null_radius_8dp).mutate();
                tagBackground.setColor(color);
                tagViews.get(i).setBackgroundDrawable(tagBackground);
                tagViews.get(i).setText(tags.get(i));
                tagViews.get(i).setVisibility(View.VISIBLE);
                tagWrappers.get(i).setVisibility(View.VISIBLE);
                // The tag text is stored on the wrapper and read back on click; an empty tag opens
                // nothing.
                tagWrappers.get(i).setTag(tags.get(i));
                tagWrappers.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        if( !TextUtils.isEmpty(tag) ){
                            Intent intent = new Intent(XGameDetailActivity.this, GameTagActivity.class);
                            intent.putExtra("tag", tag);
                            XGameDetailActivity.this.startActivity(intent);
                        }
                    }
                });
            }
            // Unused slots are GONE, so a game with one tag hides wrappers 2 and 3.
            for (int i = tagCount; i < 3; i++) {
                tagViews.get(i).setVisibility(View.GONE);
                tagWrappers.get(i).setVisibility(View.GONE);
            }
        }
    }

    private View bottomView;
    private RelativeLayout downloadGroup;
    private SingleDownloadStateView downloadStateView;
    private BuyAgainDownloadStateView buyAgainView;
    private View bottomBar;
    private TextView moveTitle;
    private View mainView;

    /**
     * The title and bottom area become INVISIBLE and keep their space; the main view, tabs and
     * pager become GONE.
     */
    private void setContentVisible(boolean visible) {
        moveTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mainView.setVisibility(visible ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored, including those for other request codes.
        if (data != null) {
            if (requestCode == 1) {

                if(commentFragment != null) {
                    // The new comment is handed over through the static
                    // RatingActivity.lastComment, which is cleared so the same comment is not
                    // added twice.
                    commentFragment.addComment(RatingActivity.lastComment);
                    RatingActivity.lastComment = null;
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Pops the current game. If the stack is then empty, the activity finishes, opening
     * TopActivity first when back2Home is set. Otherwise the previous intent is reloaded and the
     * screen is reset. Example: open A, then B through onNewIntent, giving [A, B]; back shows A,
     * and back again finishes.
     */
    private void navigateBack() {
        if (!intentStack.isEmpty()) {
            intentStack.pop();
        }

        TraceManager.getInstance().onActivityBack(this);
        if (intentStack.isEmpty()) {
            // back2Home comes from whichever intent was loaded last, which after a pop is the game
            // now being left.
            if (back2Home) {
                startActivity(new Intent(this, TopActivity.class));
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                finish();
            } else {
                finish();
            }
        } else {
            setIntent(intentStack.lastElement());
            loadArgsFromIntent();
            resetZone();
            // Cleared after loadArgsFromIntent so the return to an earlier game is traced with no
            // source zone.
            fromZone = null;
            traceScreen();

            // The pager returns to the description tab and content is hidden again until the
            // fragment sends 102.
            viewPager.setCurrentItem(0);
            setContentVisible(false);
            loadingView.restartLoading();

            if(descFragment != null){
                descFragment.clearGame();
            }

            if(commentFragment != null){
                commentFragment.clearGame();
            }
            reload();
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Saves the keys loadArgsFromBundle reads; the intent stack itself is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("game_id", gameId);
        outState.putBoolean("back2Home", back2Home);
        outState.putBoolean("isPaid", isPaid);
        outState.putSerializable("zone", fromZone);
    }

    /**
     * Loads the new game in place: a valid id is pushed so back can return to the previous game,
     * and a new zone is made before traceScreen so the new screen gets its own uuid.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadArgsFromIntent();
        if (gameId != -1) {
            intentStack.push(intent);
        }
        loadingView.restartLoading();
        resetZone();
        traceScreen();

        if(descFragment != null){
            descFragment.clearGame();
        }
        if(commentFragment != null){
            commentFragment.clearGame();
        }

        // 设置viewpager的页到第1项
        viewPager.setCurrentItem(0);
        setContentVisible(false);
        reload();
    }

    /**
     * Each call makes a new zone with a random uuid and lets both fragments reset their zones too.
     */
    private void resetZone() {
        TraceZone zone = PageTraceZones.createTraceZone(getScreenName(), null);
        zone.uuid = UUID.randomUUID().toString();
        setZone(zone);
        if (descFragment != null)
            descFragment.resetZone();
        if (commentFragment != null)
            commentFragment.resetZone();
    }

    public void reload() {
        loadGameDetail();
    }

    /**
     * getChildCount counts page views attached to the pager, not adapter pages, so this does
     * nothing until both pages have views.
     */
    public void showComments() {
        if (viewPager != null && viewPager.getChildCount() >= 2) {
            viewPager.setCurrentItem(1);
            if (commentFragment != null) {
                commentFragment.refresh();
            }
        }
    }

    /**
     * Does nothing until both the game and the button exist; it mirrors the collected flag from
     * the loaded game.
     */
    private void updateCollectButton() {
        if (game != null && collectButton != null) {
            collectButton.setSelected(game.mDataStatus.getIsCollected());
            if (collectButton.isSelected()){
                collectButton.setColorFilter(getResources().getColor(R.color.ColorIconPrimary));
                collectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_72_collect_select));
            } else {
                collectButton.setColorFilter(getResources().getColor(R.color.ColorIconSecondary));
                collectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_72_collect));
            }
        }
    }

    @Override
    public void onEvent(int event, Object... params) {
        // Events are matched by number; 2 pulls the pending comment from
        // RatingActivity.lastComment and clears it, as onActivityResult does.
        if (event == 2) {
            commentFragment.addComment(RatingActivity.lastComment);
            RatingActivity.lastComment = null;
        } else if (event == 5) {
            // The comment to remove must arrive as params[0]; other payloads are ignored.
            if (params != null && params.length > 0 && params[0] instanceof CommentInfo) {
                CommentInfo comment = (CommentInfo) params[0];
                commentFragment.removeComment(comment);
            }
        } else if (event == 101) {
            showComments();
        } else if (event == 102) {
            setContentVisible(true);
            closeLoadingView();
        } else if (event == 6) {
            if(commentFragment != null) {
                commentFragment.refresh();
            }
        } else if (event == 1 || event == 103) {
            // 同向滚动距离累计超过阈值时隐藏或显示底栏
            int dy = (int) params[0];
            // A change of direction restarts the sum from dy. Example: +30, +30, +20 gives 30, 60,
            // 80 and hides the bar; then -10 restarts at -10, and -40, -30 reach -80 and show it
            // again. Between -70 and 70 nothing changes.
            if ( (dy > 0 && scrollAccum <= 0) || (dy < 0 && scrollAccum >= 0 ) ){
                scrollAccum = dy;
            }else {
                scrollAccum = scrollAccum + dy;
            }

            if ( scrollAccum > 70){
                if (bottomView.getVisibility() == View.VISIBLE)
                    bottomView.setVisibility(View.GONE);
            }else if (scrollAccum < -70){
                if (bottomView.getVisibility() == View.GONE)
                    bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Separate from the scrollAccum in TitleBehavior; both can toggle the same bottom view.
     */
    private int scrollAccum = 0;

    /**
     * Moves the title view as the app bar collapses: from its expanded position to a fixed left
     * position in the top band, fading the game icon and hiding or showing the bottom bar with the
     * app bar's motion.
     */
    public static class TitleBehavior extends CoordinatorLayout.Behavior<View>{

        public TitleBehavior() {
        }

        /**
         * CoordinatorLayout needs this constructor to create a behavior named in a layout's XML.
         */
        public TitleBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            // Any AppBarLayout sibling drives this behavior.
            return dependency instanceof AppBarLayout;
        }

        /**
         * Both views are found lazily on the first change callback.
         */
        private View iconView;
        private View bottomView;
        /**
         * -1 marks that the child's elevation has not been read yet.
         */
        float baseElevation = -1;

        //标题固定左边位置
        private int collapsedX = DensityUtil.dp(43);
        //标题初始位置
        private int expandedY = DensityUtil.dp(160);
        //标题移动到左上角的位置
        private int collapseDistance = DensityUtil.dp(97);
        //appbar一开始所在的位置，这个不变的了
        private int maxBottom = 0;
        private int lastX = 0;
        private int lastY = 0;

        private static final int titleMargin = DensityUtil.dp(160);
        /**
         * Starts at 0, so the first callback gives a negative delta equal to the app bar's bottom,
         * which can show the bottom view.
         */
        private int lastBottom = 0;

        private int scrollAccum = 0;

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            if (bottomView == null) {
                // Looked up in the coordinator's parent, where the bottom view lives.
                bottomView = ((ViewGroup) parent.getParent()).findViewById(R.id.bottom);
            }
            // Positive when the app bar's bottom moves up, so collapsing hides the bar after more
            // than 70 px, with the same direction-reset sum as onEvent.
            int deltaY = lastBottom - dependency.getBottom();
            lastBottom = dependency.getBottom();
            if ( (deltaY > 0 && scrollAccum <= 0) || (deltaY < 0 && scrollAccum >= 0 ) ){
                scrollAccum = deltaY;
            }else {
                scrollAccum = scrollAccum + deltaY;
            }

            if ( scrollAccum > 70){
                if (bottomView.getVisibility() == View.VISIBLE)
                    bottomView.setVisibility(View.GONE);
            }else if (scrollAccum < -70){
                if (bottomView.getVisibility() == View.GONE)
                    bottomView.setVisibility(View.VISIBLE);
            }

            if (baseElevation < 0) {
                baseElevation = ViewCompat.getElevation(child);
            }
            if (iconView == null) {
                iconView = parent.findViewById(R.id.xgame_detail_game_icon);
            }
            // When the app bar rises above the stored level, the child is set one unit higher, so
            // the title stays drawn over it.
            if (ViewCompat.getElevation(dependency) > baseElevation) {
                baseElevation = ViewCompat.getElevation(dependency) + 1;
                ViewCompat.setElevation(child, baseElevation);
            }
            // Tracks the largest bottom seen, used as the fully expanded reference.
            if (dependency.getBottom() > maxBottom) {
                maxBottom = dependency.getBottom() ;
            }
            // targetY centres the child in a 48dp band; targetX centres it horizontally on the
            // screen.
            int targetY = (DensityUtil.dp(48) - child.getHeight()) / 2 ;
            int targetX = (DensityUtil.screenWidth() - child.getWidth()) / 2;
            // 0 at maxBottom and 1 when the bottom reaches collapseDistance. Example: maxBottom
            // 600, collapseDistance 291, bottom 445 gives -155 / -309, about 0.5, and icon alpha 1
            // - 0.75 = 0.25.
            float fraction = (float) (dependency.getBottom() - maxBottom) / (collapseDistance - maxBottom);
            if (iconView != null) {
                float alpha = 1 - Math.abs(fraction) * 1.5f;
                if (alpha > 1) alpha = 1;
                iconView.setAlpha(alpha);
            }
            // Interpolates from (targetX, expandedY) at fraction 0 to (collapsedX, targetY) at 1;
            // the clamps below keep it inside that range.
            int x = (int) (fraction * (collapsedX - targetX)) + targetX;
            int y = (int) (fraction * (targetY - expandedY)) + expandedY;

            if (x < collapsedX) x = collapsedX;
            if (x > targetX) x = targetX;
            if (y < targetY) y = targetY;
            if (y > expandedY) y = expandedY;

            if (lastX != x || lastY != y) {
                child.setX(x);
                child.setY(y);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    // Within a pixel of the collapsed height, the title is pinned to the left edge
                    // and cut to 10 ems with an ellipsis; otherwise it may run to 20 ems
                    // unclipped.
                    if (y <= (targetY + 1)) {
                        child.setX(collapsedX);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setMaxEms(10);
                    } else {
                        textView.setEllipsize(null);
                        textView.setMaxEms(20);
                    }
                }
                // Returning true tells CoordinatorLayout the child's position changed.
                return true;
            }
            return false;
        }
    }

    /**
     * An inner class because it reads the activity's bottom views and comment fragment when the
     * page changes.
     */
    class TabAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments;
        TabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * Starts at 0, so the first page does not run the switch branch and keeps the bottom
         * layout from the XML.
         */
        int currentPosition = 0;

        /**
         * Returning null stores no fragment state; with the empty restoreState, pages never
         * restore saved state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // 不恢复已保存的状态
        }

        /**
         * Called often for the same page; only a change of page switches the bottom area: the
         * description page shows the download group, any other page refreshes comments and shows
         * the comment bar. Translation is reset to 0 and the bottom view made visible, in case
         * scrolling had hidden it.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if ( position != currentPosition ) {
                bottomView.setVisibility(View.VISIBLE);
                if(position == 0){
                    downloadGroup.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                }else{
                    commentFragment.refresh();
                    downloadGroup.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
                bottomView.setTranslationY(0);
                currentPosition = position;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances built in onCreate rather than creating new ones.
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            // Positions beyond 1 would get an empty title from getPageTitle.
            return fragments == null ? 0 : fragments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (position == 0) {
                title = "详情";
            } else if (position == 1){
                title = "评论";
            }
            return title;
        }
    }
}
