/*
 * Shows a tools screen with three buttons, each opening another activity: MagicBoxActivity, the
 * VPN screen or the Wi-Fi screen. Before opening the Wi-Fi screen, the share button resets the
 * share manager's user from the current account. When an account exists, it also starts a
 * background Fresco fetch that saves the avatar as a PNG under Config.imageDir. That fetch is not
 * awaited, so the Wi-Fi screen can open before the file is written.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import unnamed.Analytics;
import unnamed.ShareManager;
import unnamed.AccountManager;
import unnamed.Config;

public class ToolsActivity extends SecondaryBaseActivity {

    private View backButton;
    public String getPageName() {
        return  "Tools";
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackPage(getPageName());
        setContentView(R.layout.activity_tools);
        initAppBar(R.id.activity_tools_appbar, R.drawable.icon_goback_grey_72, "轻应用", -1, -1, -1, null);
        // The app bar icon doubles as the back control and simply forwards to onBackPressed.
        backButton = appBarIcon;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        magicBoxButton = findViewById(R.id.tools_magic_box_button);
        magicBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToolsActivity.this, MagicBoxActivity.class);
                startActivity(intent);
            }
        });

        vpnButton = findViewById(R.id.vpn);
        vpnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ToolsActivity.this, VpnActivity.class);
                startActivity(intent);
            }
        });

        shareApkButton = findViewById(R.id.tools_shareapk_button);
        shareApkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final User user = AccountManager.getCurrentUser();
                // Without a logged-in user no avatar is fetched, but the share manager is still
                // reset and the Wi-Fi screen still opens below.
                if (user != null) {
                    // save the user's avatar as a png named after the nickname
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                            Uri.parse(user.avatar))
                            .build();
                    DataSource<CloseableReference<CloseableImage>>
                            dataSource = imagePipeline.fetchDecodedImage(
                            imageRequest, null);
                    // The subscriber runs on the pipeline's background executor, so the file I/O
                    // stays off the main thread. The bitmap is only valid during onNewResultImpl,
                    // which is why it is compressed inside the callback.
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            try {
                                // Canonical parent of a plain name under Config.imageDir. A file is
                                // written only if the nickname-based file resolves to this same
                                // directory. For example, a nickname "../x" or one with a
                                // separator resolves elsewhere and is skipped.
                                File dir = new File(Config.imageDir + ".png").getCanonicalFile().getParentFile();
                                File file = new File(Config.imageDir + user.nickname + ".png");
                                File parent = file.getCanonicalFile().getParentFile();
                                if (dir == null || !dir.equals(parent)) {
                                    return;
                                }
                                // The stream opens only after the directory check passes.
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                                // The finally block closes the stream even when compress or flush
                                // throws.
                                try {
                                    // PNG is lossless, so the quality value of 100 has no effect
                                    // on the output.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                    bos.flush();
                                } finally {
                                    bos.close();
                                }
                            } catch (Exception ignore) {
                                ignore.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource dataSource) {

                        }
                    }, AppContext.getInstance().getImagePipelineConfig().getExecutorSupplier().forBackgroundTasks());
                }

                // Without a user, the share identity falls back to a fixed placeholder name.
                String nickName = user == null ? "未知用户" : user.nickname;
                // The fallback id is a fresh random int on every click and may be negative. Two
                // clicks while logged out therefore reset the share manager to two different ids.
                int userId = user == null ? new Random().nextInt() : user.id;
                ShareManager.getInstance().resetUser(userId, nickName);

                Intent intent = new Intent(ToolsActivity.this, WifiActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * These button fields are declared after onCreate but assigned inside it before any listener
     * can read them.
     */
    private View vpnButton;
    private View magicBoxButton;
    private View shareApkButton;
}
