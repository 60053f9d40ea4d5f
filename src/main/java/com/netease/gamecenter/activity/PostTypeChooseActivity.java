/*
 * Offers three ways to start a post: pictures and text, a video picked from the gallery, or the
 * most recent video shown as a thumbnail card. On first resume it plays a chained open animation
 * and queries media; a video taken under an hour ago and under 100 MB shows its card for 10
 * seconds. Each choice stores chooseType, passes a login check and asks the presenter to load
 * config for teamId; onConfigReady then branches on chooseType, picking a video if needed, and
 * calls submit, which leads to submitThread opening the editor and closing this screen. A static
 * bitmap on RecommendTabFragment tints the background and is cleared on destroy.
 */
package com.netease.gamecenter.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.RecommendTabFragment;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.thread.ui.ThreadEditActivity;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.CreateThreadContract;
import unnamed.CreateThreadPresenterImpl;
import unnamed.DpUtils;
import unnamed.ErrorAction2;
import unnamed.ErrorHandler;
import unnamed.ImageHelper;
import unnamed.ImageLoader;
import unnamed.MediaSelector;
import unnamed.NotificationPopup;
import unnamed.LoginGuard;
import unnamed.Presenter;

public class PostTypeChooseActivity extends SecondaryBaseActivity implements CreateThreadContract.CreateThreadView {
	
	private TextView videoPostButton;
	private TextView picPostButton;
	private ImageView closeButton;
	private RelativeLayout bgLayout;
	private SimpleDraweeView videoView;
	private CardView videoBkgCard;
	private CardView videoCard;
	private ImageView transBackground;
	/**
	 * 100 * 1024 * 1024 = 104857600 bytes; a recent video must be strictly smaller to get its
	 * card.
	 */
	private int maxVideoSize = 100 * 1024 * 1024; //最多选择100M以内的视频
	private ErrorHandler uiHelper;
	private CreateThreadContract.CreateThreadPresenter presenter;
	private MediaInfo selectedVideo;
	private int teamId;
	/**
	 * Stays 0 until a button or the thumbnail is tapped; onConfigReady does nothing for any value
	 * other than 1, 2 or 3.
	 */
	private int chooseType; //1: 选择视频, 2: 图文, 3: 最近视频
	private MediaInfo selectedPic;
	/**
	 * Keeps the open animation and media query to the first onResume, so coming back from login or
	 * the media picker does not replay them.
	 */
	private boolean firstResume = true;

	@Override
	public void setPresenter(CreateThreadContract.CreateThreadPresenter presenter) {
		// Presenters handed in through the view contract replace the one created in onCreate.
		bindPresenter(presenter);
	}

	@Override
	public String getScreenName() {
		return "post_type_choose";
	}

