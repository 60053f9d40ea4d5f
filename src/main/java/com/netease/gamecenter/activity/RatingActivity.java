/*
 * Hosts the screen where a user writes a comment or rates a game, then posts it through
 * ApiService. Intent extras pick the mode. With isComment set, only the text box is used, and type
 * 3 posts a topic comment while other types post a game comment. Otherwise a star bar or an expert
 * score view takes a rating, depending on an asynchronous membership check. Every text or score
 * change re-runs updateSubmitEnabled, and the throttled app-bar button checks login and dispatches
 * to one of three submit methods. Unsent text is kept as a single-slot draft in ConfigCache, keyed
 * by game id (or comment id when there is no game). A successful submit clears that draft and
 * shows a popup whose dismissal goes through onBackPressed, which sets the result for the caller.
 */
package com.netease.gamecenter.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.emoji.KzEmojiGridFragment;
import com.netease.gamecenter.fragment.XGameCommentFragment;
import com.netease.gamecenter.fragment.XGameDescFragment;
import com.netease.gamecenter.view.ExpertRatingView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.StarRatingBar;
import com.netease.gamecenter.view.ViewPagerIndicator;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.CommentRating;
import unnamed.AccountManager;
import unnamed.GameDataManager;
import unnamed.QualifyResult;
import unnamed.EmojiItem;
import unnamed.KaomojiPackOne;
import unnamed.KaomojiPackTwo;
import unnamed.ScreenUtils;
import unnamed.LoginGuard;
import unnamed.ConfigCache;
import unnamed.NotificationPopup;
import unnamed.CommentRequest;
import unnamed.Navigator;
import unnamed.KeyboardUtils;
import unnamed.DrawableUtils;
import unnamed.NoOpErrorHandler;

/**
 * Acts as the OnEmojiClickListener, so emoji picks arrive in onEmojiClick and are written into the
 * comment box.
 */
public class RatingActivity extends SecondaryBaseActivity implements KzEmojiGridFragment.OnEmojiClickListener {

    /**
     * -1 means no game. When type is 4, onCreate fills this from the "id" extra instead.
     */
    private int gameId = -1;
    /**
     * Target id for topic comments, and the draft key when gameId is -1.
     */
    private int commentId = -1;
    private Game game;
    /**
     * Also read by the delayed runnable in setEmojiVisible, so a show request that has been
     * reversed in the meantime is dropped.
     */
    private boolean emojiShown = false;
    private LottieAnimator lottieAnimator;
    private View ratingInfoView;
    /**
     * Natural height of the rating info block plus its bottom margin plus 20dp, measured in
     * setupMode. It is compared with the live height when the keyboard opens.
     */
    private int infoHeight;

    private StarRatingBar starRatingBar;
    private ExpertRatingView expertRatingView;
    private KzTextView ratingLevelText;
    private EditText commentEdit;

    /**
     * Selects the submit target (3 means topic comment) and the result code set in
     * finishWithResult. A value of 4 means the "id" extra carries a game id.
     */
    private int type = -1;
    /**
     * When true, an unchanged score and text finish without any request. When false, a successful
     * rating with text always opens the share screen.
     */
    private boolean initRate = true;
    private String title;
    private String initialComment;
    private float initialScore;
    private boolean isComment;
    /**
     * Guards against double sends. It is reset only on error, so after success it blocks further
     * submits until the screen closes.
     */
    private boolean submitting = false;
    /**
     * Once true, onBackPressed no longer saves the text as a draft.
     */
    private boolean submitted = false;
    /**
     * Handed back to the caller only for type 1, and only if positive.
     */
    private float submittedScore = 0;
    private View ratingBarContainer;
    private View ratingViewContainer;
    /**
     * Set by the membership check. Until that answers it is false, so score reads use the star
     * bar.
     */
    private boolean useExpertRating;
    private ImageView emojiButton;
    private LinearLayout emojiLayout;
    private ViewPagerIndicator emojiIndicator;
    private ViewPager emojiPager;
    private EmojiPagerAdapter emojiAdapter;

