/*
 * Shows a shareable card for one game, with its cover, icon, average score, the star score and
 * text passed in by the caller under the current user's name and avatar, and a QR code of the
 * game's share link, and opens a share picker over it. onCreate reads the game id, score and text
 * from the launching intent and fills the card. onResume waits 200 ms after each resume, opens the
 * share dialog and, on the first resume only, slides the card in. A floating header made of the
 * close button and the title is hidden by scrolling the card or by toggleHeader, and toggleHeader
 * also brings it back. The static ShareHelper.shareTitle holds "isLoading" while the cover loads
 * and is cleared when the image is set or the activity is destroyed.
 */
package com.netease.gamecenter.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.StarRatingBar;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.NoOpErrorHandler;
import unnamed.AccountManager;
import unnamed.GameDataManager;
import unnamed.ScreenUtils;
import unnamed.ShareHelper;
import unnamed.ShareImages;
import unnamed.PlainContent;
import unnamed.CubicBezierInterpolator;
import unnamed.ImageUtils;
import unnamed.QrCodeBuilder;
import unnamed.FrescoImageLoader;

public class ShareToFriendsActivity extends SecondaryBaseActivity {

    @Override
    public String getScreenName() {
        return "game_share";
    }

    /**
     * The game is looked up by the intent's id. gameScore and gameContent are the star value and
     * text supplied by the caller, and both are shown under the current user's name and avatar.
     */
    private Game game;
    private float gameScore;
    private String gameContent;

    private ImageView closeButton, windowView;
    private TextView titleView;
    private NestedScrollView scrollView;
    private SimpleDraweeView bkgImage, gameIcon;
    private TextView gameNameView, scoreView, commentContentView;
    private ImageView scoreLevelIcon, qrCodeView, logoView;
    private StarRatingBar ratingBar;
    private KzTextView userNameView;
    private UserAvatarView avatarView;
    private RelativeLayout bkgLayout;
    private CardView recommendCard;

    /**
     * True until the first delayed onResume callback starts the entry slide. That callback clears
     * it, so later resumes reopen the share dialog but do not replay the animation.
     */
    private boolean entryAnimationPending = true;
    /**
     * Binds every view and applies the mask and background tints. It must run after setContentView
     * and before onCreate touches any of these fields.
     */
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        titleView = (TextView) findViewById(R.id.tv_title);
        windowView = (ImageView) findViewById(R.id.view_window);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        bkgImage = (SimpleDraweeView) findViewById(R.id.iv_game_bkg);
        gameIcon = (SimpleDraweeView) findViewById(R.id.xgame_detail_game_icon);
        gameNameView = (TextView) findViewById(R.id.xgame_detail_game_name);
        scoreView = (TextView) findViewById(R.id.tv_xgame_detail_score);
        scoreLevelIcon = (ImageView) findViewById(R.id.iv_score_level);
        ratingBar = (StarRatingBar) findViewById(R.id.game_comments_ratingbar);
        userNameView = (KzTextView) findViewById(R.id.comments_user_name);
        avatarView = (UserAvatarView) findViewById(R.id.avatar_view);
        commentContentView = (TextView) findViewById(R.id.game_comment_content);
        qrCodeView = (ImageView) findViewById(R.id.qr_code);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        recommendCard = (CardView) findViewById(R.id.xgame_desc_user_recommend);
        bkgLayout = (RelativeLayout) findViewById(R.id.rl_bkg);

        ImageUtils.tintWithMask(closeButton);
        ImageUtils.tintWithMask(windowView);
        ImageUtils.tintBackground(bkgImage);
        ImageUtils.tintBackground(gameIcon);
        ImageUtils.tintWithMask(scoreLevelIcon);
        ImageUtils.tintWithMask(qrCodeView);
        ImageUtils.tintWithMask(logoView);