	private void initViews() {
		bgLayout = (RelativeLayout) findViewById(R.id.rl_bg);
		videoPostButton = (TextView) findViewById(R.id.btn_choose_video_post);
		picPostButton = (TextView) findViewById(R.id.btn_choose_pic_post);
		closeButton = (ImageView) findViewById(R.id.btn_close);
		transBackground = (ImageView) findViewById(R.id.iv_trans_bkg);
		videoView = (SimpleDraweeView) findViewById(R.id.video_view);
		videoCard = (CardView) findViewById(R.id.rl_video);
		videoBkgCard = (CardView) findViewById(R.id.rl_video_bkg);

		// Alpha 80 of 255 keeps the overlay mostly see-through.
		transBackground.getBackground().setAlpha(80);
		ImageHelper.tintWithMask(transBackground);

		// The thumbnail gets 3 dp rounded corners, to match the cards around it.
		RoundingParams roundingParams = new RoundingParams();
		roundingParams.setCornersRadius(DpUtils.dipToPx(3));
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
				.build();
		hierarchy.setRoundingParams(roundingParams);

		videoView.setHierarchy(hierarchy);
		ImageHelper.tintWithMask(videoView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout inflates with it.
		setTheme(R.style.TransparentTheme);
		setContentView(R.layout.activity_post_type_choose);
		initViews();
		initListeners();
		// A missing extra leaves teamId at -1, which is still passed to the presenter and to every
		// loadConfig.
		teamId = getIntent().getIntExtra("teamId", -1);
		bindPresenter(new CreateThreadPresenterImpl(this, teamId));
		// Both cards stay hidden until loadRecentVideo finds a qualifying video; they are
		// invisible rather than gone, so the layout keeps their space.
		videoCard.setVisibility(View.INVISIBLE);
		videoBkgCard.setVisibility(View.INVISIBLE);

		// A 1 ms animation simply sets the background card to 45 degrees, giving the tilted look
		// behind the thumbnail.
		ObjectAnimator rotation = ObjectAnimator.ofFloat(videoBkgCard, "rotation", 0, 45);
		rotation.setDuration(1);
		rotation.start();
		
		if (RecommendTabFragment.cachedBitmap != null) {
			ImageHelper.tintWithColor(RecommendTabFragment.cachedBitmap, bgLayout);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			playOpenAnimation();
			loadRecentVideo();
			firstResume = false;
		}
	}

	@Override
	public ErrorHandler getErrorHandler() {
		if (uiHelper == null)
			uiHelper = new ErrorAction2(this, true);
		return uiHelper;
	}

	@Override
	public void onConfigReady() {
		if (chooseType == 2) {
			// Pictures and text start the editor with no media, so both selections are cleared
			// first.
			selectedVideo = null;
			selectedPic = null;
			presenter.submit();
		} else if (chooseType == 1) {
			// Opens the picker in the same mode loadRecentVideo queries with; the first picked
			// item replaces the recent video, an empty pick keeps it, and cancelling leaves the
			// screen open without submitting.
			new MediaSelector.Builder().setMode(10).setListener(new MediaSelector.MediaSelectListener() {
				@Override
				public void onSelected(List<MediaInfo> selectedMedia) {
					if (selectedMedia != null && selectedMedia.size() > 0) {
						selectedVideo = selectedMedia.get(0);
					}
					selectedPic = null;
					presenter.submit();
				}

				@Override
				public void onCancel() {

				}
			}).build().startLoading(this);
		} else if (chooseType == 3) {
			// Recent-video posts reuse the selectedVideo that loadRecentVideo stored.
			presenter.submit();
		}
	}

	@Override
	public void submitThread(int sectionId, MediaInfo mediaInfo, ArrayList<Integer> lifespans, int rights, int turningPoint) {
		// The editor receives this activity's own selections, selectedVideo and selectedPic, as
		// set in onConfigReady.
		ThreadEditActivity.launchNewPost(this, sectionId, selectedVideo, selectedPic, lifespans, turningPoint, rights, true);
		finish();
	}

	public void bindPresenter(CreateThreadContract.CreateThreadPresenter presenter) {
		this.presenter = presenter;
	}

	private void initListeners() {
		picPostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// chooseType is set before the login check so that a later loadConfig, such as the
				// one from onActivityResult, still branches on this choice.
				chooseType = 2;
				if (LoginGuard.checkLoginAndShowPage(PostTypeChooseActivity.this, 3)) {
					presenter.loadConfig(teamId);
				}
			}
		});

		videoPostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedVideo is set whenever the query finds any video, even one too old or too
				// large for the card, so the button only refuses when none was found.
				if (selectedVideo == null) {
					NotificationPopup.showNotification(PostTypeChooseActivity.this, "您的手机里没有视频呢");
				} else {
					chooseType = 1;
					if (LoginGuard.checkLoginAndShowPage(PostTypeChooseActivity.this, 3)) {
						presenter.loadConfig(teamId);
					}
				}
			}
		});

		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until a recent video has been found.
				if (selectedVideo != null) {
					chooseType = 3;
					if (LoginGuard.checkLoginAndShowPage(PostTypeChooseActivity.this, 3)) {
						presenter.loadConfig(teamId);
					}
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverses the open animation: the buttons return from their resting -76 and -152
				// dp offsets to 0 over 200 ms while the cards slide back.
				ObjectAnimator pic1 = ObjectAnimator.ofFloat(picPostButton, "translationY", (float)-DpUtils.dipToPx(76), 0);
				ObjectAnimator pic2 = ObjectAnimator.ofFloat(videoPostButton, "translationY", (float)-DpUtils.dipToPx(152), 0);
				AnimatorSet set = new AnimatorSet();
				set.play(pic1).with(pic2);
				set.setDuration(200);
				set.start();

				ObjectAnimator pic3 = ObjectAnimator.ofFloat(videoCard, "translationX", (float)-DpUtils.dipToPx(40), 0);
				ObjectAnimator pic4 = ObjectAnimator.ofFloat(videoCard, "alpha", 1.0f, 0);
				ObjectAnimator pic5 = ObjectAnimator.ofFloat(videoBkgCard, "translationX", (float)-DpUtils.dipToPx(40), 0);
				// Nine keyframes give eight equal steps, so the background card goes from 1 to 0
				// in the first eighth, 25 ms of 200, and stays hidden.
				ObjectAnimator pic6 = ObjectAnimator.ofFloat(videoBkgCard, "alpha", 1.0f, 0, 0, 0, 0, 0, 0, 0, 0);
				AnimatorSet picSet = new AnimatorSet();
				picSet.play(pic3).with(pic4).with(pic5).with(pic6);
				picSet.setDuration(200);
				picSet.start();

				ObjectAnimator rotate = ObjectAnimator.ofFloat(closeButton, "rotation", 145.0f,  0.0f);
				rotate.setDuration(200);
				rotate.start();
				rotate.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						finish();
						overridePendingTransition(0, 0);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10034 returning RESULT_OK reloads config, and onConfigReady then acts on the
		// chooseType stored before the screen was left.
		if (requestCode == 10034 && resultCode == Activity.RESULT_OK) {
			presenter.loadConfig(teamId);
		}
	}

	/**
	 * Three chained 200 ms stages, each started from the previous one's onAnimationEnd: the
	 * buttons overshoot to -96 and -172 dp, drop back to -73 and -150, then settle at -76 and
	 * -152, the offsets the close animation starts from.
	 */
	private void playOpenAnimation() {
		ObjectAnimator pic1 = ObjectAnimator.ofFloat(picPostButton, "translationY", 0f, -DpUtils.dipToPx(96));
		ObjectAnimator pic2 = ObjectAnimator.ofFloat(videoPostButton, "translationY", 0f, -DpUtils.dipToPx(172));
		AnimatorSet set = new AnimatorSet();
		set.play(pic1).with(pic2);
		set.setDuration(200);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ObjectAnimator pic1 = ObjectAnimator.ofFloat(picPostButton, "translationY", -DpUtils.dipToPx(96), -DpUtils.dipToPx(73));
				ObjectAnimator pic2 = ObjectAnimator.ofFloat(videoPostButton, "translationY", -DpUtils.dipToPx(172), -DpUtils.dipToPx(150));
				AnimatorSet set = new AnimatorSet();
				set.play(pic1).with(pic2);
				set.setDuration(200);
				set.start();
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						ObjectAnimator pic1 = ObjectAnimator.ofFloat(picPostButton, "translationY", -DpUtils.dipToPx(73), -DpUtils.dipToPx(76));
						ObjectAnimator pic2 = ObjectAnimator.ofFloat(videoPostButton, "translationY", -DpUtils.dipToPx(150), -DpUtils.dipToPx(152));
						AnimatorSet set = new AnimatorSet();
						set.play(pic1).with(pic2);
						set.setDuration(200);
						set.start();
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();

		// The close icon turns 0 to 155 degrees in 400 ms, then eases back to 135.
		ObjectAnimator rotate = ObjectAnimator.ofFloat(closeButton, "rotation", 0.0f,  155.0f);
		rotate.setDuration(400);
		rotate.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ObjectAnimator rotate = ObjectAnimator.ofFloat(closeButton, "rotation", 155.0f,  135.0f);
				rotate.setDuration(200);
				rotate.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		rotate.start();
	}

	/**
	 * 判断一个小时内是否添加过视频, 如果有则弹出
	 */
	private void loadRecentVideo() {
		// Results come back on the main thread; the first item is taken as the newest video, and
		// an error is ignored, leaving the cards hidden and selectedVideo null.
		new MediaSelector.Builder().setMode(10).build().queryMedia(this, 1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MediaInfo>>() {
			@Override
			public void call(List<MediaInfo> medias) {
				if (medias != null && medias.size() > 0) {
					selectedVideo = medias.get(0);
					// takenTime is in milliseconds, as it is compared with currentTimeMillis: a
					// video taken 30 minutes ago gives 1800 s, under 3600, and is shown if also
					// under maxVideoSize.
					if ((System.currentTimeMillis() - medias.get(0).takenTime) / 1000 < 60 * 60 && medias.get(0).size < maxVideoSize) {
						ImageLoader.loadImage(videoView, medias.get(0).thumb.uri);
						videoCard.setVisibility(View.VISIBLE);
						videoBkgCard.setVisibility(View.VISIBLE);

						ObjectAnimator pic3 = ObjectAnimator.ofFloat(videoCard, "translationX", 0, (float)-DpUtils.dipToPx(40));
						ObjectAnimator pic4 = ObjectAnimator.ofFloat(videoCard, "alpha", 0, 1.0f);
						ObjectAnimator pic5 = ObjectAnimator.ofFloat(videoBkgCard, "translationX", 0, (float)-DpUtils.dipToPx(40));
						// The background card stays transparent until the last eighth of the 400
						// ms, its final 50 ms, so it appears after the thumbnail has slid into
						// place.
						ObjectAnimator pic6 = ObjectAnimator.ofFloat(videoBkgCard, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 1.0f);
						AnimatorSet picSet = new AnimatorSet();
						picSet.play(pic3).with(pic4).with(pic5).with(pic6);
						picSet.setDuration(400);
						picSet.start();


						// After 10 seconds both cards fade out; bindUntilEvent DESTROY drops the
						// timer if the activity is destroyed first, so no animation runs on a
						// closed screen.
						Observable.timer(10000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(PostTypeChooseActivity.this.<Long>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Long>() {
							@Override
							public void call(Long aLong) {
								ObjectAnimator pic3 = ObjectAnimator.ofFloat(videoCard, "alpha", 1.0f, 0);
								ObjectAnimator pic4 = ObjectAnimator.ofFloat(videoBkgCard, "alpha", 1.0f, 0, 0, 0, 0, 0, 0, 0, 0);
								AnimatorSet picSet = new AnimatorSet();
								picSet.play(pic3).with(pic4);
								picSet.setDuration(400);
								picSet.start();
							}
						});
					}
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes at once with no transition, without playing the close animation.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the static bitmap means the next open is tinted only if the fragment caches a
		// new one.
		if (RecommendTabFragment.cachedBitmap != null) {
			RecommendTabFragment.cachedBitmap = null;
		}
	}
}
