/*
 * Adds a picture entry to the chat input actions: a click opens UploadImageActivity for gallery
 * picking of up to 9 images, and the returned URI strings become files, each sent as an image
 * message through the container callback. onActivityResult reads the "output_image_uris" extra
 * that this picker returns.
 */
package com.netease.gamecenter.im.actions;

import android.content.Intent;
import android.net.Uri;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.UploadImageActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;

import unnamed.DrawableUtils;
import unnamed.FileUtil;

public class ImageAction extends BaseAction {
    public ImageAction() {
        super(DrawableUtils.getTintedDrawableById(R.drawable.icon_90_picture, R.color.ColorIconSecondary), "图片");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> imageUris = data.getStringArrayListExtra("output_image_uris");
        if (imageUris != null) {
            // Without a scheduler the chain runs synchronously, so every image is sent before
            // subscribe returns. URIs that FileUtil.uriToFile maps to null are dropped, because
            // Maybe.fromCallable completes empty on null and the filter also skips them.
            Observable.fromIterable(imageUris)
                    .map(s -> Uri.parse(s))
                    .flatMapMaybe(uri -> Maybe.fromCallable(() -> FileUtil.uriToFile(uri)))
                    .filter(file -> file != null)
                    .subscribe(imageFile -> sendImage(imageFile))
                    .dispose();
        }
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), UploadImageActivity.class);
        // Camera, crop, upload and popup are switched off, so the picker only hands back local
        // selections.
        intent.putExtra("enable_take_photo", false);
        intent.putExtra("enable_choose_pic", true);
        intent.putExtra("enable_crop", false);
        intent.putExtra("enable_upload", false);
        intent.putExtra("enable_popup", false);
        intent.putExtra("max_count_of_selectable_img", 9);
        getContainer().activity.startActivityForResult(intent, makeRequestCode(1));
    }

    private void sendImage(File file) {
        IMMessage imMessage = MessageBuilder.createImageMessage(getContainer().sessionId,
                getSessionType(),
                file);
        getContainer().callback.canHandle(imMessage);
    }
}