        // The card starts hidden so it is not seen in its final place before onResume slides it up
        // from below.
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_to_friends);
        initViews();

        Intent intent = getIntent();
        // A missing gameId extra becomes 0, and getOrCreateGame is asked for that id rather than
        // this screen failing.
        game = GameDataManager.getInstance().getOrCreateGame(intent.getIntExtra("gameId", 0));
        gameScore = intent.getFloatExtra("gameScore", 0f);
        gameContent = intent.getStringExtra("gameContent");

        gameNameView.setText(game.getName());
        userNameView.setText(AccountManager.getCurrentUser().nickname);
        gameNameView.getPaint().setFakeBoldText(true);
        // One decimal place: an average of 8.46 shows as "8.5", and 7 shows as "7.0".
        DecimalFormat df = new DecimalFormat("0.0");
        scoreView.setText(String.valueOf(df.format(game.ratingAvarage)));

        scoreLevelIcon.setImageResource(R.drawable.icon_36_score);
        scoreLevelIcon.setColorFilter(getResources().getColor(R.color.ColorTextStrong));
        ratingBar.setEmptyStarVisible(false);
        // The stars are set only once the membership check answers. On success its flag is passed
        // through with gameScore. On error the bar is given false with the same score.
        AccountManager.checkPromotionMember().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean promotionMember) {
                ratingBar.setScore(promotionMember, gameScore);
            }
        }, new NoOpErrorHandler(){
            @Override
            public void onErrorFinished(int errCode) {
                ratingBar.setScore(false, gameScore);
            }
        });

        // The leading spaces indent the first line of the text. A null text leaves only the
        // spaces.
        commentContentView.setText("       " + (gameContent == null ? "" : gameContent));

        // The shared static title stays "isLoading" until the cover's final image is set. A reader
        // of ShareHelper.shareTitle can therefore tell that the cover is not ready yet. onDestroy
        // clears it if the load never completes.
        ShareHelper.shareTitle = "isLoading";
        FrescoImageLoader.loadImage(bkgImage, game.mImageCover, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);

                ShareHelper.shareTitle = null;
            }
        }, false, null);
        // The icon gets a fresh hierarchy with 16 dp rounded corners, which replaces the hierarchy
        // from the layout. The QR code below encodes game.shareUrl as a 48 dp by 48 dp bitmap.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(ScreenUtils.dipToPx(16.0F));
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(this.getResources()).build();
        hierarchy.setRoundingParams(roundingParams);
        gameIcon.setHierarchy(hierarchy);
        gameIcon.setImageURI(game.GetIconURI());
        avatarView.setAvatarIdentity(AccountManager.getCurrentUser().avatar, AccountManager.getCurrentUser().identityType);

        qrCodeView.setImageBitmap(
                QrCodeBuilder.create().setContent(game.shareUrl).setSize(ScreenUtils.dipToPx(48.0F), ScreenUtils.dipToPx(48.0F)).setMargin("0").build()
        );

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping either the background or the card itself toggles the header, so both routes go
        // through toggleHeader.
        bkgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHeader();
            }
        });
        recommendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHeader();
            }
        });
        // Scrolling the card hides the header with the same animation as the hide branch of
        // toggleHeader.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A negative difference means scrollY grew, so the content moved toward its end.
                // For example, old 100 and new 130 give -30, which runs the hide. Scrolling back
                // toward the top does nothing here.
                if (oldScrollY - scrollY < 0) {

                    // Only a visible header is animated away. The pinned popup is dismissed on
                    // every such scroll, even when the header is already hidden.
                    if (closeButton.getVisibility() == View.VISIBLE) {
                        float translation = closeButton.getTranslationY();
                        float translation2 = titleView.getTranslationY();
                        // Both views slide from their current offset to -150 px over 200 ms. They
                        // become INVISIBLE only when the set ends, and that visibility is the
                        // state toggleHeader reads to choose its branch.
                        ObjectAnimator closeTrans = ObjectAnimator.ofFloat(closeButton, "translationY",
                                translation, -150);
                        closeTrans.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
                        ObjectAnimator closeTrans2 = ObjectAnimator.ofFloat(titleView, "translationY",
                                translation2, -150);
                        closeTrans2.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(closeTrans).with(closeTrans2);
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                closeButton.setVisibility(View.INVISIBLE);
                                titleView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animatorSet.start();

                        // The card grows by 2% on both axes over 300 ms. The show branch of
                        // toggleHeader scales it back from 1.02 to 1.
                        ObjectAnimator stretchY = ObjectAnimator.ofFloat(scrollView, "scaleY", 1, 1.02f);
                        ObjectAnimator stretchX = ObjectAnimator.ofFloat(scrollView, "scaleX", 1, 1.02f);
                        stretchY.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
                        stretchX.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
                        AnimatorSet set = new AnimatorSet();
                        set.play(stretchY).with(stretchX);
                        set.setDuration(300);
                        set.start();
                    }

                    ShareHelper.dismissPinnedPopup();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show the share picker and run the entry animation after a short delay
        Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindToLifecycle()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long ignored) {
                // This runs on every resume, so returning to this screen opens the share dialog
                // again.
                if (game != null) {
                    PlainContent content = new PlainContent(BaseContent.ContentType.CONTENT_TYPE_GAME_SHARE, game.id);
                    // The dialog is given a function that maps the chosen platform to the file to
                    // share. Sina Weibo gets the game share image from ShareImages. Every other
                    // platform gets an image of the recommend card, captured as drawn when apply
                    // runs.
                    ShareHelper.showFileShareDialog(ShareToFriendsActivity.this, content, new Function<SharePlatform, SingleSource<File>>() {
                        @Override
                        public SingleSource<File> apply(SharePlatform platform) throws Exception {
                            Single<File> fileSingle;
                            if(platform == SharePlatform.SINA_WEIBO) {
                                fileSingle = ShareImages.createGameShareSingle(game);
                            }else{
                                // The capture is kept in shareBitmap as well as being turned into
                                // the shared file.
                                shareBitmap = ImageUtils.captureView(recommendCard);
                                fileSingle = ShareImages.createSingleFromBitmap(shareBitmap);
                            }

                            return fileSingle;
                        }
                    });

                }
                if (entryAnimationPending) {
                    scrollView.setVisibility(View.VISIBLE);
                    // The card slides from 800 px below to 50 px above its place in 200 ms. When
                    // that slide ends, a 200 ms bounce settles it at 0 and the header appears.
                    ObjectAnimator translate = ObjectAnimator.ofFloat(scrollView, "translationY", 800, -50);
                    translate.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ObjectAnimator bouncing = ObjectAnimator.ofFloat(scrollView, "translationY", -50, 0);
                            bouncing.setDuration(200);
                            bouncing.start();
                            closeButton.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.VISIBLE);
                            float translation = closeButton.getTranslationY();
                            // The header slides down from 150 px above its current offset to 0,
                            // for example from -150 to 0 if it starts at 0. The close button takes
                            // 250 ms and the title 200 ms.
                            ObjectAnimator closeTrans = ObjectAnimator.ofFloat(closeButton, "translationY",
                                     translation-150, 0);
                            closeTrans.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
                            closeTrans.setDuration(250);
                            closeTrans.start();
                            float translation2 = titleView.getTranslationY();
                            ObjectAnimator closeTrans2 = ObjectAnimator.ofFloat(titleView, "translationY",
                                    translation2-150, 0);
                            closeTrans2.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
                            closeTrans2.setDuration(200);
                            closeTrans2.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    translate.setDuration(200);
                    translate.start();
                    // The flag is cleared right after the slide starts, not when it ends, so a
                    // resume during the slide does not start it again.
                    entryAnimationPending = false;
                }
            }
        });
    }

    /**
     * Flips the header between shown and hidden, using the close button's visibility as the state.
     * Hiding matches the scroll listener's animation. Showing also scrolls the card back to the
     * top, undoes its stretch and shows the pinned popup, which a later scroll dismisses.
     */
    private void toggleHeader() {
        if (closeButton.getVisibility() == View.VISIBLE) {
            float translation = closeButton.getTranslationY();
            float translation2 = titleView.getTranslationY();
            ObjectAnimator closeTrans = ObjectAnimator.ofFloat(closeButton, "translationY",
                    translation, -150);
            closeTrans.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
            ObjectAnimator closeTrans2 = ObjectAnimator.ofFloat(titleView, "translationY",
                    translation2, -150);
            closeTrans2.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(closeTrans).with(closeTrans2);
            animatorSet.setDuration(200);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    closeButton.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

            ObjectAnimator stretchY = ObjectAnimator.ofFloat(scrollView, "scaleY", 1, 1.02f);
            ObjectAnimator stretchX = ObjectAnimator.ofFloat(scrollView, "scaleX", 1, 1.02f);
            stretchY.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
            stretchX.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
            AnimatorSet set = new AnimatorSet();
            set.play(stretchY).with(stretchX);
            set.setDuration(300);
            set.start();
        } else {
            scrollView.smoothScrollTo(0, 0);
            closeButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            // The slide starts 150 px above the current offset. After a hide has left the views at
            // -150, it therefore runs from -300 to 0.
            float translation = closeButton.getTranslationY();
            ObjectAnimator closeTrans = ObjectAnimator.ofFloat(closeButton, "translationY",
                    translation-150, 0);
            closeTrans.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
            closeTrans.setDuration(250);
            closeTrans.start();
            float translation2 = titleView.getTranslationY();
            ObjectAnimator closeTrans2 = ObjectAnimator.ofFloat(titleView, "translationY",
                    translation2-150, 0);
            closeTrans2.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
            closeTrans2.setDuration(200);
            closeTrans2.start();

            // Undoes the 1.02 stretch from the hide path over the same 300 ms. No interpolator is
            // set here, unlike the stretch.
            ObjectAnimator recoverY = ObjectAnimator.ofFloat(scrollView, "scaleY", 1.02f, 1);
            ObjectAnimator recoverX = ObjectAnimator.ofFloat(scrollView, "scaleX", 1.02f, 1);
            AnimatorSet set = new AnimatorSet();
            set.play(recoverY).with(recoverX);
            set.setDuration(300);
            set.start();

            ShareHelper.showPinnedPopup(this);
        }
    }

    /**
     * The last bitmap captured from the recommend card for a share to any platform other than Sina
     * Weibo. It stays null until such a share runs.
     */
    private Bitmap shareBitmap;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the shared static title if the cover never finished loading, so "isLoading" does
        // not outlive this screen.
        if (ShareHelper.shareTitle != null) {
            ShareHelper.shareTitle = null;
        }
    }
}
