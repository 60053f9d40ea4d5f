/*
 * Shows a game's first video as a cover image with its play count, and opens GameVideoActivity
 * when the mask is tapped. setGame must be called first; it picks the cover, which is the video's
 * preview image at the video's aspect ratio, or else the first screenshot, and loads it. Each tap
 * passes a throttle, a check that a game is set and a network check that may ask the user; only
 * then is a view count sent, a trace recorded and the activity started. The context is cast to
 * Activity for popups, dialogs and the start call, so it must be one.
 */
package com.netease.gamecenter.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameVideoActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GameVideo;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import unnamed.DialogUtils;
import unnamed.FrescoImageLoader;
import unnamed.NetworkUtils2;
import unnamed.NotificationPopup;
import unnamed.TraceManager;

public class VideoPreview extends RelativeLayout {

    /**
     * Kept at 1.0 when the video has no preview image, so a screenshot cover is shown square.
     */
    private float aspectRatio = 1.0F;
    String coverUrl = null;
    private TraceZone traceZone;

    private SimpleDraweeView coverImage;
    private TextView playCountText;


    private View maskView;

    /**
     * Null until setGame; the click filter drops taps until then.
     */
    private Game game = null;


    public VideoPreview(Context context) {
        super(context);
        setupViews();
    }

    public VideoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public VideoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (TextUtils.isEmpty(coverUrl)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_preview, this);
        bindViews();

        // Of taps within 500 ms only the first passes, so a double tap opens one activity.
        RxView.clicks(maskView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return game != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return checkNetworkAndPlay(aVoid);
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Uses the first video, the same one setGame shows.
                        ApiService.getInstance().addVideoCount(game.mVideos.get(0).getId());
                        TraceManager.getInstance().traceVideo(game.id, traceZone);
                        GameVideoActivity.start((Activity) getContext(), game.mVideos.get(0), game.getName(), game.id, true, traceZone);
                    }
                });
    }

    /**
     * No network shows an error popup and completes empty; a non-Wi-Fi network asks first; Wi-Fi
     * emits at once.
     */
    private Observable<Void> checkNetworkAndPlay(final Void v) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                subscriber.onStart();
                if (!NetworkUtils2.isNetworkAvailable()) {
                    NotificationPopup.showNetworkError((Activity) getContext());
                    subscriber.onCompleted();
                } else if (!NetworkUtils2.isWifi()) {
                    // The value is emitted only when the dialog button is clicked; until then
                    // nothing reaches the subscriber.
                    DialogUtils.showButtonDialog(((Activity) getContext()).getResources().getString(R.string.str_play_in_non_wifi), getContext(), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            subscriber.onNext(v);
                            subscriber.onCompleted();
                        }
                    });
                } else {
                    subscriber.onNext(v);
                    subscriber.onCompleted();
                }

            }
        });
    }

    /**
     * Needs a non-null game with at least one video, since the first is read without a check.
     */
    public void setGame(Game game, TraceZone traceZone) {
        this.game = game;
        this.traceZone = traceZone;

        GameVideo video = this.game.mVideos.get(0);

        if (video.mPreImage != null) {
            coverUrl = video.mPreImage.getUrl();
            // The cast avoids integer division: 1280 by 720 gives about 1.78 rather than 1.
            aspectRatio = (float) video.mWidth / video.mHeight;
        } else {
            // With no preview image and no screenshots, coverUrl keeps whatever an earlier call
            // stored.
            if (this.game.mScreens != null) {
                coverUrl = this.game.mScreens.get(0).getUrl();
            }
        }

        coverImage.setAspectRatio(aspectRatio);
        if (coverUrl != null) {
            FrescoImageLoader.loadImage(coverImage, coverUrl);
        }
        // Shows the first video's play count as a plain number.
        playCountText.setText(Integer.toString(video.mPlayCount));
    }

    private void bindViews() {
        coverImage = (SimpleDraweeView) findViewById(R.id.image);
        playCountText = (TextView) findViewById(R.id.play_count);
        maskView = findViewById(R.id.mask);
    }
}
