/*
 * Shows a downloaded daily calendar image in a scrollable card, animates the card into view and
 * offers a share dialog whose file is built from that image. onCreate builds the views and
 * listeners, then creates the presenter and asks it to load; the View2 callback showCalendarInfo
 * downloads the image on an IO thread, sizes the image view, keeps the bitmap in calendarBitmap
 * for sharing and loads the same picture through Fresco. On each resume, after a 200 ms delay, the
 * share dialog is shown, and the first resume also plays the entry animation. The static
 * ShareHelper.shareTitle is set to "isLoading" in onCreate and cleared when the final image is set
 * or when the screen is destroyed.
 */
package com.netease.gamecenter.signin;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.netease.gamecenter.R;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.CubicBezierInterpolator;
import unnamed.FrescoImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.ImageUtils;
import unnamed.NotificationPopup;
import unnamed.PlainContent;
import unnamed.Presenter;
import unnamed.ScreenUtils;
import unnamed.ShareCalendarContract;
import unnamed.ShareCalendarPresenter;
import unnamed.ShareCalendarResponse;
import unnamed.ShareHelper;
import unnamed.ShareImages;

public class ShareCalendarActivity extends SecondaryBaseActivity implements ShareCalendarContract.View2 {

  private NestedScrollView scrollView;
  private CardView calendarCard;
  private ImageView closeButton;
  private SimpleDraweeView calendarImage;
  private SimpleDraweeView calendarBackground;
  private SimpleDraweeView calendarBackground1;
  private RelativeLayout backgroundLayout;
  private TextView titleView;

  /**
   * Starts true and is cleared by the first delayed onResume callback, so later resumes show the
   * share dialog but do not replay the entry animation.
   */
  private boolean pendingEntryAnimation = true;
  /**
   * True while the hide animation runs; closeButton stays VISIBLE until that animation ends, so
   * the scroll listener checks this flag to avoid starting a second hide.
   */
  private boolean isHidingPanel;
  /**
   * Null until showCalendarInfo receives the downloaded bitmap; the share function reads whatever
   * value this holds at the moment a platform is chosen.
   */
  private Bitmap calendarBitmap;

  private ShareCalendarPresenter presenter;

  @Override
  public void setPresenter(ShareCalendarContract.Presenter presenter) {
    bindPresenter(presenter);
  }

  @Override
  public String getScreenName() {
    return "almanac";
  }

