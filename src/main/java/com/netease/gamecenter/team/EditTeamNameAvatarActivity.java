/*
 * Lets the user change a team's avatar, name and background, and hands the changed values back to
 * the caller when leaving with back. The avatar goes through a picker, a square crop into a temp
 * file in the external cache, an upload, and then a modifyTeamInfo call; avatarUrl changes only
 * once that call succeeds. The name comes back from EditTeamNameActivity and is only recorded and
 * shown here. The background URL comes back already uploaded from UploadImageActivity, is shown at
 * once, and is stored in bgUrl only after the server accepts it.
 */
package com.netease.gamecenter.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.UploadImageActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.team.bean.ResponseModifyTeam;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Request;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.ImageCropper;
import unnamed.ImageUtils;
import unnamed.MediaSelector;
import unnamed.NoOpErrorHandler;
import unnamed.NotificationPopup;

public class EditTeamNameAvatarActivity extends SecondaryBaseActivity {

    private int teamId;
    private MediaSelector mediaPicker;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private SimpleDraweeView bgView;
    /**
     * Snapshot of the values at creation; onBackPressed compares the current fields against these
     * to decide which extras to return.
     */
    private String originalName;
    private String originalAvatar;
    private String originalBg;
    /**
     * Current values: avatarUrl and bgUrl move only after a successful server reply, while
     * teamName follows whatever the name editor returns.
     */
    private String avatarUrl;
    private String teamName;
    private String bgUrl;

    /**
     * Reacts only to request code 103, the code uploadTempPhoto passes to the uploader; uploads
     * with any other code are ignored here.
     */
    private ImageCropper.UploadCallback uploadListener = new ImageCropper.UploadCallback() {
        @Override
        public void onUploadSuccess(int requestCode, final String url) {
            if (requestCode == 103) {
                Request request = new Request();
                request.addProperties("avatar", url);
                // The uploaded url is captured as final so the reply handler can store it only
                // after the server confirms the change.
                ApiService.getInstance().api.modifyTeamInfo(teamId, request)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(EditTeamNameAvatarActivity.this.<ResponseModifyTeam>bindToLifecycle())
                        .subscribe(new Action1<ResponseModifyTeam>() {
                            @Override
                            public void call(ResponseModifyTeam responseModifyTeam) {
                                handleAvatarResponse(responseModifyTeam);
                            }

                            public void handleAvatarResponse(ResponseModifyTeam data) {
                                // Closes the loading view opened in uploadTempPhoto; the error
                                // handler below closes it too, so the spinner ends on either
                                // outcome.
                                closeLoadingView();
                                // A retCode of 0 is treated as success; any other code shows the
                                // server's errorDesc and leaves avatarUrl as it was, so
                                // onBackPressed will not report it.
                                if (data.retCode == 0) {
                                    avatarUrl = url;
                                    avatarView.setImageURI(url);
                                } else {
                                    NotificationPopup.showNotification(EditTeamNameAvatarActivity.this, data.errorDesc);
                                }
                            }

                        }, new NoOpErrorHandler() {
                            @Override
                            public void onErrorFinished(int retCode) {
                                closeLoadingView();
                                NotificationPopup.showNotification(EditTeamNameAvatarActivity.this, "未知错误");
                            }
                        });
            }
        }

        @Override
        public void onUploadFailed(int requestCode, int errorCode) {
            if (requestCode == 103) {
                closeLoadingView();
                NotificationPopup.showNotification(EditTeamNameAvatarActivity.this, "上传图片失败");
            }
        }
    };

