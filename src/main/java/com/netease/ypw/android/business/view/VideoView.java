/*
 * Player UI built on StandardVideoPlayer. It binds the views of view_video_land and maps the base
 * class's integer UI type codes to concrete views for text, visibility, click listeners, play
 * state and progress. It also holds a play list with a current index, seek offset and duration
 * hint. These are copied into the fullscreen instance and copied back when leaving fullscreen, and
 * the play list is then set up again.
 */
package com.netease.ypw.android.business.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.ypw.android.business.videoplayer.video.StandardVideoPlayer;
import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;
import com.netease.ypw.android.business.videoplayer.video.base.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.netease.gamecenter.R;
import unnamed.ControlsHolder;
import unnamed.OverlayHolder;
import unnamed.TextHolder;
import unnamed.VideoControlsHolder;
import unnamed.WifiTipView;

public class VideoView extends StandardVideoPlayer {

    private ImageView backButton;
    private View topLayout;
    private TextView titleText;

    private View bottomLayout;
    private ImageView playButton;
    private TextView currentTimeText;
    private String firstPart;
    private String secondPart;
    private ViewGroup surfaceContainer;
    private SeekBar progressBar;
    private View thumbLayout;
    private View loadingView;
    /**
     * Position in playList used by playList and playListFile; here it changes only when copied
     * from the fullscreen instance.
     */
    private int currentIndex = 0;

    private List<TextHolder> playList = new ArrayList<>();
    /**
     * Together with durationHint, only carried across the fullscreen switch in this class.
     */
    private int seekOffset = 0;
    private int durationHint = 0;

    public VideoView(Context context) {
        super(context);
        setDefaultDismissTime();
    }

    public VideoView(Context context, AttributeSet attr){
        super(context, attr);
        setDefaultDismissTime();
    }

    /**
     * Unlike the other two constructors, this one does not set the default dismiss time.
     */
    public VideoView(Context context, Boolean fullFlag){
        super(context, fullFlag);
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    @Override
    public void setUiText(int type, String text){
        if (TextUtils.isEmpty(text))
            return;

        switch (type){
            case 2:
                titleText.setText(text);
                break;
            case 11:
                firstPart = text;
                updateCurrentText();
                break;
            case 12:
                secondPart = text;
                updateCurrentText();
                break;
            default:
                break;
        }
    }

    @Override
    public void setUiVisibility(int type, int visibility) {
        switch (type){
            case 2:
                setViewVisibility(titleText, visibility);
                break;
            case 3:
                setViewVisibility(backButton, visibility);
                break;
            case 5:
                setViewVisibility(topLayout, visibility);
                break;
            case 6:
                setViewVisibility(bottomLayout, visibility);
                break;
            case 13:
                setViewVisibility(thumbLayout, visibility);
                break;
            case 14:
                setViewVisibility(loadingView, visibility);
                break;
            case 10:
                setViewVisibility(progressBar, visibility);
                break;
            case 11:
                setViewVisibility(currentTimeText, visibility);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUiOnClickListener(int type, OnClickListener l) {
        switch (type){
            case 3:
                backButton.setOnClickListener(l);
                break;
            case 13:
                thumbLayout.setOnClickListener(l);
                break;
            case 6:
                bottomLayout.setOnClickListener(l);
                break;
            case 8:
                playButton.setOnClickListener(l);
                break;
            default:
                break;
        }
    }

    @Override
    public int getUiVisibility(int type) {
        switch (type){
            case 6:
                return bottomLayout != null ? bottomLayout.getVisibility() : super.getUiVisibility(type);
            default:
                return super.getUiVisibility(type);
        }
    }

    @Override
    public void setUiState(int type, int state) {
        switch (type){
            case 8:
                playButton.setSelected(!isPlaying());
                break;
            default:
                break;
        }
    }

    @Override
    protected void setProgressValue(int type, int progress) {
        switch (type){
            case 10:
                progressBar.setProgress(progress);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setSecondaryProgressValue(int type, int secondProgress) {
        switch (type){
            case 10:
                progressBar.setSecondaryProgress(secondProgress);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        progressBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void bindViews() {
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        topLayout = findViewById(R.id.layout_top);

        bottomLayout = findViewById(R.id.layout_bottom);
        playButton = (ImageView) findViewById(R.id.play);
        currentTimeText = (TextView) findViewById(R.id.current);

        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);

        progressBar = (SeekBar) findViewById(R.id.progress);

        thumbLayout = findViewById(R.id.thumb);
        loadingView = findViewById(R.id.loading);
    }

    @Override
    protected void onTouchMove(float deltaX, float deltaY) {
        // The base handles the move first; afterwards none of the three gesture flags stays true.
        super.onTouchMove(deltaX, deltaY);

        isSeeking = false;
        isChangingVolume = false;
        isChangingBrightness = false;
    }

    @Override
    protected void onInit(Context context) {
        //initialized in onInit, not initialized in declaration
        firstPart = "";
        secondPart = "";

        super.onInit(context);
    }

    @Override
    public int getLayoutId(){
        return R.layout.view_video_land;
    }

    @Override
    protected ControlsHolder createControlsHolder(ViewGroup surfaceContainer){
        return new VideoControlsHolder(surfaceContainer);
    }

    @Override
    protected OverlayHolder createOverlayHolder(ViewGroup surfaceContainer, OnClickListener onClickListener){
        return new WifiTipView(surfaceContainer, onClickListener, false);
    }

    /**
     * Requires the base to create a VideoView for fullscreen. The ints are copied, but both
     * players share the same playList list.
     */
    @Override
    public BaseVideoPlayer startWindowFullscreen(Context context, boolean fullFlag){
        VideoView videoView = (VideoView) super.startWindowFullscreen(context, fullFlag);

        videoView.currentIndex = currentIndex;
        videoView.seekOffset = seekOffset;
        videoView.durationHint = durationHint;
        videoView.playList = playList;

        return videoView;
    }

    private void setDefaultDismissTime(){
        // 60 * 1000 = 60000, passed to setDismissControlTime.
        setDismissControlTime(60 * 1000);
    }

    private void updateCurrentText(){
        if (!TextUtils.isEmpty(firstPart) && !TextUtils.isEmpty(secondPart)){
            String timeText = firstPart + "/" + secondPart;
            currentTimeText.setText(timeText);
        }
    }
    
    /**
     * playList must be non-null and contain currentIndex, or get throws. The result is setUp's
     * return value for the entry's text.
     */
    public boolean playList(List<TextHolder> playList, boolean startAutomatically, String userAgent){
        this.playList = playList;
        return setUp(playList.get(currentIndex).text, startAutomatically, userAgent);
    }

    /**
     * Same as playList, but also passes sourceFile to setUp.
     */
    public boolean playListFile(List<TextHolder> playList, boolean startAutomatically, File sourceFile, String userAgent){
        this.playList = playList;
        return setUp(playList.get(currentIndex).text, startAutomatically, sourceFile, userAgent);
    }
    
    @Override
    protected void restoreFromFullScreen(View context, ViewGroup parent, VideoPlayer fullPlayer) {
        super.restoreFromFullScreen(context, parent, fullPlayer);
        if(fullPlayer != null) {
            VideoView ntVideoView = (VideoView) fullPlayer;
            currentIndex = ntVideoView.currentIndex;
            seekOffset = ntVideoView.seekOffset;
            durationHint = ntVideoView.durationHint;
            playListFile(playList, cacheWithPlay, file, title);
        }
    }
}