  private void initViews() {
    scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
    calendarCard = (CardView) findViewById(R.id.card_calender);
    titleView = (TextView) findViewById(R.id.tv_title);
    closeButton = (ImageView) findViewById(R.id.iv_close);
    calendarImage = (SimpleDraweeView) findViewById(R.id.iv_calendar);
    calendarBackground = (SimpleDraweeView) findViewById(R.id.iv_calendar_bkg);
    calendarBackground1 = (SimpleDraweeView) findViewById(R.id.iv_calendar_bkg1);
    backgroundLayout = (RelativeLayout) findViewById(R.id.rl_bkg);

    // Both image views get their tinting before any size is set or any image is loaded.
    ImageUtils.tintWithMask(calendarImage);

    ImageUtils.tintBackground(calendarBackground1);

    // Kept invisible until the entry animation in onResume makes it visible, so the card does not
    // flash at its resting place first.
    scrollView.setVisibility(View.INVISIBLE);

    // The placeholder height uses the aspect ratio of the sign1 drawable scaled to the screen
    // width minus 32dp. Example: width 1080px, 32dp at density 3 is 96px, leaving 984; a 600x800
    // drawable gives 984 / 600 * 800 = 1312px.
    Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.sign1);
    final float imageHeight = image.getHeight();
    final float imageWidth = image.getWidth();
    ViewGroup.LayoutParams layoutParams = calendarImage.getLayoutParams();
    layoutParams.height = (int) ((ScreenUtils.screenWidth - ScreenUtils.dipToPx(32f)) / imageWidth * imageHeight);
    // The height is computed on calendarImage's layout params but applied to calendarBackground,
    // so the background takes the placeholder height.
    calendarBackground.setLayoutParams(layoutParams);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share_calendar);

    initViews();
    initListeners();

    // The presenter gets this view, loads the calendar and is started; onDestroy must call destroy
    // on it.
    presenter = new ShareCalendarPresenter(this);
    presenter.loadShareCalendar();
    presenter.start();

    // Marks the share content as still loading; onFinalImageSet or onDestroy resets it to null.
    ShareHelper.shareTitle = "isLoading";
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The 200 ms timer is tied to the activity lifecycle and delivers on the main thread, where
    // the views and animators below have to be touched.
    Observable
        .timer(200, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<Long>bindToLifecycle())
        .subscribe(new Action1<Long>() {
          @Override
          public void call(Long aLong) {
            PlainContent content = new PlainContent(
                BaseContent.ContentType.CONTENT_TYPE_CALENDAR_SHARE, 0);
            // The function runs when a platform is picked and turns the current calendarBitmap
            // into a file Single for the share.
            ShareHelper.showFileShareDialog(ShareCalendarActivity.this, content,
                new Function<SharePlatform, SingleSource<File>>() {
                  @Override
                  public SingleSource<File> apply(SharePlatform sharePlatform) throws Exception {
                    return ShareImages.createSingleFromBitmap(calendarBitmap);
                  }
                });

            if (pendingEntryAnimation) {
              scrollView.setVisibility(View.VISIBLE);
              // Slides the card from 800px below its place to 50px above it in 200 ms;
              // onAnimationEnd then settles it from -50 to 0, giving a small overshoot.
              ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "translationY", 800f, -50f);
              animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                  ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "translationY", -50f, 0f);
                  animator.setDuration(200);
                  animator.start();

                  closeButton.setVisibility(View.VISIBLE);
                  titleView.setVisibility(View.VISIBLE);

                  // The close button and title drop in from 150px above their current offset; on
                  // the first run the offset is 0, so they travel from -150 to 0.
                  float y = closeButton.getTranslationY();
                  ObjectAnimator closeButtonAnim = ObjectAnimator.ofFloat(closeButton, "translationY", y - 150, 0f);
                  closeButtonAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
                  closeButtonAnim.setDuration(250);
                  closeButtonAnim.start();

                  float y1 = titleView.getTranslationY();
                  ObjectAnimator titleAnim = ObjectAnimator.ofFloat(titleView, "translationY", y1 - 150, 0f);
                  titleAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
                  titleAnim.setDuration(200);
                  titleAnim.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
              });
              animator.setDuration(200);
              animator.start();
              pendingEntryAnimation = false;
            }
          }
        });
  }

  private void initListeners() {
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    backgroundLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleCalendarPanel();
      }
    });

    calendarCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleCalendarPanel();
      }
    });

    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // A positive change in scrollY means the content moved down. Example: old 100, new 140
        // gives -40, so a visible panel that is not already hiding is hidden, and the pinned popup
        // is dismissed on every such event.
        if (oldScrollY - scrollY < 0) {
          if (closeButton.getVisibility() == View.VISIBLE && !isHidingPanel) {
            toggleCalendarPanel();
          }
          ShareHelper.dismissPinnedPopup();
        }
      }
    });
  }

  @Override
  public void showCalendarInfo(final ShareCalendarResponse.ShareCalendarData data) {
    Observable
        .create(new Observable.OnSubscribe<Bitmap>() {
          @Override
          public void call(final Subscriber<? super Bitmap> subscriber) {
            // The download runs on an IO thread through subscribeOn; the URL comes from
            // data.dailyPic passed to ImageUrlBuilder.
            Bitmap bitmap = ImageUtils.downloadBitmap(ImageUrlBuilder.buildImageUrl(data.dailyPic, 11));
            subscriber.onNext(bitmap);

            subscriber.onCompleted();
          }
        })
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Bitmap>() {
          @Override
          public void call(Bitmap bitmap) {
            // Height is the bitmap height times the available width over the bitmap width.
            // Example: 984px available and a 500x1000 bitmap give 1000 * (984 / 500) = 1968px.
            final float imageHeight = bitmap.getHeight();
            final float imageWidth = bitmap.getWidth();
            ViewGroup.LayoutParams layoutParams = calendarImage.getLayoutParams();
            layoutParams.height = (int) (imageHeight * ((ScreenUtils.screenWidth - ScreenUtils.dipToPx(32f)) / imageWidth));
            calendarImage.setLayoutParams(layoutParams);

            // Keeps the downloaded bitmap for the share function; the view itself is filled by
            // Fresco from data.dailyPic, not from this bitmap.
            calendarBitmap = bitmap;

            FrescoImageLoader
                .loadImage(calendarImage, data.dailyPic,
                    new BaseControllerListener<ImageInfo>() {
                      @Override
                      public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Clearing the shared title once Fresco sets the final image ends the
                        // "isLoading" state set in onCreate.
                        ShareHelper.shareTitle = null;
                      }
                    }, false, null);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // Failures from the subscription are passed to showError rather than being thrown on
            // the main thread.
            showError(throwable);
          }
        });
  }

  @Override
  public void showMessage(String message) {
    NotificationPopup.showError(this, message);
  }

  @Override
  public void showError(Throwable t) {

  }

  public void bindPresenter(ShareCalendarContract.Presenter presenter) {
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Destroys the presenter created in onCreate.
    presenter.destroy();
    // shareTitle is static, so it is reset here to keep the "isLoading" mark from outliving this
    // screen when the image never finished loading.
    if (ShareHelper.shareTitle != null) {
      ShareHelper.shareTitle = null;
    }
  }

  /**
   * The close button's visibility is the panel state: VISIBLE means shown, so this branch hides
   * it, and any other state runs the show branch.
   */
  private void toggleCalendarPanel() {
    if (closeButton.getVisibility() == View.VISIBLE) {
      isHidingPanel = true;
      float y = closeButton.getTranslationY();
      float y1 = titleView.getTranslationY();
      // Both views move from their current offset to -150 together over 200 ms; only when the set
      // ends are they made INVISIBLE and isHidingPanel cleared.
      ObjectAnimator closeButtonAnim = ObjectAnimator.ofFloat(closeButton, "translationY", y, -150f);
      closeButtonAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
      ObjectAnimator titleAnim = ObjectAnimator.ofFloat(titleView, "translationY", y1, -150f);
      titleAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.play(closeButtonAnim).with(titleAnim);
      animatorSet.setDuration(200);
      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          closeButton.setVisibility(View.INVISIBLE);
          titleView.setVisibility(View.INVISIBLE);
          isHidingPanel = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      animatorSet.start();

      // While the panel hides, the card scales up by 2% over 300 ms; the show branch scales it
      // back from 1.02 to 1.
      ObjectAnimator shrinkYAnim = ObjectAnimator.ofFloat(scrollView, "scaleY", 1f, 1.02f);
      shrinkYAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
      ObjectAnimator shrinkXAnim = ObjectAnimator.ofFloat(scrollView, "scaleX", 1f, 1.02f);
      shrinkXAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
      AnimatorSet set = new AnimatorSet();
      set.play(shrinkYAnim).with(shrinkXAnim);
      set.setDuration(300);
      set.start();
    } else {
      // Scrolls back to the top before showing the panel again, since scrolling down is what hides
      // it.
      scrollView.smoothScrollTo(0, 0);
      closeButton.setVisibility(View.VISIBLE);
      titleView.setVisibility(View.VISIBLE);
      float y = closeButton.getTranslationY();
      // After a hide the offset is -150, so y - 150 is -300 and the button animates from -300 down
      // to 0 in 250 ms; the title does the same in 200 ms.
      ObjectAnimator closeButtonAnim = ObjectAnimator.ofFloat(closeButton, "translationY", y - 150, 0f);
      closeButtonAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
      closeButtonAnim.setDuration(250);
      closeButtonAnim.start();

      float y1 = titleView.getTranslationY();
      ObjectAnimator titleAnim = ObjectAnimator.ofFloat(titleView, "translationY", y1 - 150, 0f);
      titleAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
      titleAnim.setDuration(200);
      titleAnim.start();

      ObjectAnimator shrinkYAnim = ObjectAnimator.ofFloat(scrollView, "scaleY", 1.02f, 1f);
      ObjectAnimator shrinkXAnim = ObjectAnimator.ofFloat(scrollView, "scaleX", 1.02f, 1f);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.play(shrinkYAnim).with(shrinkXAnim);
      animatorSet.setDuration(300);
      animatorSet.start();
      // The pinned popup is shown each time the panel reappears and dismissed by the scroll
      // listener when the content scrolls down.
      ShareHelper.showPinnedPopup(this);
    }
  }
}
