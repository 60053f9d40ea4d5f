/*
 * Runs a screen where the user either joins a nearby hotspot found by scanning or creates one, and
 * then moves on to ShareActivity. ShareManager results arrive through the TransferListener
 * methods. Each one turns its result into a Message for handler, which checks the current state
 * before changing it, so a result that comes in the wrong state is dropped. Every state change is
 * followed by updateState, which sets the visibility, animations and title for that state. A
 * connect started in ClickListener also starts ConnectTask, and the screen only moves on once the
 * connect success message lets that task complete.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.CircleProgressBar;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.io.File;
import java.util.List;

import unnamed.AccountManager;
import unnamed.Config;
import unnamed.ShareManager;
import unnamed.DrawableUtils;
import unnamed.ImageUtils;
import unnamed.Logger2;
import unnamed.TraceManager;

/**
 * Registers itself with ShareManager in onCreate and unregisters in onDestroy. Its callbacks never
 * touch views directly; they only post to handler.
 */
public class WifiActivity extends SecondaryBaseActivity implements ShareManager.TransferListener {


    @Override
    public String getScreenName() { return "wifishare"; }

    /**
     * Screen states held in state. updateState has a branch for each one, and handler accepts a
     * result only in the states its cases list.
     */
    private static final int STATE_SEARCHING=1;
    private static final int STATE_SCAN_RESULT=2;
    private static final int STATE_CONNECTING=3;
    private static final int STATE_CONNECTION_FAILED=4;
    private static final int STATE_SEARCH_FAILED=5;
    private static final int STATE_CREATING=6;
    private static final int STATE_CREATE_FAILED=7;
    private static final int STATE_CREATION_SUCCESS=8;
    private static final int STATE_CONNECTION_SUCCESS=9;
    private static final int STATE_SEARCH_ERROR=10;

    /**
     * Message.what codes sent by the TransferListener methods and handled by handler.
     */
    private static final int MSG_SCAN_SUCCESS=1001;
    private static final int MSG_SCAN_ERROR=1002;
    private static final int MSG_CREATE_SUCCESS=1003;
    private static final int MSG_CREATE_ERROR=1004;
    private static final int MSG_CONNECT_SUCCESS=1005;
    private static final int MSG_CONNECT_ERROR=1006;
    private static final int MSG_NETWORK_ERROR=1009;

    /**
     * Current screen state. handler reads it to decide whether a result still applies, and
     * updateState reads it to draw the screen.
     */
    private int state;
    /**
     * Slot from 0 to 5 of the hotspot the user tapped. While connecting, updateState keeps only
     * this slot visible.
     */
    private int selectedIndex;
    /**
     * Latest list from MSG_SCAN_SUCCESS. Slot i of the six views shows entry i, and a tap on slot
     * i connects to that entry's SSID.
     */
    private List<ScanResult> scanResults;
    /**
     * Created during field setup with no looper argument, so it runs on the thread that builds the
     * activity, and all results are applied to state and views there.
     */
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_SUCCESS:
                    // A scan list is taken while searching or showing results, and it replaces the
                    // previous one. An empty list leaves the state as it was, so an empty first
                    // scan keeps the searching view.
                    if (state==STATE_SEARCHING || state==STATE_SCAN_RESULT || state==STATE_SEARCH_FAILED ) {
                        scanResults = (List) msg.obj;
                        if (scanResults.size() != 0)
                            state = STATE_SCAN_RESULT;
                        // Starts the next scan at once, so results keep refreshing. Once the state
                        // leaves these three, the next result is dropped and no new scan is
                        // started, which ends the loop.
                        hotspotManager.startScan();
                        updateState();
                    }
                    return;
                case MSG_SCAN_ERROR:
                    // Only a failure of the first search is shown. An error after results have
                    // appeared leaves them on screen, but it also stops the rescan loop.
                    if (state==STATE_SEARCHING) {
                        state = STATE_SEARCH_ERROR;
                        updateState();
                    }

