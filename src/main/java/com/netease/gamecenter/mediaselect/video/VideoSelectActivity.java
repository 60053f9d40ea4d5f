/*
 * Shows local videos in a three-column grid, previews the selected one in a collapsing video
 * player at the top, and hands confirm and cancel back to a presenter. The presenter arrives
 * through setPresenter, which calls bindPresenter; that builds the grid adapter from the
 * presenter's options, so onCreate must have run first because it finds the RecyclerView. The
 * presenter then drives the screen through showItems for the full list and showPreviewItem for
 * each selection change. adController and playStarted are shared by the player callbacks and the
 * lifecycle methods: both stay off until the player reports it is prepared.
 */
package com.netease.gamecenter.mediaselect.video;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.videoplayer.video.base.VideoPlayer;
import com.netease.ypw.android.business.view.CollapsingVideoView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.AdController;
import unnamed.AppSettings;
import unnamed.DensityUtils;
import unnamed.DialogUtils;
import unnamed.FileSizeFormatter;
import unnamed.IconUtils;
import unnamed.IpUtil;
import unnamed.MediaGridAdapter;
import unnamed.NetworkUtils;
import unnamed.NotificationPopup;
import unnamed.PreviewContract;
import unnamed.Presenter;
import unnamed.VideoCallbackAdapter;
import unnamed.VideoManager;

/**
 * 视频选择器
 */
public class VideoSelectActivity extends SecondaryBaseActivity implements PreviewContract.PreviewView, MediaGridAdapter.OnMediaClickListener {
    /**
     * Set only in bindPresenter; the next button, back handling and item clicks all call it, so it
     * must be bound before the user can act.
     */
    private PreviewContract.PreviewPresenter presenter;
    private XRecyclerView recyclerView;
    private MediaGridAdapter adapter;
    private CollapsingVideoView videoView;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    /**
     * Records which tint the back icon currently has, so the offset listener swaps the drawable
     * only when the bar crosses the threshold rather than on every offset.
     */
    private boolean invertIcon = false;
    private BaseActivity.StatusBarConfig statusBarConfig;
    private TextView nextButton;
    /**
     * Created at the end of onCreate in a disabled state and enabled only once the player reports
     * onPrepared.
     */
    private AdController adController;
    /**
     * Becomes true on the first onPrepared and is never reset; it gates releasing the player and
     * forwarding configuration changes.
     */
    private boolean playStarted;

    @Override
    public void setPresenter(Presenter presenter) {
        // The cast throws ClassCastException unless the presenter is a PreviewPresenter.
        bindPresenter((PreviewContract.PreviewPresenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        collapsingToolbar = findViewById(R.id.ctl_collapsing_bar);
        appBar = findViewById(R.id.abl_app_bar);
        appBar.setExpanded(true, false);
        // Example: an offset of -80 while invertIcon is true switches to the secondary tint; a
        // later offset of -20 switches back to the invert tint. An offset of exactly 0 matches
        // neither branch, so the fully expanded bar keeps its current tint.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset < -50 && invertIcon) {
                    invertIcon = false;
                    appBarIcon.setImageDrawable(IconUtils.getTintedIcon(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
                }

                if (verticalOffset >= -50 && !invertIcon && verticalOffset != 0) {
                    invertIcon = true;
                    appBarIcon.setImageDrawable(IconUtils.getTintedIcon(R.drawable.icon_72_goback, R.color.ColorIconInvert));
                }
            }
        });
        initAppBar(R.id.appbar, IconUtils.getTintedIcon(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "", null, null, null, null);
        super.appBar.setBackgroundColor(Color.TRANSPARENT);
        // Replaces the icon passed to initAppBar just above, so the back icon starts with the
        // invert tint over the transparent bar.
        appBarIcon.setImageDrawable(IconUtils.getTintedIcon(R.drawable.icon_72_goback, R.color.ColorIconInvert));
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appBarLine.setVisibility(View.GONE);

        videoView = findViewById(R.id.cvv_video_player);
        videoView.setUiOnClickListener(7, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the ad controller before entering fullscreen; leaving fullscreen calls
                // reset on it in onQuitFullscreen.
                adController.toggle();
                videoView.startFullscreen(VideoSelectActivity.this, false);
            }
        });
        videoView.setVideoCallBack(new VideoCallbackAdapter() {

            @Override
            public void onPrepared(String s, Object... objects) {
                super.onPrepared(s, objects);
                // Enables the ad controller only now that a video is ready to play, and marks
                // playback as started for onDestroy and onConfigurationChanged.
                adController.setEnabled(true);
                playStarted = true;
            }

            @Override
            public void onQuitFullscreen(String s, Object... objects) {
                super.onQuitFullscreen(s, objects);
                if (adController != null) {
                    adController.reset();
                }
                // Passes the current play tag so VideoManager can restore the inline player this
                // screen owns.
                VideoManager.backFromFullscreen(VideoSelectActivity.this, videoView.getPlayTag());
            }

            @Override
            public void onAutoComplete(String s, Object... objects) {
                super.onAutoComplete(s, objects);
                if (adController != null) {
                    adController.reset();
                }
            }

            @Override
            public void onNetworkChanged(int oldType, int newType) {
                super.onNetworkChanged(oldType, newType);
                NetworkUtils.reportDuration(newType);
            }
        });
        videoView.setShowFullAnimation(false);
        videoView.setDismissControlTime(3000);

