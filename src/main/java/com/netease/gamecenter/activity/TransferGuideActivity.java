/*
 * Shows a guide image for sharing the app. When it was opened with "reopen" set, tapping the image
 * just goes back. Otherwise the tap stores "needguide" = false in the "TransferGuide" preferences,
 * starts WifiActivity and finishes this screen.
 */
package com.netease.gamecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.DrawableUtils;
import unnamed.ImageUtils;

public class TransferGuideActivity extends SecondaryBaseActivity {
    ImageView guideImage;
    boolean reopen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace mode is set before the base onCreate runs.
        traceMode = TRACE_MODE_MANUAL;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tranfer_guide);

        reopen = getIntent().getBooleanExtra("reopen", false);
        String title = getResources().getString(R.string.share_app_title);

        initAppBar(R.id.activity_transfer_guide_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                title, null, null, null, null);

        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        guideImage = (ImageView) findViewById(R.id.guide);
        ImageUtils.tintWithMask(guideImage);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reopened guide only closes, and does not touch the stored flag.
                if (reopen) {
                    onBackPressed();
                } else {
                    markGuideShown();
                    Intent intent = new Intent(TransferGuideActivity.this, WifiActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void markGuideShown() {
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences("TransferGuide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("needguide", false);
        // commit writes synchronously, so the flag is saved before WifiActivity starts.
        editor.commit();
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