    /**
     * Public and static, so it stays readable after this activity finishes. It is cleared in
     * onCreate and set on a successful comment submit.
     */
    public static CommentInfo lastComment;
    /**
     * Last keyboard state seen by the layout listener. Only changes of this state trigger margin
     * work.
     */
    private boolean keyboardVisible;
    /**
     * Together with savedTopMargin, lets the rating view's margin be restored exactly once after
     * the keyboard hides.
     */
    private boolean marginAdjusted;
    private int savedTopMargin;
    /**
     * Kept in a field so onDestroy can unregister it from the decor view's observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public String getScreenName() {
        return "evaluate_comment";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are applied before super.onCreate and setContentView, so the window is laid
        // out non-fullscreen from the start. The keyboard detection in setupMode reads the
        // window's visible display frame.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        gameId = getIntent().getIntExtra("gameId", -1);
        commentId = getIntent().getIntExtra("id", -1);
        initialScore = getIntent().getFloatExtra("score", 0);
        isComment = getIntent().getBooleanExtra("isComment", false);
        type = getIntent().getIntExtra("type", -1);
        title = getIntent().getStringExtra("title");
        initialComment = getIntent().getStringExtra("comment");
        initRate = getIntent().getBooleanExtra("init_rate", true);
        infoHeight = 0;
        marginAdjusted = false;
        savedTopMargin = 0;
        // For type 4 the "id" extra is really a game id. It is moved into gameId and commentId is
        // cleared, so the game lookup and the draft key use it.
        if (type == 4) {
            gameId = commentId;
            commentId = -1;
        }
        // The game is looked up only when an id exists. If its name is empty, the "title" extra is
        // used as the app-bar title.
        if (gameId != -1) {
            game = GameDataManager.getInstance().getOrCreateGame(gameId);
        }

        setContentView(R.layout.activity_rating_comments);
        ratingInfoView = findViewById(R.id.rating_info);
        lottieAnimator = (LottieAnimator) findViewById(R.id.lottie);
        lottieAnimator.setVisibility(View.GONE);
        String gameName = "";
        if (game != null) {
            gameName = game.getName();
        }
        if (TextUtils.isEmpty(gameName) && !TextUtils.isEmpty(title)) {
            gameName = title;
        }

        // The app bar's text button serves as the submit button. It starts in whatever state the
        // base class gives it and is then set by updateSubmitEnabled.
        initAppBar(
                R.id.appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                gameName, null, null, null,
                "发表");
        appBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeXL));
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingActivity.this.onBackPressed();
            }
        });

        appBarTextButton.getPaint().setFakeBoldText(true);
        // throttleFirst keeps only the first tap in each 500 ms window. The submitting flag then
        // blocks sends that are already in flight.
        RxView.clicks(appBarTextButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // If the login check fails the tap is ignored. The 10 is passed through to
                        // LoginGuard as is.
                        if (!LoginGuard.checkLogin(RatingActivity.this, 10)) {
                            return;
                        }
                        if (isComment) {
                            if (type == 3) {
                                submitTopicComment();
                            } else {
                                submitGameComment();
                            }
                        } else {
                            submitRating();
                        }
                    }
                });

        ratingBarContainer = findViewById(R.id.rating_bar_container);
        starRatingBar = (StarRatingBar) findViewById(R.id.rating_bar);
        ratingViewContainer = findViewById(R.id.rating_view_container);
        expertRatingView = (ExpertRatingView) findViewById(R.id.rating_view);
        ratingLevelText = (KzTextView) findViewById(R.id.rating_level);

        commentEdit = (EditText) findViewById(R.id.game_comment_edit);
        // Only afterTextChanged matters here. Each edit re-evaluates whether submitting is
        // allowed.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });

        // Comment mode hides both rating widgets. Rating mode waits for the membership answer, and
        // any error falls back to the star bar.
        if (isComment) {
            ratingBarContainer.setVisibility(View.GONE);
            ratingViewContainer.setVisibility(View.GONE);
        } else {
            AccountManager.checkPromotionMember().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean isVip) {
                    useExpertRating = isVip;
                    setupMode(useExpertRating);
                }
            }, new NoOpErrorHandler() {
                @Override
                public void onErrorFinished(int type) {
                    useExpertRating = false;
                    setupMode(false);
                }
            });
        }

        emojiButton = (ImageView) findViewById(R.id.game_commemt_emoji);
        emojiLayout = (LinearLayout) findViewById(R.id.emoji_layout);
        emojiIndicator = (ViewPagerIndicator) findViewById(R.id.emoji_indicator);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEmoji();
            }
        });

        emojiPager = (ViewPager) findViewById(R.id.emoji_pager);
        // One grid fragment per kaomoji pack, giving two pager pages. The indicator is bound to
        // the pager so it tracks the current page.
        emojiAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), Arrays.asList(
                KzEmojiGridFragment.newInstance(KaomojiPackOne.items),
                KzEmojiGridFragment.newInstance(KaomojiPackTwo.items)));
        emojiPager.setAdapter(emojiAdapter);
        emojiIndicator.setViewPager(emojiPager);

        // A comment passed in the intent wins over a draft. The draft is read only when that extra
        // is null or empty. Afterwards the cursor is placed at the end of the text.
        if (initialComment != null && !initialComment.isEmpty()) {
            commentEdit.setText(initialComment);
        } else {
            String draftContent = loadDraftComment();
            if (draftContent != null) {
                commentEdit.setText(draftContent);
            }
        }
        commentEdit.setSelection(commentEdit.getText().toString().length());
        updateSubmitEnabled();
        // Reset so that a result from an earlier screen is not mistaken for this one's.
        lastComment = null;
        // Hides the emoji panel and opens the keyboard, so the screen starts ready for typing.
        setEmojiVisible(true, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener only exists if expert mode was set up.
        if (layoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Shows exactly one of the two rating widgets and seeds it from initialScore. In expert mode
     * it also installs the keyboard listener and measures the info block. In star mode it wires
     * the rate listener that drives the label, the submit state and the full-score animation.
     */
    private void setupMode(boolean expertMode) {
        if (expertMode) {
            ratingBarContainer.setVisibility(View.GONE);
            ratingViewContainer.setVisibility(View.VISIBLE);
            // A score of 0 means no earlier rating, so the expert view opens at 6.0.
            if (initialScore==0) {
                expertRatingView.setScore(6.0f);
            } else {
                expertRatingView.setScore(initialScore);
            }

            // Detects the keyboard from how much of the root height the visible frame lacks.
            // Example: root 1920 and frame 1100 leave 820 hidden, which exceeds 640, so the
            // keyboard counts as visible. On show, if the info block has shrunk below infoHeight
            // (say 300 against 420), the rating container's top margin becomes -120, pulling it up
            // by the shortfall. The old margin is restored on hide.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // The keyboard counts as shown when it hides more than a third of the screen
                    int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                    boolean visible = screenHeight - (rect.bottom - rect.top) > screenHeight / 3;
                    if (keyboardVisible != visible) {
                        keyboardVisible = visible;
                        if (keyboardVisible) {
                            int height = ratingInfoView.getHeight();
                            if (height < infoHeight) {
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ratingViewContainer.getLayoutParams();
                                savedTopMargin = lp.topMargin;
                                lp.topMargin = height - infoHeight;
                                ratingViewContainer.requestLayout();
                                marginAdjusted = true;
                            }
                        } else {
                            if (marginAdjusted) {
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ratingViewContainer.getLayoutParams();
                                lp.topMargin = savedTopMargin;
                                ratingViewContainer.requestLayout();
                                marginAdjusted = false;
                            }
                        }
                    }
                }
            };
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            // UNSPECIFIED specs yield the block's natural height regardless of its current
            // constraints. This is the baseline the listener compares against.
            ratingInfoView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            infoHeight = ratingInfoView.getMeasuredHeight();
            ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) ratingInfoView.getLayoutParams();
            infoHeight += rlp.bottomMargin;
            infoHeight += ScreenUtils.dipToPx(20.0f);
            findViewById(R.id.rule_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.open(RatingActivity.this, "http://forum.example/evolution/pages/thread.html?pid=54024&ptype=1");
                }
            });
        } else {
            ratingBarContainer.setVisibility(View.VISIBLE);
            ratingViewContainer.setVisibility(View.GONE);
            // The star bar and label are preset only for a positive earlier score. Otherwise the
            // label keeps its layout default until the first rate.
            if (initialScore>0) {
                starRatingBar.setScore(false, initialScore);
                updateScoreLabel(initialScore);
            }
            starRatingBar.enableRating();
            starRatingBar.setOnRatingListener(new StarRatingBar.OnRatingListener() {
                // Per-listener flag. The Lottie overlay is sized and placed on the first rate,
                // when the bar already has its measured size and window position.
                private boolean layoutAdjusted = false;
                @Override
                public void onRate(int score) {
                    if (!layoutAdjusted) {
                        int w = starRatingBar.getWidth();
                        int h = starRatingBar.getHeight();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lottieAnimator.getLayoutParams();
                        // The width is 1.12 times the bar's width, and the height keeps a 615:148
                        // aspect ratio. Example: a 500px bar gives 560 wide and (int)(560*148/615)
                        // = 134 tall.
                        lp.width = (int) (w * 1.12f);
                        lp.height = (int) (w * 1.12f * 148 / 615);
                        int[] position = new int[2];
                        starRatingBar.getLocationInWindow(position);
                        int[] basePosition = new int[2];
                        appBar.getLocationInWindow(basePosition);
                        // Vertically centres the overlay on the bar, relative to the app bar, then
                        // lifts it by 3% of its height. Example: bar 200px below the app bar,
                        // h=60, height 134 gives 200-37-4.02, which is 158.
                        lp.topMargin = (int) (position[1] - basePosition[1] - (lp.height-h)/2 - lp.height * .03f);
                        lp.leftMargin = (int) (position[0] + lp.width * .03f);
                        lottieAnimator.requestLayout();
                        // Half speed. The end listener hides the overlay after each play, and it
                        // is added only once thanks to layoutAdjusted.
                        lottieAnimator.setSpeed(0.5f);
                        lottieAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lottieAnimator.setVisibility(View.GONE);
                            }
                        });
                        layoutAdjusted = true;
                    }
                    updateScoreLabel(score);
                    updateSubmitEnabled();
                    // Only a full score of 10 plays the animation.
                    if (score == 10) {
                        lottieAnimator.setVisibility(View.VISIBLE);
                        lottieAnimator.playAnimation();
                    }
                }
            });
        }
    }

    /**
     * Comment mode needs non-blank text. Rating mode needs non-blank text or a score above 0. The
     * button's enabled state and colour change only on a transition.
     */
    private void updateSubmitEnabled() {
        if (isComment) {
            if (commentEdit.getText().toString().trim().length()>0) {
                if (!appBarTextButton.isEnabled()) {
                    appBarTextButton.setEnabled(true);
                    appBarTextButton.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                }
            } else {
                if (appBarTextButton.isEnabled()) {
                    appBarTextButton.setEnabled(false);
                    appBarTextButton.setTextColor(getResources().getColor(R.color.ColorTabTextGray));
                }
            }
        } else {
            int commentLength = commentEdit.getText().toString().trim().length();
            float score = useExpertRating ? expertRatingView.getScoreValue() : starRatingBar.getScore();
            // Written as !(score>0), so a NaN score also counts as no score.
            if (commentLength<=0 && !(score>0)) {
                if (appBarTextButton.isEnabled()) {
                    appBarTextButton.setEnabled(false);
                    appBarTextButton.setTextColor(getResources().getColor(R.color.ColorTabTextGray));
                }
            } else {
                if (!appBarTextButton.isEnabled()) {
                    appBarTextButton.setEnabled(true);
                    appBarTextButton.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                }
            }
        }
    }

    /**
     * The draft is a single slot holding one id and one text. It is returned only when the stored
     * id matches this screen's key, so a draft saved for game 12 is ignored when opening game 15.
     */
    private String loadDraftComment() {
        int id = ConfigCache.getInt("comment_id", -1);
        int commentId = gameId == -1 ? this.commentId : gameId;
        if (id == commentId) {
            return ConfigCache.getString("comment_content");
        } else {
            return null;
        }
    }

    /**
     * Clears the slot only if it belongs to this screen, so a draft left for another game or topic
     * survives.
     */
    private void clearDraftComment() {
        int id = ConfigCache.getInt("comment_id", -1);
        int commentId = gameId == -1 ? this.commentId : gameId;
        if (id == commentId) {
            ConfigCache.remove("comment_id");
            ConfigCache.remove("comment_content");
        }
    }

    /**
     * The score is truncated to an int. 0 shows the prompt in the medium size. Anything else shows
     * whole-number text in XL, for example 7.6 becomes "7.0".
     */
    private void updateScoreLabel(float score) {
        String text;
        int textSize;
        int scoreInt = (int) score;
        switch (scoreInt) {
        case 0:
            text = "为游戏打分";
            textSize = getResources().getDimensionPixelSize(R.dimen.SizeM);
            break;
        default:
            text = scoreInt + ".0";
            textSize = getResources().getDimensionPixelSize(R.dimen.SizeXL);
            break;
        }
        ratingLevelText.setText(text);
        ratingLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * With keyboard true, switches between the emoji panel and the keyboard. With keyboard false,
     * hides both. The panel appears 250 ms after the keyboard is hidden, and the runnable
     * re-checks emojiShown so a quick toggle back cancels it.
     */
    private void setEmojiVisible(boolean keyboard, boolean show) {
        emojiShown = show;
        if (keyboard) {
            if (emojiShown) {
                emojiLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (emojiShown) {
                            emojiLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 250);
                KeyboardUtils.hideKeyboard(commentEdit);
            } else {
                emojiLayout.setVisibility(View.GONE);
                KeyboardUtils.showKeyboard(commentEdit);
            }
            emojiButton.setSelected(emojiShown);
        } else {
            emojiLayout.setVisibility(View.GONE);
            emojiButton.setSelected(false);
            KeyboardUtils.hideKeyboard(commentEdit);
        }
    }

    private void toggleEmoji() {
        setEmojiVisible(true, !emojiShown);
    }

    /**
     * Needs a non-negative commentId and type and no request in flight. The raw text, not the
     * trimmed text, is sent.
     */
    private void submitTopicComment() {
        if (commentId < 0 || type < 0 || submitting) {
            return;
        }
        final String text = commentEdit.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        // Stays true after success. Only the error handler clears it.
        submitting = true;
        ApiService.getInstance().api
                .submitTopicComment(commentId, CommentRequest.create(text, -1))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .compose(this.<CommentInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentInfo>() {
                    @Override
                    public void call(CommentInfo commentInfo) {
                        // On success: hide the keyboard, publish the comment, mark submitted so
                        // back does not save a draft, clear the draft, then close through
                        // onBackPressed when the popup is dismissed.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        lastComment = commentInfo;
                        submitted = true;
                        clearDraftComment();
                        NotificationPopup.showNotification(RatingActivity.this, "内容发布成功", new NotificationPopup.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                RatingActivity.this.onBackPressed();
                            }
                        });
                    }
                }, new ActivityErrorHandler(this) {
                    @Override
                    public void onErrorFinished(int type) {
                        submitting = false;
                    }
                });
    }

    /**
     * Same flow as submitTopicComment, but aimed at gameId. Text identical to the intent's comment
     * calls finish() directly, which skips onBackPressed, so no result is set and no draft is
     * saved.
     */
    private void submitGameComment() {
        if (submitting) {
            return;
        }
        final String text = commentEdit.getText().toString();
        if (text.isEmpty()) {
            return;
        } else if (text.equals(initialComment)) {
            finish();
            return;
        }
        submitting = true;
        ApiService.getInstance().api
                .submitGameComment(gameId, CommentRequest.create(commentEdit.getText().toString(), -1))
                .compose(this.<CommentInfo>bindToLifecycle())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentInfo>() {
                    @Override
                    public void call(CommentInfo commentInfo) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        lastComment = commentInfo;
                        submitted = true;
                        clearDraftComment();
                        NotificationPopup.showNotification(RatingActivity.this, "评论已发送", new NotificationPopup.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                RatingActivity.this.onBackPressed();
                            }
                        });
                    }
                }, new ActivityErrorHandler(this, true) {
                    @Override
                    public void onErrorFinished(int type) {
                        submitting = false;
                    }
                });
    }

    /**
     * The score is read from whichever widget is active. Example: opened with score 8 and the same
     * text and left unchanged, it just finishes. Finishing without a request also happens when no
     * comment was passed in and the text is still empty.
     */
    private void submitRating() {
        if (submitting) {
            return;
        }
        final String text = commentEdit.getText().toString();
        final float score = useExpertRating ? expertRatingView.getScoreValue() : starRatingBar.getScore();
        if (initRate && score == initialScore && (text.equals(initialComment) || text.isEmpty() && initialComment == null)) {
            finish();
            return;
        }
        submitting = true;
        ApiService.getInstance().api.addGameRating(gameId, new CommentRating(text, score))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<QualifyResult>bindToLifecycle())
                .subscribe(new Action1<QualifyResult>() {
                    @Override
                    public void call(QualifyResult qualifyResult) {
                        submittedScore = score;
                        submitted = true;
                        clearDraftComment();
                        // Caches the new rating locally under gameId, marked as rated.
                        GameDataManager.getInstance().putGameRating(gameId, new QualifyResult(gameId, true, score));
                        // Since && binds tighter than ||, this reads as (first rating that changed
                        // the score, or initRate false) and text non-empty. In that case the share
                        // screen opens before the popup.
                        if ((initialScore == 0 && score != initialScore || !initRate) && !text.isEmpty()) {
                            Intent intent = new Intent(RatingActivity.this, ShareToFriendsActivity.class);
                            intent.putExtra("gameId", gameId);
                            intent.putExtra("gameScore", score);
                            intent.putExtra("gameContent", text);
                            startActivity(intent);
                        }
                        NotificationPopup.showNotification(RatingActivity.this, "评分已提交", new NotificationPopup.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                RatingActivity.this.onBackPressed();
                            }
                        });
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int type) {
                        submitting = false;
                        NotificationPopup.showError(RatingActivity.this, RatingActivity.this.getResources().getString(R.string.alert_error_request));
                    }
                });
    }

    /**
     * Maps type to a result code: 1 gives 2 (plus the score if positive), 0 and 2 give 1, 3 gives
     * 3, and any other type sets no result. The intents are only handed to setResult, never
     * started.
     */
    private void finishWithResult() {
        if (type == 1) {
            Intent intent = new Intent(RatingActivity.this, XGameCommentFragment.class);
            if (submittedScore > 0) {
                intent.putExtra("score", submittedScore);
            }
            setResult(2, intent);
        } else if (type == 0) {
            setResult(1, new Intent(RatingActivity.this, XGameDescFragment.class));
        } else if (type == 2) {
            setResult(1, new Intent(RatingActivity.this, GameDetailActivity.class));
        } else if (type == 3) {
            setResult(3, new Intent(RatingActivity.this, UniformCommentActivity.class));
        }
        KeyboardUtils.hideKeyboard(commentEdit);
    }

    @Override
    public void onBackPressed() {
        // Guards against a second call, for example a popup dismissed after the user already left.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Unsubmitted trimmed text is handled three ways. Blank text clears the slot. Text that
        // differs from the initial comment is saved under this screen's key. Text equal to the
        // initial comment leaves the slot untouched.
        if (!submitted) {
            String content = commentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ConfigCache.remove("comment_id");
                ConfigCache.remove("comment_content");
            } else if (!TextUtils.equals(content, initialComment)) {
                ConfigCache.putInt("comment_id", gameId == -1 ? commentId : gameId);
                ConfigCache.putString("comment_content", content);
            }
        }
        // The result must be set before super.onBackPressed finishes the activity.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onEmojiClick(EmojiItem emoji) {
        // An emoji whose string equals the one built from this code point acts as backspace, by
        // sending a synthetic DEL key down to the edit box.
        String delCode = EmojiItem.codePointToString(0x1f519);
        if (emoji.getEmoji().equals(delCode)) {
            commentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = commentEdit.getSelectionStart();
            int end = commentEdit.getSelectionEnd();
            // A selection start of -1 means no cursor, so the emoji is appended. Otherwise it
            // replaces the selection, and a collapsed selection is simply an insert.
            if (start == -1) {
                commentEdit.append(emoji.getEmoji());
            } else {
                Editable editable = commentEdit.getText();
                if (end == -1) {
                    editable.insert(start, emoji.getEmoji());
                } else {
                    editable.replace(start, end, emoji.getEmoji());
                }
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt grid fragments. getItem hands back the same instances rather
     * than creating new ones.
     */
    class EmojiPagerAdapter extends FragmentStatePagerAdapter {

        private List<KzEmojiGridFragment> fragments;

        EmojiPagerAdapter(FragmentManager fm, List<KzEmojiGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return fragments == null ? 0 : fragments.size();
        }

    }
}
