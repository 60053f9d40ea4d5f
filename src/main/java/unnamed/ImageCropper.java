package unnamed;

import android.content.Context;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Uploads a (cropped) image file and reports the result, tagged with the caller's request code. */
public class ImageCropper {

    public interface UploadCallback {
        void onUploadSuccess(int requestCode, String url);

        void onUploadFailed(int requestCode, int errorCode);
    }

    private static final ImageCropper instance = new ImageCropper();

    public static ImageCropper getInstance() {
        return instance;
    }

    public static ImageCropper getCropper() {
        return instance;
    }

    /** Calls back on the main thread; errorCode is -1 as the upload reports no code. */
    public void upload(File file, final UploadCallback callback, Context context, final int requestCode) {
        Uploader.upload(context, file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Uploader.UploadProgress>() {
                    @Override
                    public void call(Uploader.UploadProgress progress) {
                        if (progress.finished) callback.onUploadSuccess(requestCode, progress.url);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onUploadFailed(requestCode, -1);
                    }
                });
    }

    public void uploadImage(File file, UploadCallback callback, Context context, int requestCode) {
        upload(file, callback, context, requestCode);
    }

    public void uploadFile(File file, UploadCallback callback, Context context, int requestCode) {
        upload(file, callback, context, requestCode);
    }
}
