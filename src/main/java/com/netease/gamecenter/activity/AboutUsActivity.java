/*
 * Shows a share screen with an app-bar back button, a share button and an image view that is
 * filled from a QR code URL fetched at startup. onCreate wires both buttons and then calls
 * loadQrCode, whose network request runs on an IO thread and delivers its result on the main
 * thread, tied to the activity lifecycle. Sharing builds fixed app content and always supplies the
 * app icon resource as the image file.
 */
package com.netease.gamecenter.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DetailedContent;
import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.ShareHelper;
import unnamed.ShareImages;
import unnamed.UpdateManager;

public class AboutUsActivity extends SecondaryBaseActivity {

    private View shareButton;
    private SimpleDraweeView aboutUsImageView;
    private String qrCodeUrl;

    @Override
    public String getScreenName() {
        return "share_yoplay";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The share drawable goes in the slot that this screen then reads back as appBarButton3,
        // and the back arrow comes back as appBarIcon, so both field reads must follow this call.
        initAppBar(R.id.activity_about_us_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "分享游品位", null, null, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_share, R.color.ColorIconSecondary), null);
        shareButton = appBarButton3;
        ImageView backButton = appBarIcon;

        aboutUsImageView = (SimpleDraweeView) this.findViewById(R.id.about_us_imageview);
        // SRC_ATOP draws the mask colour only over the image's own non-transparent pixels, tinting
        // whatever picture loads into this view.
        aboutUsImageView.setColorFilter(getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailedContent content = new DetailedContent(BaseContent.ContentType.CONTENT_TYPE_APP, 0,
                        "星河游品位  全是好游戏～", "和最有趣的人，一起玩最有趣的游戏。", "http://gamesite.example/");
                // The function receives the platform the user picks, but ignores it and returns
                // the same app icon file for every platform.
                ShareHelper.showShareDialog(AboutUsActivity.this, content, new Function<SharePlatform, SingleSource<File>>() {
                    @Override
                    public SingleSource<File> apply(SharePlatform sharePlatform) throws Exception {
                        return ShareImages.createSingleFromResource(R.drawable.appicon);
                    }
                });
            }
        });

        // Runs after both listeners are set, so the buttons work while the image is still loading.
        loadQrCode();
    }

    private void loadQrCode() {
        // The current versionCode is sent with the request, and bindToLifecycle drops the
        // subscription when the activity's lifecycle ends, so a late reply never touches a dead
        // view.
        ApiService.getInstance().api.getLatestRelease(UpdateManager.getInstance().versionCode)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(this.<Response>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response response) {
                        // The field is overwritten on every reply, even with null or empty, but
                        // the image is only loaded for a non-empty value, so an empty reply leaves
                        // the view as it was.
                        qrCodeUrl = (String) response.getAdditionalProperties("qr_code");
                        if (!TextUtils.isEmpty(qrCodeUrl)) {
                            FrescoImageLoader.loadImage(aboutUsImageView, qrCodeUrl);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) {
                    }
                });

    }
}