        recyclerView = findViewById(R.id.xrv_videos);
        nextButton = findViewById(R.id.tv_video_select_next);
        // Taps within 500 ms of the first count once, so confirm is not fired repeatedly.
        RxView.clicks(nextButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        presenter.confirm();
                    }
                });
        // The grid uses 3 columns; spanCount in itemDecoration is also 3, and the two values must
        // change together or the spacing math goes wrong.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        // Needs videoView, which is found earlier in onCreate; it stays disabled until onPrepared.
        adController = new AdController(this, videoView);
        adController.setEnabled(false);
    }

    @Override
    public BaseActivity.StatusBarConfig getStatusBarConfig() {
        // Built lazily on first request and then reused for every later call.
        if (statusBarConfig == null) {
            statusBarConfig = new BaseActivity.StatusBarConfig(true, Color.BLACK, false);
        }
        return statusBarConfig;
    }

    @Override
    protected void onPause() {
        // Pauses before super.onPause; getVideoPlayer targets the fullscreen player when one
        // exists, otherwise the inline view.
        getVideoPlayer().pauseVideo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getVideoPlayer().resumeVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only when a video actually reached the prepared state.
        if (playStarted)
            getVideoPlayer().releaseVideo();
        if (adController != null) {
            adController.release();
        }
    }

    @Override
    public void onBackPressed() {
        if (adController != null) {
            adController.reset();
        }
        // When backFromFullscreen returns true, this press only leaves fullscreen; only when it
        // returns false does back reach the presenter.
        if (!VideoManager.backFromFullscreen(this, videoView.getPlayTag())) {
            // With confirmOnBack set, a two-button dialog appears: the first button's listener
            // does nothing, and only the second calls presenter.cancel.
            if (presenter.getOptions().confirmOnBack) {
                DialogUtils.showTwoButtonDialog(this, presenter.getOptions().backConfirmMessage, "我再想想",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, "返回", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.cancel();
                            }
                        }, true);
            } else {
                presenter.cancel();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes reach the player only after a video has been prepared.
        if (playStarted) {
            videoView.handleConfigurationChanged(VideoSelectActivity.this, newConfig, adController, false);
        }
    }

    @Override
    public String getScreenName() {
        return "video_choose";
    }

    public void bindPresenter(PreviewContract.PreviewPresenter presenter) {
        this.presenter = presenter;
        // The adapter is built once from the first presenter's options; binding a later presenter
        // reuses that adapter.
        if (adapter == null) {
            adapter = new MediaGridAdapter(this, this.presenter.getOptions());
        }
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, MediaInfo info) {
        // Only files smaller than maxSize pass, as in the pre-selection and the faded cells.
        if (info.size >= presenter.getOptions().maxSize) {
            // The limit shown to the user is maxSize formatted by FileSizeFormatter.
            NotificationPopup.showError(this, "小于" + FileSizeFormatter.format(presenter.getOptions().maxSize) + "的视频才可以上传哦~");
        } else {
            // Releases every player before the selection changes, so the old preview stops before
            // the presenter reports the new one.
            VideoManager.releaseAll();
            presenter.toggleSelect(info);
        }

    }

    @Override
    public void showItems(List<MediaInfo> items) {
        // A null or empty list finishes the activity instead of showing an empty grid.
        if (items != null && items.size() > 0) {
            adapter.setMediaList(items);
            boolean needHideControls = true;//没有选中的视频时，隐藏底部视频控制控件
            for (MediaInfo video : items) {
                // Only the first selected item becomes currentMedia and is previewed; the break
                // ignores any later selected items.
                if (video.selectIndex == MediaInfo.INDEX_SELECTED) {
                    adapter.currentMedia = video;
                    showPreview(video);
                    needHideControls = false;
                    break;
                }
            }
            if (needHideControls) {
                // With nothing selected, the player controls are hidden and the next button is
                // disabled.
                hideControls();
            }
        } else {
            finishActivity();
        }
    }

    @Override
    public void showPreviewItem(MediaInfo item) {
        // Three cases. On the first selection, currentMedia is only recorded and no preview
        // starts. A different item deselects and refreshes the old one, then previews the new one
        // if it is selected. Clearing the current item selects the first video in list order whose
        // size is under maxSize and previews it. Example: clearing item A in a list [A, B] where
        // both are small reselects A.
        MediaInfo showPreview = null;
        adapter.refreshItem(item);
        if (adapter.currentMedia == null) {
            adapter.currentMedia = item;
        } else if (item != adapter.currentMedia) {
            adapter.currentMedia.selectIndex = MediaInfo.INDEX_NOT_SELECTED;
            adapter.refreshItem(adapter.currentMedia);
            adapter.currentMedia = item;
            if (adapter.currentMedia.selectIndex == MediaInfo.INDEX_SELECTED) {
                showPreview = adapter.currentMedia;
            }
        } else if (item.selectIndex == MediaInfo.INDEX_NOT_SELECTED) {
            // Files at or above maxSize are skipped, matching the limit in onItemClick, so a
            // selection stays only when an eligible video exists.
            for (MediaInfo video : adapter.mediaList) {
                if (video.size < presenter.getOptions().maxSize) {
                    video.selectIndex = MediaInfo.INDEX_SELECTED;

                    adapter.refreshItem(video);
                    adapter.currentMedia = video;
                    if (adapter.currentMedia.selectIndex == MediaInfo.INDEX_SELECTED) {
                        showPreview = adapter.currentMedia;
                    }
                    break;
                }
            }
        }
        if (showPreview != null) {
            showPreview(showPreview);
        }
        // The next button is enabled only while the current item's selectIndex is greater than
        // INDEX_NOT_SELECTED.
        nextButton.setEnabled(adapter.currentMedia != null && adapter.currentMedia.selectIndex > MediaInfo.INDEX_NOT_SELECTED);
    }

    public void showPreview(MediaInfo video) {
        // Marks the icon as inverted to match the expanded bar, so scrolling past -50 switches it
        // back to the secondary tint.
        invertIcon = true;
        appBar.setExpanded(true);
        videoView.setVisibility(View.VISIBLE);
        videoView.setUp("file://".concat(video.path), true, video.title);
        // Uses the thumbnail's URI as the cover when one exists, otherwise the video's own URI.
        if (video.thumb != null) {
            videoView.setCoverImageUrl(video.thumb.uri);
        } else {
            videoView.setCoverImageUrl(video.uri);
        }
        videoView.setSeekOnStart(0);

        // The UI state changes only when IpUtil.isAvailable is true and the user's auto-play
        // setting is on.
        if (IpUtil.isAvailable() && AppSettings.getInstance().isVideoAutoPlay()) {
            videoView.changeUiState(8);
        }
    }

    public void finishActivity() {
        finish();
    }

    public void hideControls() {
        // Hides a fixed set of player UI elements by id and disables next, leaving no playable
        // preview.
        videoView.setUiVisibility(10, View.GONE);
        videoView.setUiVisibility(11, View.GONE);
        videoView.setUiVisibility(12, View.GONE);
        videoView.setUiVisibility(14, View.GONE);

        videoView.setUiVisibility(13, View.GONE);
        videoView.setUiVisibility(5, View.GONE);
        videoView.setUiVisibility(6, View.GONE);
        videoView.setUiVisibility(3, View.GONE);
        videoView.setUiVisibility(2, View.GONE);
        videoView.setUiVisibility(8, View.GONE);
        nextButton.setEnabled(false);
    }

    @Override
    public void showEmpty() {
        // Calls the base onBackPressed directly, skipping this class's override with its
        // fullscreen check, dialog and presenter.cancel.
        super.onBackPressed();
    }

    private VideoPlayer getVideoPlayer() {
        // Every lifecycle call goes through this method, so pause, resume and release hit
        // whichever player is on screen.
        return (videoView.getFullscreenPlayer() != null) ? videoView.getFullscreenPlayer() : videoView;
    }

    /**
     * Assigned during field initialisation, so it exists before onCreate adds it to the grid.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        int itemSpacing = DensityUtils.dpToPx(1);
        int spanCount = 3;

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example with itemSpacing of 3 px, so spacing is 12: column 0 gets left 12 and right
            // 4, column 1 gets 8 and 8, column 2 gets 4 and 12. Each gap between neighbours is 4 +
            // 8 = 12, equal to the outer margins.
            int spacing = itemSpacing * 4;
            int column = parent.getChildAdapterPosition(view);
            // getChildAdapterPosition returns NO_POSITION (-1) for a view with no adapter
            // position; such views keep zero offsets.
            if (column >= 0) {
                column %= spanCount;
                rect.left = (spanCount - column) * spacing / spanCount;
                rect.right = (column + 1) * spacing / spanCount;
                rect.top = itemSpacing * 4;
            }
        }
    };
}
