/*
 * A screen that runs a network diagnosis and shows its log. The app-bar text button calls
 * toggleDiagnose(), which starts a run when idle or cancels the current one; onCreate starts the
 * first run straight away. The listener appends each update to outputText and shows it, then on
 * finish shows the final log and resets the button and the running flag. onDestroy() cancels any
 * run still going.
 */
package com.netease.gamecenter.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.SecondaryBaseActivity;

import unnamed.CollectionUtils;
import unnamed.DeviceUtils;
import unnamed.LoginManager;
import unnamed.Logger2;
import unnamed.NavIcons;

public class NetInfoActivity extends SecondaryBaseActivity {
    private TextView outputView;
    /**
     * Collects the update logs of the current run; emptied at each start.
     */
    private String outputText = "";
    /**
     * True from a start until the run finishes or is cancelled; the button's meaning depends on
     * it.
     */
    private boolean running = false;
    private LDNetDiagnoService diagnoService;
    private LDNetDiagnoListener diagnoListener;

    @Override
    public String getPageName() {
        return "netinfo";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netinfo);
        initAppBar(R.id.activity_appbar, NavIcons.getTinted(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "网络信息", null, null, null, "开始测试");
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        outputView = (TextView) findViewById(R.id.output);

        diagnoListener = new LDNetDiagnoListener() {
            @Override
            public void OnNetDiagnoFinished(String log) {
                // Replaces the accumulated updates with the full log handed over on finish.
                outputView.setText(log);
                appBarTextBtn.setText("开始测试");
                running = false;
            }

            @Override
            public void OnNetDiagnoUpdated(String log) {
                outputText += log;
                Logger2.log("NetDiagno：" + log);
                outputView.setText(outputText);
            }
        };

        appBarTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDiagnose();
            }
        });

        // Runs after diagnoListener exists, because the service is built with it; running is false
        // here, so this starts a run.
        toggleDiagnose();
    }

    @Override
    public void onDestroy() {
        if (diagnoService != null) {
            diagnoService.cancel(true);
            diagnoService = null;
        }
        running = false;
        super.onDestroy();
    }

    // Starts a diagnosis when idle, otherwise cancels the running one
    private void toggleDiagnose() {
        if (!running) {
            outputText = "";
            // Passes the app code, name and version, the user's nickname with user id, and the
            // device name with device id, plus the shared listener.
            diagnoService = new LDNetDiagnoService(AppContext.getInstance(), Integer.toString(CollectionUtils.getAppCode()), CollectionUtils.getAppName(), CollectionUtils.getAppVersion(), LoginManager.getCurrentUser().nickname + "(" + LoginManager.getUserId() + ")", DeviceUtils.getDeviceName() + "(" + LoginManager.getDeviceId() + ")", "netdiag.example", null, null, null, null, diagnoListener);
            diagnoService.execute();
            appBarTextBtn.setText("测试中...");
            outputView.setText("开始获取网络信息");
        } else {
            appBarTextBtn.setText("开始测试");
            diagnoService.cancel(true);
            diagnoService = null;
        }
        // Flipped after either branch: false becomes true on start and true becomes false on
        // cancel.
        running = !running;
    }
}
