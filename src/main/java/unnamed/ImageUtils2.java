package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.netease.ypw.android.business.error.ImagePreviewException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Maybe;

public class ImageUtils2 {

    /** Size and type of the image at uri, read without decoding it; zeros when it can't be read. */
    public static BitmapFactory.Options getBitmapOptions(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Logger2.log("image bounds failed: " + e);
        }
        return options;
    }

    /** Copies the image at uri into the public pictures folder. */
    public static Maybe<File> copyToPictures(Context context, Uri uri) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Maybe.error(new ImagePreviewException(ImagePreviewException.EXTERNAL_STORAGE_UNMOUNT, null));
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yo");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return Maybe.error(new ImagePreviewException(ImagePreviewException.CREATE_IMAGE_FOLDER_FAILED, null));
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return Maybe.error(new ImagePreviewException(ImagePreviewException.SAVE_IMAGE_FAILED, e));
        }
        return Maybe.just(file);
    }
}
