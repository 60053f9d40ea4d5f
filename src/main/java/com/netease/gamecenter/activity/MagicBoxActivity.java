/*
 * Shows one game supplied by GameDataManager (screenshot, icon, title, tags and share text) and
 * drives its download and launch from a single screen. The loaded game arrives in
 * onResultWithData, which fills the views and, when auto-download is enabled, goes through
 * checkNetworkAndLoad and startDownload to register for status changes and start, restart or
 * resume the download. DataControl status changes and play results are all funnelled into
 * dataHandler, which rereads the game's status and switches between the play, progress and no-wifi
 * buttons. Dislike or an installed game drops the status listener and asks for the next game. The
 * settings popup, shown once on its own as a guide, dims the page and re-evaluates the download
 * when it closes, and sharing builds an image whose callback is routed through a main-looper
 * handler to the chosen target.
 */
package com.netease.gamecenter.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzTextView;

import java.io.File;
import java.util.ArrayList;

import unnamed.DrawableUtils;
import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.GameDataManager;
import unnamed.DimenUtil;
import unnamed.DownloadManager;
import unnamed.DownloadSettings;
import unnamed.GuidePopup;
import unnamed.ImageLoader;
import unnamed.NetworkUtils2;
import unnamed.PlayManager;
import unnamed.ShareImageBuilder;
import unnamed.ShareMenuPopup;
import unnamed.ShareSender;
import unnamed.ToastBuilder;

/**
 * The three listener interfaces let the GameDataManager, DataControl and PlayManager singletons
 * call back into this activity, which is why onDestroy has to unregister from them.
 */
