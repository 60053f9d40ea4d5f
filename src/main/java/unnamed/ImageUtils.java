/*
 * Static helpers for images. They cover loading URLs or resources into Fresco drawee views,
 * applying and clearing colour filters, and launching a gallery picker. They also copy, download,
 * decode and save images, and capture or blur view contents into bitmaps. No state is shared
 * between the methods; each one stands alone.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.ImageFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("unused")
public class ImageUtils {

    public static boolean isGif(ImageFile imageFile) {
        // The MIME check ignores case and uses contains, so a value such as "IMAGE/GIF" matches. A
        // null file or an empty MIME string gives false.
        return imageFile != null && !TextUtils.isEmpty(imageFile.mime) && imageFile.mime.toLowerCase().contains("image/gif");
    }

  public static void setFallbackImage(SimpleDraweeView iv, Drawable drawable) {
    // The same drawable serves as both failure and placeholder image, and both are center-cropped.
    iv.getHierarchy().setFailureImage(drawable, ScalingUtils.ScaleType.CENTER_CROP);
    iv.getHierarchy().setPlaceholderImage(drawable, ScalingUtils.ScaleType.CENTER_CROP);
  }

  public static void setDefaultImage(SimpleDraweeView iv) {
    setFallbackImage(iv, DefaultDrawables.getInstance().getMissPicture1());
  }

  public static void setPlaceholder(SimpleDraweeView iv) {
    iv.getHierarchy().setPlaceholderImage(DefaultDrawables.getInstance().getMissPicture1(), ScalingUtils.ScaleType.CENTER_CROP);
  }

  public static void loadImage(SimpleDraweeView view, String url) {
    // Passing null for the size asks for no resizing.
    loadImageResized(view, url, null);
  }

  public static void loadImageResized(SimpleDraweeView view, String url, ResizeOptions size) {
    // A null or empty URL shows the user_no_login drawable instead of starting a network load.
    if (TextUtils.isEmpty(url)) {
      setResourceImage(view, R.drawable.user_no_login);
    } else {
      FrescoImageLoader.loadImage(view, url, null, true, size);
    }
  }

    public static void loadImageOrMissing(SimpleDraweeView view, String url) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL shows the icon_miss drawable.
            setResourceImage(view, R.drawable.icon_miss);
        } else {
            FrescoImageLoader.loadImage(view, url);
        }
    }

    public static void setResourceImage(SimpleDraweeView view, int resid) {
        // Builds a URI with Fresco's "res" scheme and the numeric resource id as its path, so the
        // drawee loads a bundled resource through the same pipeline as remote images.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resid))
                .build();
        view.setImageURI(uri);
    }

    public static void tintWithMask(ImageView image) {
        if (image != null) {
            // SRC_ATOP draws the mask colour only over the image's opaque pixels, so the
            // transparent areas stay transparent.
            image.setColorFilter(image.getContext().getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void tintWithColor(ImageView image, int color) {
        if (image != null) {
            // color must be a colour resource id; it is resolved through getColor before use, so a
            // raw ARGB value will not work here.
            image.setColorFilter(image.getContext().getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void clearTint(ImageView image) {
        if (image != null) {
            image.clearColorFilter();
        }
    }

    public static void tintBackground(View view) {
        // Views without a background are left untouched.
        if (view != null && view.getBackground() != null) {
            view.getBackground().setColorFilter(view.getContext().getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tries ACTION_PICK first. If starting it throws, for example because no activity handles it,
     * the method falls back to ACTION_GET_CONTENT. The result arrives in the activity's
     * onActivityResult under the given request code.
     */
    public static void pickImage(final Activity activity, final int request) {
        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, request);
            result = true;
        } catch (Exception e) {

        }

        if (!result) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the content behind the URI into the app-private "upload" directory as "thread_" +
     * tid. It returns the copy's absolute path, or "" when the URI is null, cannot be resolved to
     * a file, or the copy throws.
     */
    public static String saveUploadFile(Uri uri, String tid) {
        if (uri == null) {
            return "";
        }

        String path = AppContext.getInstance().getDir("upload", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "thread_" + tid;
        File source = FileUtils2.uriToFile(uri);
        if (source == null) {
            return "";
        }

        try {
            FileUtils.copyFile(source, new File(path));
            return path;
        } catch (Exception e) {
            LogManager.logInfo(e.toString());
        }
        return "";
    }

    /**
     * Asynchronous, and returns at once. Fresco fetches and decodes the image, and the bitmap is
     * written as PNG on Fresco's background executor. A failed fetch is silently ignored, and no
     * callback reports completion.
     */
    public static void saveRemoteImageAsPng(final String url, final File target) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                BufferedOutputStream out = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(target));
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
            }
        }, AppContext.getInstance().getImagePipelineConfig().getExecutorSupplier().forBackgroundTasks());

    }

    /**
     * Returns null when the stream cannot be opened, which raises FileNotFoundException, an
     * IOException, or when BitmapFactory cannot decode the data.
     */
    public static Bitmap decodeUri(Context context, Uri uri) {
        Bitmap result = null;

        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            result = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Unreadable files, the normal
     * orientation and mirrored or transposed orientations all give 0.
     */
    public static int readExifRotation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException ignored) {
        }

        if (exif == null) {
            return 0;
        }

        int rotate = 0;
        int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (tag) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                rotate = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                rotate = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                rotate = 270;
                break;
            }
        }
        return rotate;
    }

    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }

        // UNSPECIFIED specs let the view take whatever size it asks for, so detached views can be
        // measured and laid out at the origin before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        // The returned bitmap belongs to the view's drawing cache, so a later rebuild or
        // destruction of that cache can change or free it. It can also be null, for example when
        // the measured size is zero.
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    /**
     * Blocking HTTP download, so it must not run on the main thread. It returns null for a
     * malformed URL, an I/O failure or an undecodable body.
     */
    public static Bitmap downloadBitmap(String url) {
        URL realUrl = null;
        try {
            realUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (realUrl == null) {
            return null;
        }
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

    public static Bitmap captureWindow(Activity activity) {
        // 获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        if (bitmap == null) {
            return null;
        }

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Crops to the smaller of display size and cache size: a 1080x1920 display with a
        // 1080x1794 cache gives a 1080x1794 result.
        height = height > bitmap.getHeight() ? bitmap.getHeight() : height;
        width = width > bitmap.getWidth() ? bitmap.getWidth() : width;
        Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        // The cache is destroyed only after the crop has been taken from it, so these two steps
        // must stay in this order.
        view.destroyDrawingCache();
        return ret;
    }

    public static void blurBackground(Bitmap fromBitmap, View target) {
        // Works at 1/30 of screen size: a 1080x1920 screen gives a 36x64 bitmap.
        int width = (int) (ScreenUtils.screenWidth / 30f);
        int height = (int) (ScreenUtils.screenHeight / 30f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The translation uses the target's left and top within its parent, scaled by 1/30. A
        // target at top 300 shifts the source up by 10 px, so the area behind the target lands at
        // the bitmap's origin.
        canvas.translate(-target.getLeft() / 30f, -target.getTop() / 30f);
        canvas.scale(1 / 30f, 1 / 30f);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(fromBitmap, 0, 0, paint);
        // Blurs the small bitmap with radius 4. Stretching it back up to the target's size as its
        // background softens the image further.
        Bitmap res = StackBlur.stackBlur(bitmap, (int) 4f, true);
        target.setBackground(new BitmapDrawable(target.getResources(), res));
    }
}