    @Override
    public String getScreenName() {
        return "group_info_edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; a missing "id" gives teamId 0, because
        // Bundle.getInt defaults to 0.
        Bundle bundle = getIntent().getExtras();
        teamId = bundle.getInt("id");
        avatarUrl = bundle.getString("avatar");
        teamName = bundle.getString("name");
        originalBg = bundle.getString("bg");
        super.onCreate(savedInstanceState);
        getZone().addProperties("group_id", teamId);
        // Originals are always taken from the launching intent, even after recreation, so the back
        // comparison is still against what the caller supplied.
        originalAvatar = avatarUrl;
        originalName = teamName;
        bgUrl = originalBg;
        // The temp photo is cleared only on a fresh start. After recreation, a crop may still be
        // writing to or holding that file, and the pending 101 result would find nothing to
        // upload. A recreation also takes back the values the server confirmed before it.
        if (savedInstanceState == null) {
            deleteTempPhoto();
        } else {
            avatarUrl = savedInstanceState.getString("avatar");
            teamName = savedInstanceState.getString("name");
            bgUrl = savedInstanceState.getString("bg");
        }

        setContentView(R.layout.activity_edit_team_name_avatar);

        initAppBar(
                R.id.appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "小组信息",
                null,
                null, null, null
        );
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final View layoutAvatar = findViewById(R.id.layout1);
        final View layoutName = findViewById(R.id.layout2);

        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);

        ImageUtils.setDefaultImage(avatarView);
        FrescoImageLoader.loadImage(avatarView, avatarUrl);
        nameView.setText(teamName);

        View layoutChangeBg = findViewById(R.id.layout_change_bg);
        bgView = (SimpleDraweeView) findViewById(R.id.bg_image);
        ImageUtils.setDefaultImage(bgView);
        showBackground(bgUrl);

        layoutAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each tap; it allows one item, and only the first result
                // is cropped, while a null or empty result does nothing.
                mediaPicker = new MediaSelector.Builder()
                        .setMode(20)
                        .setMaxCount(1)
                        .setHint("选择小组头像")
                        .setListener(new MediaSelector.MediaSelectListener() {
                            @Override
                            public void onSelected(List<MediaInfo> results) {
                                if (results != null && results.size() != 0) {
                                    MediaInfo mediaInfo = results.get(0);
                                    startCrop(Uri.parse(mediaInfo.uri));
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .build();
                mediaPicker.startLoading(EditTeamNameAvatarActivity.this);
            }
        });

        layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current name; the reply arrives under request code 102.
                Intent intent = new Intent(EditTeamNameAvatarActivity.this, EditTeamNameActivity.class);
                intent.putExtra("group_id", teamId);
                intent.putExtra("type", 1);
                intent.putExtra("name", teamName);
                startActivityForResult(intent, 102);
            }
        });

        layoutChangeBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background choosing, cropping and uploading are left to UploadImageActivity,
                // which returns the uploaded URL as "upload_image_url" under request code 105.
                Intent intent = new Intent(v.getContext(), UploadImageActivity.class);
                intent.putExtra("choose_pic_type", 2);
                intent.putExtra("enable_choose_pic", true);
                intent.putExtra("enable_take_photo", true);
                intent.putExtra("enable_crop", true);
                intent.putExtra("enable_upload", true);
                intent.putExtra("enable_popup", false);
                intent.putExtra("crop_x", 540);
                intent.putExtra("crop_y", 210);
                intent.putExtra("enable_popup", true);
                startActivityForResult(intent, 105);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current values so onCreate can restore them in place of the intent extras.
        outState.putString("avatar", avatarUrl);
        outState.putString("name", teamName);
        outState.putString("bg", bgUrl);
    }

    @Override
    public void onBackPressed() {
        // Example: if the avatar went from "a" to "b" and nothing else changed, only "avatar" is
        // put in the result; with no change at all no result is set, so the caller gets the
        // Activity default.
        boolean nameChanged = !originalName.equals(teamName);
        boolean avatarChanged = !originalAvatar.equals(avatarUrl);
        // A null bgUrl counts as unchanged, which keeps the equals call off a null value.
        boolean bgChanged = bgUrl != null && !bgUrl.equals(originalBg);

        if (nameChanged || avatarChanged || bgChanged) {
            Intent intent = new Intent();
            if (nameChanged) intent.putExtra("name", teamName);
            if (avatarChanged) intent.putExtra("avatar", avatarUrl);
            if (bgChanged) intent.putExtra("bg", bgUrl);
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // getData carries the URI of the picked image, which is then cropped like
                        // a picker result.
                        startCrop(data.getData());
                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    // The cropper writes into the temp file through the "output" extra, so this
                    // result carries no image data; the upload reads the file instead.
                    uploadTempPhoto();
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String newName = data.getStringExtra("name");
                        // The name is taken only when it is non-null and differs from the current
                        // one; no request is sent from here for the name.
                        if (newName != null && !teamName.equals(newName)) {
                            teamName = newName;
                            nameView.setText(teamName);
                        }
                    }
                }
                break;
            case 105:
                if (resultCode == RESULT_OK && data != null) {
                    String url = data.getStringExtra("upload_image_url");
                    if (!TextUtils.isEmpty(url)) {
                        // The new background is shown before the server answers; on a failed
                        // request the error handler reloads the last confirmed bgUrl.
                        showBackground(url);
                        updateBackground(url);
                    }
                }
                break;
        }
    }

    // Crops the picked image to a square and writes it to the temporary team photo file
    private void startCrop(Uri uri) {
        // Same path that getTempPhotoFile reads in uploadTempPhoto, so the upload picks up exactly
        // what the crop wrote.
        Uri outputUri = getTempPhotoUri();
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // The output is a 312 by 312 JPEG, matching the 1:1 aspect set above.
        cropIntent.putExtra("outputX", 312);
        cropIntent.putExtra("outputY", 312);
        cropIntent.putExtra("noFaceDetection", true);
        // With return-data false the cropped bitmap is not put into the result intent; it is only
        // saved to outputUri.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("output", outputUri);
        startActivityForResult(cropIntent, 101);
    }

    /**
     * getTempPhotoFile, getTempPhotoUri and deleteTempPhoto each build the same cache path and
     * file name, so all three must change together.
     */
    private File getTempPhotoFile() {
        File externalDir = AppContext.getInstance().getExternalCacheDir();
        return new File(externalDir, "team_photo.jpg");
    }

    private Uri getTempPhotoUri() {
        File externalDir = AppContext.getInstance().getExternalCacheDir();
        return Uri.fromFile(new File(externalDir, "team_photo.jpg"));
    }

    private void deleteTempPhoto() {
        File externalDir = AppContext.getInstance().getExternalCacheDir();
        File tempFile = new File(externalDir, "team_photo.jpg");
        // The exists check makes clearing a no-op on a first run, when no temp file has been
        // written yet.
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    private void uploadTempPhoto () {
        // The loading view is closed by either uploadListener callback, or by the else branch when
        // there is nothing to upload.
        showLoadingView(null);
        File tempFile = getTempPhotoFile();
        // The file can be missing if the crop wrote nothing; the user is then told to choose a
        // picture again.
        if (tempFile.exists()) {
            ImageCropper.getCropper().uploadFile(tempFile, uploadListener, this, 103);
        } else {
            closeLoadingView();
            NotificationPopup.showNotification(this, "图片文件不存在，请重新选择");
        }
    }

    /**
     * The parameter shadows the bgUrl field, so callers can show a URL that is not yet confirmed.
     */
    private void showBackground(String bgUrl) {
        FrescoImageLoader.loadImage(bgView, bgUrl);
    }

    private void updateBackground(final String url) {
        Request request = new Request();
        request.addProperties("background", url);
        ApiService.getInstance().api.modifyTeamInfo(teamId, request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseModifyTeam>bindToLifecycle())
                .subscribe(new Action1<ResponseModifyTeam>() {
                    @Override
                    public void call(ResponseModifyTeam responseModifyTeam) {
                        handleBgResponse(responseModifyTeam);
                    }

                    public void handleBgResponse(ResponseModifyTeam data) {
                        if (data.retCode == 0) {
                            // bgUrl changes only on retCode 0, so onBackPressed reports a
                            // background only after the server has accepted it.
                            bgUrl = url;
                        } else {
                            NotificationPopup.showNotification(EditTeamNameAvatarActivity.this, data.errorDesc);
                        }
                    }

                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int retCode) {
                        // Revert to the last confirmed background
                        showBackground(bgUrl);
                    }
                });
    }
}