public class MagicBoxActivity extends SecondaryBaseActivity implements DataControl.DataStatusListener,
        GameDataManager.DataListener, PlayManager.PlayListener {
    private ImageView backButton;
    private View settingsButton;
    private Button playButton;
    private Button shareButton;
    private View maskView;

    private Button progressButton;
    private Button noWifiButton;
    private Button dislikeButton;

    private KzTextView gameTitle;
    private TextView gameContent;
    private TextView gameTag;
    private RelativeLayout titleGroup;
    private SimpleDraweeView screenImage;
    private SimpleDraweeView gameIcon;

    /**
     * Current game; it stays null until the first result with request code 23 arrives, so every
     * path that reads it from a callback checks for null first.
     */
    private Game game;

    /**
     * Created on the first showPopup call and then reused, so its dismiss listener is attached
     * only once.
     */
    private GuidePopup guidePopup;
    private Animation fadeInAnimation;
    /**
     * Set while a share image is being built; it blocks a second build until resultHandler
     * receives the result.
     */
    private boolean shareInProgress = false;

    @Override
    protected String getPageName() {
        return "MagicBox";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.getInstance().trackPage(getPageName());

        setContentView(R.layout.activity_magic_box);

        String title = getResources().getString(R.string.magic_box_title);
        // The settings drawable goes into the app bar's third button slot, which is the slot read
        // into settingsButton below.
        initAppBar(R.id.magic_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.color_41), title,
                null, null, getResources().getDrawable(R.drawable.icon_mohe_setup), null);

        // These fields are filled in by initAppBar, so they can only be read after the call above.
        backButton = super.appBarIcon;
        settingsButton = super.appBarBtn3;

        screenImage = (SimpleDraweeView) findViewById(R.id.magic_screen_img);
        titleGroup = (RelativeLayout) findViewById(R.id.magic_title_group);
        gameIcon = (SimpleDraweeView) findViewById(R.id.magic_game_icon);

        gameTitle = (KzTextView) findViewById(R.id.magic_game_title);
        gameTag = (TextView) findViewById(R.id.magic_game_tag);
        gameTag.setTypeface(AppContext.getInstance().defaultFont);
        gameContent = (TextView) findViewById(R.id.magic_game_content);
        gameContent.setTypeface(AppContext.getInstance().defaultFont);

        shareButton = (Button) findViewById(R.id.magic_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the menu is open so a second tap cannot stack another popup; the
                // dismiss listener turns it back on.
                shareButton.setEnabled(false);
                // A new popup is built on each click and kept in shareMenu so that onBackPressed
                // can close it.
                shareMenu = ShareMenuPopup.create(MagicBoxActivity.this).setShareListener(shareMenuListener);
                shareMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        shareButton.setEnabled(true);
                    }
                });
                shareMenu.show();
            }
        });
        playButton = (Button) findViewById(R.id.magic_play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayManager.getInstance().play(game, MagicBoxActivity.this);
            }
        });

        noWifiButton = (Button) findViewById(R.id.magic_no_wifi_btn);
        noWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user confirms, startDownload is called directly and skips the wifi
                // check in checkNetworkAndLoad.
                DialogUtils.showButtonDialog("当前处于非wifi条件下，确认下载？", MagicBoxActivity.this,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownload();
                            }
                        });
            }
        });
        progressButton = (Button) findViewById(R.id.magic_progress_btn);
        dislikeButton = (Button) findViewById(R.id.magic_dislike_btn);
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the cancel, stopDownloadListening also requests the next game; the button
                // stays disabled until setGameData runs for that game.
                DownloadManager.getInstance().cancelGame(game);
                dislikeButton.setEnabled(false);
                stopDownloadListening();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(false);
            }
        });

        maskView = findViewById(R.id.magic_mask);
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Both request codes are registered before loadMagicGame is called, so its answer cannot
        // arrive before there is a listener.
        GameDataManager.getInstance().addListener(23, this);
        GameDataManager.getInstance().addListener(24, this);
        GameDataManager.getInstance().loadMagicGame();

        // The guide is shown automatically only once; the flag is set inside the delayed task, so
        // it stays unset if the activity goes away before the 200 ms delay ends.
        if (!DownloadSettings.isGuideShown()) {
            dataHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopup(true);
                    DownloadSettings.setGuideShown(true);
                }
            }, 200);
        }
    }

    /**
     * Shows the settings popup centred over the content view, with the guide on top when showGuide
     * is true. Closing it hides the mask and calls resumeDownload, so setting changes take effect
     * right away.
     */
    private void showPopup(boolean showGuide) {
        View rootView = findViewById(android.R.id.content);
        if (guidePopup == null) {
            guidePopup = GuidePopup.create(this);
            guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    maskView.setVisibility(View.GONE);
                    resumeDownload();
                }
            });
        }
        guidePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        if (showGuide) {
            guidePopup.showGuide();
        }

        // The mask fades in each time the popup opens and is hidden again only by the dismiss
        // listener.
        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(fadeInAnimation);
    }

    /**
     * Lays out and fills the views for the current game and does nothing while game is null.
     * Layout params are rebuilt on every call, so one activity can switch between portrait and
     * landscape games.
     */
    private void setGameData() {
        if (game != null) {
            // Portrait games get a 240 dp wide image that fills the height between the app bar and
            // the title group, and the title group is anchored above the like group.
            if (game.isVertical) {
                // vertical screen image
                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                        DimenUtil.dpToPx(240), ViewGroup.LayoutParams.MATCH_PARENT);
                int p = DimenUtil.dpToPx(12);
                imageParam.rightMargin = p;
                imageParam.topMargin = p;
                imageParam.leftMargin = p;
                imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                imageParam.addRule(RelativeLayout.ABOVE, R.id.magic_title_group);
                imageParam.addRule(RelativeLayout.BELOW, R.id.magic_appbar);
                screenImage.setLayoutParams(imageParam);

                // title group
                RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParam.addRule(RelativeLayout.ABOVE, R.id.magic_like_group);
                titleParam.topMargin = DimenUtil.dpToPx(12);
                titleGroup.setLayoutParams(titleParam);
            } else {
                // horizontal screen image
                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(240));
                int p = DimenUtil.dpToPx(12);
                imageParam.rightMargin = p;
                imageParam.topMargin = p;
                imageParam.leftMargin = p;
                imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                imageParam.addRule(RelativeLayout.BELOW, R.id.magic_appbar);
                screenImage.setLayoutParams(imageParam);

                // title group
                RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParam.addRule(RelativeLayout.BELOW, R.id.magic_screen_img);
                titleParam.topMargin = DimenUtil.dpToPx(53);
                titleGroup.setLayoutParams(titleParam);
            }

            // Only the first screenshot is shown; with no screenshots the view keeps whatever
            // image it had before.
            if (game.mScreens != null && game.mScreens.size() > 0) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(ImageLoader
                                .getImageUrl(game.mScreens.get(0), game.isVertical ? 4 : 3)))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request).build();
                screenImage.setController(controller);
            }
            // The icon controller is replaced only when there is an icon URI, so an empty one
            // leaves the previous icon in place.
            String icon = game.GetIconURI();
            if (!DimenUtil.isEmpty(icon)) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(icon))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request).build();
                gameIcon.setController(controller);
            }
            gameTitle.setText(game.getName());
            ArrayList<String> tags = game.GetTags();
            if (tags != null) {
                // Joins the tags with " | " separators, so ["A", "B", "C"] becomes "A | B | C" and
                // an empty list clears the text; a null list leaves the old text in place.
                String s = "";
                int len = tags.size();
                for (int i=0;i<len;i++) {
                    s += tags.get(i);
                    if (i<len-1) {
                        s += " | ";
                    }
                }
                gameTag.setText(s);
            }
            gameContent.setText(game.mShareContent);

            // Turns dislike back on after a previous dislike disabled it, because this point is
            // reached only with a newly loaded game.
            dislikeButton.setEnabled(true);
        }
    }

    /**
     * Off wifi, only the confirmation button is shown and nothing is downloaded until the user
     * agrees; on wifi the download starts at once.
     */
    private void checkNetworkAndLoad() {
        if (!NetworkUtils2.isWifi()) {  // not on wifi
            playButton.setVisibility(View.GONE);
            noWifiButton.setVisibility(View.VISIBLE);
            progressButton.setVisibility(View.GONE);
        } else {
            startDownload();
        }
    }

    /**
     * Chooses an action from the game's APK and download status. Every branch that starts or
     * continues a download registers the DataControl listener first, so a status change raised
     * during the start already reaches this activity.
     */
    private void startDownload() {
        // A nonzero APK status takes priority over the download status: all buttons are hidden and
        // the activity moves on to the next game.
        if (game.mDataStatus.getAPKStatus() != 0){
            playButton.setVisibility(View.GONE);
            noWifiButton.setVisibility(View.GONE);
            progressButton.setVisibility(View.INVISIBLE);
            stopDownloadListening();
        } else if (game.mDataStatus.getDownloadStatus() == 7){
            playButton.setVisibility(View.VISIBLE);
            progressButton.setVisibility(View.GONE);
            noWifiButton.setVisibility(View.GONE);

        } else if (game.mDataStatus.getDownloadStatus() == 0) {
            // For status 0, a nonzero return from startDownload is shown as a toast, and the
            // button is refreshed either way.
            DataControl.getInstance().addListener(this, game.mDataStatus);
            if (DownloadSettings.getInstance().startDownload(game) != 0) {
                ToastBuilder.create(MagicBoxActivity.this).setStyle(1)
                        .setText("数据缺失,下载失败").setDuration(1500).show();
            }
            updateProgressButton();

        } else if (game.mDataStatus.getDownloadStatus() == 5) {
            // For status 5, the old task is cancelled before a fresh start instead of being
            // resumed.
            DataControl.getInstance().addListener(this, game.mDataStatus);
            DownloadManager.getInstance().cancelGame(game);
            if (DownloadSettings.getInstance().startDownload(game) != 0) {
                ToastBuilder.create(MagicBoxActivity.this).setStyle(1)
                        .setText("数据缺失,下载失败").setDuration(1500).show();
            }
            updateProgressButton();
        } else if (game.mDataStatus.getDownloadStatus() == 2) {
            // Status 2 is resumed without refreshing the button; the next status change refreshes
            // it through dataHandler.
            DataControl.getInstance().addListener(this, game.mDataStatus);
            DownloadManager.getInstance().resumeGame(game);
        } else {
            // Any other status only shows the current percentage and listens for further changes.
            updateProgressButton();
            DataControl.getInstance().addListener(this, game.mDataStatus);
        }
    }


    /**
     * Runs when the settings popup closes. With auto-download on it rechecks the network and, if
     * the game is already at status 7, notifies DownloadSettings; with it off it stops
     * auto-download and only refreshes the button.
     */
    private void resumeDownload() {
        if (game != null) {
            if (DownloadSettings.isAutoDownloadEnabled()) {
                checkNetworkAndLoad();
                if (game.mDataStatus.getDownloadStatus() == 7) {
                    DownloadSettings.getInstance().notifyReadyToPlay();
                }
            } else {
                DownloadSettings.getInstance().stopAutoDownload();
                updateProgressButton();
            }
        }
    }

    /**
     * Stops status callbacks for the current game and asks for a replacement, whose result comes
     * back through onResultWithData.
     */
    private void stopDownloadListening() {
        DataControl.getInstance().removeListener(this);
        GameDataManager.getInstance().requestNextGame(game);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats dataHandler's APK status 4 check, so a status reached while the activity was
        // paused is acted on when it returns.
        if (game != null && game.mDataStatus.getAPKStatus() == 4) {
            playButton.setVisibility(View.GONE);
            noWifiButton.setVisibility(View.GONE);
            progressButton.setVisibility(View.INVISIBLE);
            stopDownloadListening();
        }
    }

    @Override
    protected void onDestroy() {
        // Both singletons hold this activity as a listener, so it is removed before destruction to
        // stop callbacks reaching a dead activity.
        GameDataManager.getInstance().removeListener(this);
        DataControl.getInstance().removeListener(MagicBoxActivity.this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open share menu first, then an open settings popup, and leaves the page
        // only when neither is showing.
        if (shareMenu != null && shareMenu.isShowing()) {
            shareMenu.dismiss();
        }else if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResultWithData(int requestCode, Object result, Bundle bundle) {
        // A null game leaves the screen unchanged; a loaded one replaces game before setGameData
        // and the download logic read it.
        if (requestCode == 23) {
            Game loaded = (Game) result;
            if (loaded != null) {
                game = loaded;
                setGameData();
                if (DownloadSettings.isAutoDownloadEnabled()) {
                    checkNetworkAndLoad();
                } else {
                    updateProgressButton();
                }
            }
        } else if (requestCode == 24) {
            // A result with code 24 sends a new load request, whose game is expected back with
            // code 23.
            GameDataManager.getInstance().loadMagicGame();
        }
    }

    @Override
    public void onResult2(int requestCode, Bundle bundle) {

    }

    /**
     * Uses the thread that creates the activity, which is the main thread, so view updates
     * triggered from DataControl or PlayManager callbacks run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message contents are ignored; each message just makes the handler reread the
            // current game's status.
            if (game == null) {
                return;
            }
            // An installed game hides the buttons and returns, so the switch below cannot show
            // them again for the game being dropped.
            if (game.mDataStatus.getAPKStatus() == 4) {
                playButton.setVisibility(View.GONE);
                noWifiButton.setVisibility(View.GONE);
                progressButton.setVisibility(View.INVISIBLE);
                stopDownloadListening();
                return;
            }
            // Statuses 0, 1, 4 and 6 only refresh the progress text, 5 also shows a failure toast,
            // 7 shows the play button, and any other value changes nothing.
            switch (game.mDataStatus.getDownloadStatus()) {
            case 0:
                updateProgressButton();
                break;
            case 1:
            case 4:
            case 6:
                updateProgressButton();
                break;
            case 5:
                ToastBuilder.create(MagicBoxActivity.this).setStyle(1)
                        .setText("下载失败").setDuration(1500).show();
                updateProgressButton();
                break;
            case 7:
                playButton.setVisibility(View.VISIBLE);
                noWifiButton.setVisibility(View.GONE);
                progressButton.setVisibility(View.GONE);
                break;
            }
        }
    };

    /**
     * Shows the play button once the status is 7; otherwise shows the progress button with the
     * percentage, for example 42 giving "42%". Nothing changes when the game or its status is
     * null.
     */
    private void updateProgressButton() {
        if (game != null && game.mDataStatus != null) {
            if (game.mDataStatus.getDownloadStatus() == 7) {
                playButton.setVisibility(View.VISIBLE);
                progressButton.setVisibility(View.GONE);
                noWifiButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.GONE);
                noWifiButton.setVisibility(View.GONE);
                progressButton.setVisibility(View.VISIBLE);
                String text = String.format("%d",
                        game.mDataStatus.getDownloadPercent());
                progressButton.setText(text + "%");
            }
        }
    }

    @Override
    public void onPlayResult(int type, int result, String message) {
        // Only a result of 0 causes a recheck of the buttons through dataHandler; other results
        // are ignored.
        switch (result) {
            case 0:
                dataHandler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataStatusChanged(DataControl.DataStatus dataStatus) {
        // Each status change is turned into an empty message, so the work happens on dataHandler's
        // thread rather than the one DataControl calls back on.
        Message msg = Message.obtain();
        dataHandler.sendMessage(msg);

    }

    private ShareMenuPopup shareMenu;
    /**
     * Share target chosen in the menu, reset to -1 after every build result.
     */
    private int shareType = -1;
    /**
     * Tied to the main looper, so ShareImageBuilder callbacks are handled on the UI thread
     * whatever thread they arrive on.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            File file;
            switch (msg.what) {
                case 0: // fail
                    shareType = -1;
                    shareInProgress = false;
                    Toast.makeText(MagicBoxActivity.this, "分享图生成失败！", Toast.LENGTH_LONG).show();
                    break;
                case 1: // success
                    file = (File) msg.obj;
                    shareInProgress = false;
                    // Values 0 to 6 select the target and the variant flag; any other value sends
                    // nothing but still clears the in-progress state.
                    if (shareType == 0) {
                        ShareSender.shareImageToChat(MagicBoxActivity.this, file, game, false);
                    } else if (shareType == 1) {
                        ShareSender.shareImageToChat(MagicBoxActivity.this, file, game, true);
                    } else if (shareType == 2) {
                        ShareSender.shareImageToFeed(MagicBoxActivity.this, file, game);
                    } else if (shareType == 3) {
                        ShareSender.shareImageToSocial(MagicBoxActivity.this, file, game, false);
                    } else if (shareType == 4) {
                        ShareSender.shareImageToSocial(MagicBoxActivity.this, file, game, true);
                    } else if (shareType == 5) {
                        ShareSender.shareImageToMessage(MagicBoxActivity.this, file, game);
                    } else if (shareType == 6) {
                        ShareSender.shareImageToOthers(MagicBoxActivity.this, file, game);
                    }
                    shareType = -1;
                    break;
                default:
                    break;
            }
        }
    };

    private ShareMenuPopup.ShareMenuListener shareMenuListener = new ShareMenuPopup.ShareMenuListener() {
        @Override
        public void onItemSelected(int type, ShareMenuPopup popup) {
            // The type is stored even while an earlier build is still running, so that build's
            // result goes to the most recently picked target.
            shareType = type;
            popup.dismiss();

            // build reports whether a build started; only then does shareInProgress stay set until
            // a callback clears it.
            if (!shareInProgress) {
                boolean success = new ShareImageBuilder()
                        .build(game, new ShareImageBuilder.ShareImageCallback() {
                            @Override
                            public void onSuccess(File file) {
                                Message msg = resultHandler.obtainMessage(1, file);
                                resultHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure() {
                                resultHandler.sendEmptyMessage(0);
                            }
                        });
                // When the build cannot start, the toast is shown here, because no callback will
                // reach resultHandler.
                shareInProgress = success;
                if (!success) {
                    Toast.makeText(MagicBoxActivity.this, "分享图生成失败！", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