                    return;
                case MSG_CREATE_SUCCESS:
                    // Creating the hotspot successfully replaces this screen with ShareActivity.
                    if (state==STATE_CREATING) {
                        state = STATE_CREATION_SUCCESS;
                        updateState();
                        Intent intent = new Intent(WifiActivity.this, ShareActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    return;
                case MSG_CREATE_ERROR:
                    if (state==STATE_CREATING) {
                        state = STATE_CREATE_FAILED;
                        updateState();
                    }
                    return;
                case MSG_CONNECT_SUCCESS:
                    if (state==STATE_CONNECTING) {
                        state = STATE_CONNECTION_SUCCESS;
                        updateState();

                        // While ConnectTask runs, it is only told to finish: it climbs to 100, and
                        // its onConnectFinished opens ShareActivity. With no task, the screen
                        // moves on here.
                        if (connectTask != null) {
                            connectTask.finishRequested = true;
                        }
                        else {
                            Intent intent = new Intent(WifiActivity.this, ShareActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    return;
                case MSG_CONNECT_ERROR:
                    if (state==STATE_CONNECTING) {
                        state = STATE_CONNECTION_FAILED;
                        updateState();
                        // A cancelled AsyncTask does not call onPostExecute, so cancelling here
                        // keeps ShareActivity from opening after a failed connect.
                        if (connectTask != null) {
                            connectTask.cancel(true);
                            connectTask = null;
                        }
                    }
                    return;
                case MSG_NETWORK_ERROR:
                    // A network error while connecting or creating ends in the create failed view.
                    // In any other state it is ignored. A connect in progress has its task
                    // cancelled and cleared, as on a connect error.
                    if (state==STATE_CONNECTING) {
                        state = STATE_CREATE_FAILED;
                        updateState();
                        if (connectTask != null) {
                            connectTask.cancel(true);
                            connectTask = null;
                        }
                    }
                    if (state==STATE_CREATING) {
                        state = STATE_CREATE_FAILED;
                        updateState();
                    }
                    return;
            }
        }
    };
    /**
     * Set when a connect starts, and cleared on cancel or finish. Null means no progress animation
     * is running.
     */
    private ConnectTask connectTask = null;
    ImageView closeButton;
    TextView statusText;
    RelativeLayout searchLayout;
    RelativeLayout connectionLayout;
    View shareManagerButton;
    View transferGuideButton;
    Button createButton;
    RotateAnimation searchAnimation;
    ImageView searchImageView;
    ImageView searchBgImageView;
    SimpleDraweeView searchSelfImageView;
    /**
     * Six hotspot slots, indexed the same way in all three arrays and in scanResults.
     */
    ImageView[] apImageViews;
    TextView[] apNameViews;
    CircleProgressBar[] apProgressBars;
    ImageView joinBgImageView;
    ImageView joinApImageView;
    AnimationSet connectionAnimation;
    /**
     * Shared instance from ShareManager.getInstance. This activity adds itself as a listener in
     * onCreate and removes itself in onDestroy.
     */
    ShareManager hotspotManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_wifi);
        initAppBar(R.id.activity_wifi_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_close, R.color.ColorIconSecondary),
                "",
                null,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_creditdescription, R.color.ColorIconSecondary),
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_download, R.color.ColorIconPrimary),
                null);
        // initAppBar fills the base class app bar fields, so these must be read after it. The
        // fields are reused as the close button, the title and two action buttons.
        shareManagerButton = appBarButton3;
        closeButton = appBarIcon;
        statusText = appBarTitle;
        transferGuideButton = appBarButton2;

        searchLayout = (RelativeLayout) findViewById(R.id.activity_wifi_search_viewgroup);
        connectionLayout = (RelativeLayout) findViewById(R.id.activity_wifi_connection_viewgroup);
        // The casts require anim_wifisearch to be a rotate animation and anim_wificonnection an
        // animation set. Any other type throws ClassCastException.
        searchAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_wifisearch);
        connectionAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.anim_wificonnection);

        createButton=(Button)findViewById(R.id.activity_wifi_create_button);
        createButton.setTypeface(AppContext.getInstance().defaultFont);
        searchImageView = (ImageView) searchLayout.findViewById(R.id.activity_wifi_search_imageview);
        ImageUtils.tintWithMask(searchImageView);
        searchBgImageView = (ImageView) searchLayout.findViewById(R.id.activity_wifi_search_bg_imageview);
        ImageUtils.tintWithMask(searchBgImageView);
        searchSelfImageView = (SimpleDraweeView) searchLayout.findViewById(R.id.activity_wifi_search_self_imageview);
        ImageUtils.tintWithMask(searchSelfImageView);
        // Each of the six candidate layouts holds an image, a name and a progress view under the
        // same ids, so each view is found through its parent.
        ImageView ap1 = (ImageView) searchLayout.findViewById(R.id.ap_candidate1).findViewById(R.id.ap_img);
        ImageView ap2 = (ImageView) searchLayout.findViewById(R.id.ap_candidate2).findViewById(R.id.ap_img);
        ImageView ap3 = (ImageView) searchLayout.findViewById(R.id.ap_candidate3).findViewById(R.id.ap_img);
        ImageView ap4 = (ImageView) searchLayout.findViewById(R.id.ap_candidate4).findViewById(R.id.ap_img);
        ImageView ap5 = (ImageView) searchLayout.findViewById(R.id.ap_candidate5).findViewById(R.id.ap_img);
        ImageView ap6 = (ImageView) searchLayout.findViewById(R.id.ap_candidate6).findViewById(R.id.ap_img);
        ImageUtils.tintWithMask(ap1);
        ImageUtils.tintWithMask(ap2);
        ImageUtils.tintWithMask(ap3);
        ImageUtils.tintWithMask(ap4);
        ImageUtils.tintWithMask(ap5);
        ImageUtils.tintWithMask(ap6);
        apImageViews=new ImageView[]{ap1, ap2, ap3, ap4, ap5, ap6};
        apNameViews=new TextView[]{
                (TextView)searchLayout.findViewById(R.id.ap_candidate1).findViewById(R.id.ap_name),
                (TextView)searchLayout.findViewById(R.id.ap_candidate2).findViewById(R.id.ap_name),
                (TextView)searchLayout.findViewById(R.id.ap_candidate3).findViewById(R.id.ap_name),
                (TextView)searchLayout.findViewById(R.id.ap_candidate4).findViewById(R.id.ap_name),
                (TextView)searchLayout.findViewById(R.id.ap_candidate5).findViewById(R.id.ap_name),
                (TextView)searchLayout.findViewById(R.id.ap_candidate6).findViewById(R.id.ap_name)
        };
        apProgressBars=new CircleProgressBar[]{
                (CircleProgressBar)searchLayout.findViewById(R.id.ap_candidate1).findViewById(R.id.ap_progress),
                (CircleProgressBar)searchLayout.findViewById(R.id.ap_candidate2).findViewById(R.id.ap_progress),
                (CircleProgressBar)searchLayout.findViewById(R.id.ap_candidate3).findViewById(R.id.ap_progress),
                (CircleProgressBar)searchLayout.findViewById(R.id.ap_candidate4).findViewById(R.id.ap_progress),
                (CircleProgressBar)searchLayout.findViewById(R.id.ap_candidate5).findViewById(R.id.ap_progress),
                (CircleProgressBar)searchLayout.findViewById(R.id.ap_candidate6).findViewById(R.id.ap_progress)
        };
        joinApImageView = (ImageView) connectionLayout.findViewById(R.id.activity_wifi_join_ap_imageview);
        ImageUtils.tintWithMask(joinApImageView);
        joinBgImageView = (ImageView) connectionLayout.findViewById(R.id.activity_wifi_join_bg_imageview);
        ImageUtils.tintWithMask(joinBgImageView);

        // The user's picture is shown only when logged in and a file named after the nickname
        // exists under Config.imageDir. Otherwise the layout's own image stays.
        if (AccountManager.isLoggedIn()) {
            File img = new File(Config.imageDir + AccountManager.getCurrentUser().nickname + ".png");
            if (img.exists()) {
                joinApImageView.setImageURI(Uri.fromFile(img));
                searchSelfImageView.setImageURI(Uri.fromFile(img));
            }
        }
        createButton.setOnClickListener(new ClickListener());
        // The bound of 6 matches the sizes of the slot arrays.
        for (int i=0; i<6; i++)
            apImageViews[i].setOnClickListener(new ClickListener());

        closeButton.setOnClickListener(new ClickListener());
        shareManagerButton.setOnClickListener(new ClickListener());
        transferGuideButton.setOnClickListener(new ClickListener());
        hotspotManager = ShareManager.getInstance();
        hotspotManager.addListener(this);
        // A return of 0 from startScan counts as success. The list itself arrives later through
        // onScanResult.
        if (hotspotManager.startScan()==0) {
            state = STATE_SEARCHING;
        }
        else state = STATE_SEARCH_ERROR;
        updateState();
    }

    @Override
    protected void onDestroy() {
        Logger2.info("WifiActivity", "onDestroy");
        // The task is cancelled so that its onPostExecute cannot open ShareActivity after this
        // screen is gone. Removing the listener stops further callbacks from reaching this
        // activity.
        if (connectTask != null) {
            connectTask.cancel(true);
            connectTask = null;
        }
        hotspotManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Logger2.info("WifiActivity", "onStop");
        super.onStop();
    }

    /**
     * Redraws the screen for the current state only and changes no state, so callers set state
     * first.
     */
    private void updateState() {
        switch (state) {
            case STATE_SEARCHING:
                searchLayout.setVisibility(View.VISIBLE);
                connectionLayout.setVisibility(View.GONE);
                for (int i=0; i<6; i++)
                {
                    apProgressBars[i].setVisibility(View.GONE);
                    apNameViews[i].setVisibility(View.GONE);
                    apImageViews[i].setVisibility(View.GONE);
                }
                statusText.setText("正在搜索周边热点");

                searchImageView.setVisibility(View.VISIBLE);
                searchBgImageView.setVisibility(View.VISIBLE);
                // Starts the rotation only when none is attached, so a repeated searching update
                // does not restart it.
                if (searchImageView.getAnimation()==null)
                    searchImageView.startAnimation(searchAnimation);
                break;
            case STATE_SCAN_RESULT:
                searchLayout.setVisibility(View.VISIBLE);
                connectionLayout.setVisibility(View.GONE);
                // Shows one slot per result, up to six, and ignores results past the sixth. The
                // progress bars are INVISIBLE, so they keep their space. For example, with two
                // results slots 0 and 1 show names, and slots 2 to 5 are GONE.
                for (int i=0; i<6; i++)
                {
                    apProgressBars[i].setVisibility(View.INVISIBLE);
                    if (i<scanResults.size()) {
                        apNameViews[i].setVisibility(View.VISIBLE);
                        apImageViews[i].setVisibility(View.VISIBLE);
                        // The shown name is the SSID without its first six characters.
                        apNameViews[i].setText(scanResults.get(i).SSID.substring(6));
                        Logger2.info("WifiActivity", "state_scan_available " + scanResults.get(i).SSID.substring(6));
                    }
                    else {
                        apNameViews[i].setVisibility(View.GONE);
                        apImageViews[i].setVisibility(View.GONE);
                    }
                }
                statusText.setText("选择加入身边的热点");
                searchBgImageView.setVisibility(View.VISIBLE);
                break;
            case STATE_CONNECTING:
                searchLayout.setVisibility(View.VISIBLE);
                connectionLayout.setVisibility(View.GONE);
                statusText.setText("连接中");
                searchImageView.clearAnimation();
                // Only the chosen slot stays visible, along with its progress bar. The others
                // become INVISIBLE, not GONE, so the layout keeps its spacing.
                for (int i=0; i<6; i++) {
                    if (selectedIndex == i) {
                        apImageViews[i].setVisibility(View.VISIBLE);
                        apProgressBars[i].setVisibility(View.VISIBLE);
                        apNameViews[i].setVisibility(View.VISIBLE);
                    }
                    else {
                        apImageViews[i].setVisibility(View.INVISIBLE);
                        apProgressBars[i].setVisibility(View.INVISIBLE);
                        apNameViews[i].setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case STATE_CONNECTION_FAILED:
                searchLayout.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.VISIBLE);
                statusText.setText("连接失败");
                searchImageView.clearAnimation();
                joinBgImageView.setVisibility(View.GONE);
                joinBgImageView.clearAnimation();
                break;
            case STATE_CREATING:
                searchLayout.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.VISIBLE);
                statusText.setText("创建热点中");
                searchImageView.clearAnimation();
                joinBgImageView.setVisibility(View.VISIBLE);
                // Starts the connection animation only when none is attached, as in the searching
                // branch.
                if (joinBgImageView.getAnimation()==null)
                    joinBgImageView.startAnimation(connectionAnimation);
                break;
            case STATE_CREATE_FAILED:
                searchLayout.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.VISIBLE);
                statusText.setText("创建热点失败");
                searchImageView.clearAnimation();
                joinBgImageView.setVisibility(View.GONE);
                joinBgImageView.clearAnimation();
                break;
            case STATE_SEARCH_ERROR:
                searchLayout.setVisibility(View.VISIBLE);
                connectionLayout.setVisibility(View.GONE);
                for (int i=0; i<6; i++)
                {
                    apProgressBars[i].setVisibility(View.GONE);
                    apNameViews[i].setVisibility(View.GONE);
                    apImageViews[i].setVisibility(View.GONE);
                }
                statusText.setText("搜索失败");
                searchImageView.setVisibility(View.GONE);
                searchBgImageView.setVisibility(View.GONE);
                searchImageView.clearAnimation();
                break;
            // Both success states only stop animations and set the title. The views are left as
            // the previous state drew them.
            case STATE_CONNECTION_SUCCESS:
            case STATE_CREATION_SUCCESS:
                searchImageView.clearAnimation();
                joinBgImageView.clearAnimation();
                statusText.setText("成功");
                break;
            case STATE_SEARCH_FAILED:
                searchLayout.setVisibility(View.VISIBLE);
                connectionLayout.setVisibility(View.GONE);
                for (int i=0; i<6; i++)
                {
                    apNameViews[i].setVisibility(View.GONE);
                    apImageViews[i].setVisibility(View.GONE);
                    apProgressBars[i].setVisibility(View.GONE);
                }
                statusText.setText("没有找到可连接的人");
                searchImageView.setVisibility(View.GONE);
                searchBgImageView.setVisibility(View.GONE);
                searchImageView.clearAnimation();
                break;
        }
    }

    /**
     * One listener class serves every clickable view by comparing the view with the stored fields.
     * Any view that matches none of them is looked up among the hotspot slots.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == createButton) {
                // A return of 0 from startAp moves the screen to creating. The outcome comes later
                // through onApStarted, as MSG_CREATE_SUCCESS or MSG_CREATE_ERROR.
                int result = hotspotManager.startAp(19);
                if (result == 0) {
                    state = STATE_CREATING;
                }
                else {
                    state = STATE_CREATE_FAILED;
                }
                updateState();
            } else if (view == shareManagerButton) {
                Intent intent = new Intent(WifiActivity.this, ShareManagerActivity.class);
                startActivity(intent);
            }
            else if (view == transferGuideButton) {
                Intent intent = new Intent(WifiActivity.this, TransferGuideActivity.class);
                intent.putExtra("reopen", true);
                startActivity(intent);
            }
            else if (view == closeButton) {
                finish();
                // finish is called first. The trace call then reports the back step for this
                // activity.
                TraceManager.getInstance().onActivityBack(WifiActivity.this);
            }
            else {
                for (int i = 0; i < 6; i++) {
                    if (apImageViews[i] == view) {
                        // The index of the tapped image picks the matching entry of scanResults.
                        int result = hotspotManager.connect(scanResults.get(i).SSID);
                        if (result == 0) {
                            state = STATE_CONNECTING;
                            selectedIndex = i;
                            // The task animates the tapped slot's progress bar with a 50 ms step.
                            // The connect result arrives through onConnected.
                            connectTask = new ConnectTask(apProgressBars[i]);
                            connectTask.execute(50);
                        } else
                            state = STATE_CONNECTION_FAILED;
                        updateState();

                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs the connect progress animation on a background thread. It only finishes once
     * finishRequested is set, so the matching connect success is what lets it complete; a cancel
     * ends it early.
     */
    class ConnectTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Set by handler on connect success. Until then, runProgress holds at 90.
         */
        public boolean finishRequested = false;
        private CircleProgressBar progressBar;
        @Override
        protected Integer doInBackground(Integer... params) {
            return runProgress(params);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
        @Override
        protected void onPostExecute(Integer result) {
            onConnectFinished(result);
        }
        public ConnectTask(CircleProgressBar bar) {
            progressBar = bar;
        }

        // Progress slows down as it grows and holds at 90 until finishRequested is set, or until
        // the task is cancelled.
        protected Integer runProgress(Integer... values) {
            // Each 50 ms step adds 4 below 50, 3 below 70 and 2 below 90. It goes 0 to 52 in 13
            // steps, 52 to 70 in 6, and 70 to 90 in 10, which is about 1.45 s. After
            // finishRequested is set it goes 90, 92 … 100, 102 and leaves the loop.
            int progress = 0;
            while (progress <= 100 && !isCancelled()) {
                try {
                    // cancel(true) interrupts the sleep. The exception is caught here, and the
                    // loop condition then sees isCancelled and stops.
                    Thread.sleep(values[0].intValue());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Publishes before adding the step, so the bar receives exactly 0 through 100, and
                // 100 is the last value it gets.
                publishProgress(progress);
                if (progress < 50) {
                    progress += 4;
                }
                else if (progress < 70) {
                    progress += 3;
                }
                else if (progress < 90) {
                    progress += 2;
                }
                else {
                    if (finishRequested)
                        progress += 2;
                    else
                        progress = 90;
                }
            }
            return 0;
        }
        protected void updateProgress(Integer... values) {
            progressBar.setProgress(values[0]);
        }
        /**
         * Runs on the main thread only when runProgress ends without a cancel. It clears
         * connectTask and replaces this screen with ShareActivity.
         */
        protected void onConnectFinished(Integer result) {
            cancel(true);
            connectTask = null;
            Intent intent = new Intent(WifiActivity.this, ShareActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onScanResult(int result, Object obj) {
        // Each callback only builds a Message. All state changes happen in handler, on its thread.
        Message msg = Message.obtain();
        if (result == 0) {
            msg.what = MSG_SCAN_SUCCESS;
            msg.obj = obj;
        } else {
            msg.what = MSG_SCAN_ERROR;
            msg.arg1 = result;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onConnected(int result, Object obj) {
        Message msg = Message.obtain();
        if (result == 0) {
            msg.what = MSG_CONNECT_SUCCESS;
        } else {
            msg.what = MSG_CONNECT_ERROR;
            msg.arg1 = result;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onApStarted(int result, Object obj) {
        Message msg = Message.obtain();
        if (result == 0) {
            msg.what = MSG_CREATE_SUCCESS;
        } else {
            msg.what = MSG_CREATE_ERROR;
            msg.arg1 = result;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onDisconnected(int result, Object someObjects) {
        Toast.makeText(WifiActivity.this, "网络异常,请重新创建或连接热点", Toast.LENGTH_SHORT);
        // handler applies MSG_NETWORK_ERROR only while connecting or creating.
        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
    }

    @Override
    public void onPendingAppsChanged(int recordId, Object progressChange) {

    }

    @Override
    public void onUsersChanged(int recordId, Object stateChange) {

    }
}
