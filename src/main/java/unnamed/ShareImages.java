/*
 * Produces JPEG files for sharing and draws game posters. Each public create* method returns a
 * lazy RxJava Single that, when subscribed, gets a bitmap (from a resource, a URL fetched through
 * Fresco, a caller bitmap, or a poster drawn from a game's icon and first screenshot). It writes
 * that bitmap with saveBitmapToFile and emits the file from getShareCacheFile. All of them share
 * that one file, so a later result overwrites an earlier one. The last two helpers scale a decoded
 * image file and encode a bitmap to JPEG bytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.BiFunction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 生成分享图片
 */

public class ShareImages {

    /**
     * 保存bitmap为file
     */
    private static void saveBitmapToFile(Bitmap bitmap, File file) {
        // 如果存在alpha通道，透明像素转换为JPG后会变成黑色，因此先替换为白色并去掉半透明
        if (bitmap.hasAlpha()) {
            // Works on a mutable ARGB_8888 copy so the pixels can be rewritten while the caller's
            // bitmap is left unchanged.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                int color = pixels[i];
                // Only exact 0x00000000 counts as transparent here; any other pixel with alpha
                // below 255 keeps its RGB and gets full alpha, e.g. 0x80FF0000 becomes 0xFFFF0000.
                if (color == Color.TRANSPARENT) {
                    pixels[i] = Color.WHITE;
                } else if (Color.alpha(color) != 255) {
                    pixels[i] |= 0xff000000;
                }
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes JPEG at quality 90. A failure to open the file is rethrown as an unchecked
            // exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is flushed and closed in finally even if compress throws; a close failure
            // is only printed, not rethrown.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Draws a 720x1280 portrait poster in layers: the screenshot cropped to fill the canvas, the
     * mask drawable over the bottom strip, then the icon, QR drawable, ellipsized game name,
     * optional tag line and app slogan, each text right-aligned against the icon. Later layers
     * paint over earlier ones, so the order matters. The RGB_565 canvas has no alpha, so
     * saveBitmapToFile skips its pixel pass for these posters.
     */
    private static Bitmap composePortraitPoster(final Bitmap iconBitmap, final Bitmap screenBitmap, final String gameName, final String tags) {

        // 竖版海报
        final int w = 720, h = 1280;
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();

        canvas.drawColor(Color.WHITE);

        // The larger scale makes the screenshot cover the canvas; the source region is canvas size
        // divided by scale, centred horizontally and anchored at the top. Example: a 1000x1000
        // screen gives scale max(0.72, 1.28) = 1.28, a region of 562.5x1000 and left
        // (1000-562.5)/2 = 218, so columns 218..780 fill the canvas.
        final float scale = Math.max(w / (float) screenBitmap.getWidth(), h / (float) screenBitmap.getHeight());
        final float screenWidth = w / scale, screenHeight = h / scale;
        final int screenLeft = (int) ((screenBitmap.getWidth() - screenWidth) / 2.0f);
        final Rect screenRect = new Rect(
                screenLeft, 0,
                (int) (screenLeft + screenWidth), (int) (screenHeight + 0));

        // The destination is x 0..720 (centre plus or minus 360) over the full height.
        canvas.drawBitmap(screenBitmap, screenRect,
                new Rect(canvas.getWidth() / 2 - 360, 0, canvas.getWidth() / 2 + 360, canvas.getHeight()), paint);

        // Layout positions and sizes in canvas pixels; the icon, QR and text placements below are
        // derived from them.
        final float bottomHeight = 280.014f,
                iconWidth = 120.006004f,
                iconLeft = 575.9928f,
                iconTop = 1119.9921f,
                qrSize = 184.0092f,
                qrLeft = 24.0012f,
                qrBottom = 224.0112f,
                titleLeft = 16.000801f,
                titleSize = 42.0021f,
                tagSize = 24.0012f,
                tagBottom = 40.002f,
                tagSize2 = 20.001f;

        // 背景蒙版
        Bitmap blackBitmap = ((BitmapDrawable) AppContext.getInstance().getResources().getDrawable(R.drawable.mask_share)).getBitmap();
        // The mask bitmap is stretched over the bottom bottomHeight pixels (y 999..1280), beneath
        // everything drawn after it.
        canvas.drawBitmap(blackBitmap,
                new Rect(0, 0, blackBitmap.getWidth(), blackBitmap.getHeight()),
                new Rect(0, (int) (canvas.getHeight() - bottomHeight), canvas.getWidth(), canvas.getHeight()), paint);


        // icon
        final Matrix iconMatrix = new Matrix();
        float _scale = iconWidth / iconBitmap.getWidth();
        iconMatrix.reset();
        // The scale is applied before the translate so the offset stays in canvas pixels; one
        // factor for both axes keeps the icon's aspect, e.g. a 512-wide icon scales by about 0.234
        // to 120 px wide, with its height following.
        iconMatrix.postScale(_scale, _scale);
        iconMatrix.postTranslate(iconLeft, iconTop);
        canvas.drawBitmap(iconBitmap, iconMatrix, paint);

        // qr code
        BitmapDrawable qrBitmapDrawable = (BitmapDrawable) AppContext.getInstance().getResources().getDrawable(R.drawable.share_qrcode);
        // The bounds truncate to (24, 1055, 208, 1239), a 184-px square whose bottom sits at the
        // slogan baseline drawn later.
        qrBitmapDrawable.setBounds((int) qrLeft, (int) (canvas.getHeight() - qrBottom), (int) (qrLeft + qrSize), (int) (canvas.getHeight() - tagBottom));
        qrBitmapDrawable.draw(canvas);

        // game name
        TextPaint titlePaint = new TextPaint(paint);
        titlePaint.setColor(AppContext.getInstance().getResources().getColor(R.color.skin_color_5));
        titlePaint.setTypeface(AppContext.getInstance().defaultFont);
        titlePaint.setFakeBoldText(true);
        titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(titleSize);

        // The name is cut with an end ellipsis to fit 575.99 - 16 - 208 - 24, about 328 px, then
        // right-aligned so it ends titleLeft pixels left of the icon, with its baseline one
        // text-bounds height below iconTop.
        final String title = TextUtils.ellipsize(gameName, titlePaint,
                iconLeft - titleLeft - qrBitmapDrawable.getBounds().right - qrLeft, TextUtils.TruncateAt.END).toString();
        final Rect titleRect = new Rect();
        titlePaint.getTextBounds(title, 0, title.length(), titleRect);
        final float titleStartX = iconLeft - titleRect.width() - titleLeft,
                titleStartY = iconTop + titleRect.height();

        canvas.drawText(title, titleStartX, titleStartY, titlePaint);

        // game tags
        if (!TextUtils.isEmpty(tags)) {
            paint.setColor(AppContext.getInstance().getResources().getColor(R.color.skin_color_5));
            paint.setTypeface((AppContext.getInstance().defaultFont));
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(tagSize);
            final Rect tagRect = new Rect();
            paint.getTextBounds(tags, 0, tags.length(), tagRect);
            canvas.drawText(tags, iconLeft - tagRect.width() - titleLeft, titleStartY + titleLeft + tagRect.height(), paint);
        }

        // The shared paint is reconfigured here because it was already used for the bitmaps and
        // possibly the tags; the slogan baseline sits tagBottom above the canvas bottom.
        paint.setColor(AppContext.getInstance().getResources().getColor(R.color.skin_color_8));
        paint.setTypeface(AppContext.getInstance().defaultFont);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(tagSize2);
        final String appName = "游品位  每天为您推荐最有品位的游戏";
        final Rect appNameRect = new Rect();
        paint.getTextBounds(appName, 0, appName.length(), appNameRect);
        canvas.drawText(appName, iconLeft - appNameRect.width() - titleLeft, canvas.getHeight() - tagBottom, paint);

        return bitmap;
    }

    /**
     * Same layering as the portrait poster on a 1280x720 canvas. Differences: the screenshot crop
     * is centred on both axes and fills the whole canvas, the title width subtracts qrRight, and
     * the tags and slogan right-align qrRight (24 px) from the icon while the title keeps
     * titleLeft (16 px).
     */
    private static Bitmap composeLandscapePoster(final Bitmap iconBitmap, final Bitmap screenBitmap, final String gameName, final String tags) {

        // 横版海报
        final int w = 1280, h = 720;
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();

        canvas.drawColor(Color.WHITE);

        // Example: a 2000x1000 screen gives scale max(0.64, 0.72) = 0.72, a region of about
        // 1778x1000, left 111 and top 0, so both sides are trimmed equally.
        final float scale = Math.max(w / (float) screenBitmap.getWidth(), h / (float) screenBitmap.getHeight());
        final float screenWidth = w / scale, screenHeight = h / scale;
        final int screenLeft = (int) ((screenBitmap.getWidth() - screenWidth) / 2.0f);
        final int screenTop = (int) ((screenBitmap.getHeight() - screenHeight) / 2.0f);
        final Rect screenRect = new Rect(
                screenLeft,
                screenTop,
                (int) (screenLeft + screenWidth),
                (int) (screenHeight + screenTop));

        canvas.drawBitmap(screenBitmap, screenRect,
                new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);


        final float bottomHeight = 280.014f,
                iconWidth = 120.006004f,
                iconLeft = 1135.9928f,
                iconTop = 559.992f,
                qrSize = 184.0092f,
                qrLeft = 24.0012f,
                qrBottom = 224.0112f,
                qrRight = 24.0012f,
                titleLeft = 16.000801f,
                titleSize = 42.0021f,
                tagSize = 24.0012f,
                tagBottom = 40.002f,
                tagSize2 = 20.001f;


        // 背景蒙版
        Bitmap blackBitmap = ((BitmapDrawable) AppContext.getInstance().getResources().getDrawable(R.drawable.mask_share)).getBitmap();
        canvas.drawBitmap(blackBitmap,
                new Rect(0, 0, blackBitmap.getWidth(), blackBitmap.getHeight()),
                new Rect(0, (int) (canvas.getHeight() - bottomHeight), canvas.getWidth(), canvas.getHeight()), paint);


        // icon
        final Matrix iconMatrix = new Matrix();
        float _scale = iconWidth / iconBitmap.getWidth();
        iconMatrix.reset();
        iconMatrix.postScale(_scale, _scale);
        iconMatrix.postTranslate(iconLeft, iconTop);
        canvas.drawBitmap(iconBitmap, iconMatrix, paint);

        // qr code
        BitmapDrawable qrBitmapDrawable = (BitmapDrawable) AppContext.getInstance().getResources().getDrawable(R.drawable.share_qrcode);
        // On the 720-high canvas the bounds become (24, 495, 208, 679).
        qrBitmapDrawable.setBounds((int) qrLeft, (int) (canvas.getHeight() - qrBottom), (int) (qrLeft + qrSize), (int) (canvas.getHeight() - tagBottom));
        qrBitmapDrawable.draw(canvas);

        // game name
        TextPaint titlePaint = new TextPaint(paint);
        titlePaint.setColor(AppContext.getInstance().getResources().getColor(R.color.skin_color_5));
        titlePaint.setTypeface(AppContext.getInstance().defaultFont);
        titlePaint.setFakeBoldText(true);
        titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(titleSize);

        // The available title width is 1135.99 - 24 - 208 - 24, about 880 px.
        final String title = TextUtils.ellipsize(gameName, titlePaint,
                iconLeft - qrRight - qrBitmapDrawable.getBounds().right - qrLeft, TextUtils.TruncateAt.END).toString();
        final Rect titleRect = new Rect();
        titlePaint.getTextBounds(title, 0, title.length(), titleRect);
        final float titleStartX = iconLeft - titleRect.width() - titleLeft,
                titleStartY = iconTop + titleRect.height();

        canvas.drawText(title, titleStartX, titleStartY, titlePaint);

        // game tags
        if (!TextUtils.isEmpty(tags)) {
            paint.setColor(AppContext.getInstance().getResources().getColor(R.color.skin_color_5));
            paint.setTypeface((AppContext.getInstance().defaultFont));
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(tagSize);
            final Rect tagRect = new Rect();
            paint.getTextBounds(tags, 0, tags.length(), tagRect);
            canvas.drawText(tags, iconLeft - tagRect.width() - qrRight, titleStartY + titleLeft + tagRect.height(), paint);
        }

        paint.setColor(AppContext.getInstance().getResources().getColor(R.color.skin_color_8));
        paint.setTypeface(AppContext.getInstance().defaultFont);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(tagSize2);
        final String appName = "游品位  每天为您推荐最有品位的游戏";
        final Rect appNameRect = new Rect();
        paint.getTextBounds(appName, 0, appName.length(), appNameRect);
        canvas.drawText(appName, iconLeft - appNameRect.width() - qrRight, canvas.getHeight() - tagBottom, paint);
        return bitmap;
    }

    /**
     * Every create* method writes to this one fixed file in the external cache directory, so each
     * new share image replaces the previous one.
     */
    public static File getShareCacheFile() {
        return new File(AppContext.getInstance().getExternalCacheDir(), "share_cache.jpg");
    }

    /**
     * Nothing runs until subscription. It then runs on the subscribing thread unless the caller
     * adds a scheduler.
     */
    public static Single<File> createSingleFromResource(final int resourceId) {

        return Single.create(new SingleOnSubscribe<File>() {
            @Override
            public void subscribe(SingleEmitter<File> emitter) throws Exception {
                Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), resourceId);
                File cacheFile = getShareCacheFile();
                ShareImages.saveBitmapToFile(bitmap, cacheFile);
                // The decoded bitmap is owned only here, so it is recycled once written.
                bitmap.recycle();
                emitter.onSuccess(cacheFile);
            }
        });
    }

    /**
     * A null fetch result falls back to the share_icon resource. A pipeline failure, or a
     * RuntimeException while saving, becomes onError, and retry(1) resubscribes once, fetching the
     * image again, before the error reaches the subscriber.
     */
    public static Single<File> createSingleFromUrl(final String url) {

        return Single.create(new SingleOnSubscribe<File>() {
            @Override
            public void subscribe(final SingleEmitter<File> emitter) throws Exception {
                ShareImages.fetchBitmap(url, new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        File cacheFile = getShareCacheFile();

                        try {
                            if (bitmap != null) {
                                ShareImages.saveBitmapToFile(bitmap, cacheFile);
                            } else {

                                // Only this fallback bitmap is recycled; the fetched bitmap is not
                                // recycled here.
                                bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.share_icon);
                                ShareImages.saveBitmapToFile(bitmap, cacheFile);
                                bitmap.recycle();
                            }
                        } catch (RuntimeException e) {
                            emitter.onError(e);
                            // Returning here keeps onSuccess from following onError.
                            return;
                        }

                        emitter.onSuccess(cacheFile);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        emitter.onError(new RuntimeException("Retrieve image failed."));
                    }
                });
            }
        }).retry(1);
    }

    /**
     * Writes the caller's bitmap without recycling it. A null bitmap falls back to the share_icon
     * resource, whose decoded bitmap is recycled after saving.
     */
    public static Single<File> createSingleFromBitmap(final Bitmap bitmap) {

        return Single.create(new SingleOnSubscribe<File>() {
            @Override
            public void subscribe(SingleEmitter<File> emitter) throws Exception {
                File cacheFile = getShareCacheFile();

                if (bitmap != null) {
                    ShareImages.saveBitmapToFile(bitmap, cacheFile);
                } else {

                    Bitmap shareBitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.share_icon);
                    ShareImages.saveBitmapToFile(shareBitmap, cacheFile);
                    shareBitmap.recycle();
                }

                emitter.onSuccess(cacheFile);
            }
        });
    }

    /**
     * Joins the tag line up front, then fetches the icon and first screenshot through two Singles
     * and zips them. The poster layout is chosen from the screenshot's shape.
     */
    public static Single<File> createGameShareSingle(final Game game) {
        final String gameName = game.getName();
        final StringBuilder sb = new StringBuilder();

        final ArrayList<String> tags = game.GetTags();
        // Tags are joined with " | ", e.g. ["RPG", "Casual"] gives "RPG | Casual"; null or empty
        // tags give "", which makes the poster skip the tag line.
        if (tags != null && tags.size() > 0) {
            int size = tags.size();
            for (int i = 0; i < size; ++i) {
                sb.append(tags.get(i));
                if (i < size - 1) {
                    sb.append(" | ");
                }
            }
        }

        final String tagLine = sb.toString();


        Single<Bitmap> iconSingle = Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final SingleEmitter<Bitmap> emitter) throws Exception {
                // Both Singles check the same precondition: an icon URI and at least one
                // screenshot. A throw inside Single.create is delivered as onError, and retry(1)
                // repeats the check once before failing.
                if (game.GetIconURI() == null || game.mScreens == null || game.mScreens.size() == 0) {
                    throw new RuntimeException("Invalid game");
                }

                ShareImages.fetchBitmap(game.GetIconURI(), new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        // A null bitmap is treated the same as a pipeline failure.
                        if (bitmap != null) {
                            emitter.onSuccess(Bitmap.createBitmap(bitmap));
                        } else {
                            emitter.onError(new RuntimeException("Retrieve game icon failed."));
                        }
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        emitter.onError(new RuntimeException("Retrieve game icon failed."));
                    }
                });
            }
        }).retry(1);

        Single<Bitmap> screenSingle = Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final SingleEmitter<Bitmap> emitter) throws Exception {
                if (game.GetIconURI() == null || game.mScreens == null || game.mScreens.size() == 0) {
                    throw new RuntimeException("Invalid game");
                }

                // Only the first screenshot is used.
                ShareImages.fetchBitmap(game.mScreens.get(0).getUrl(), new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap != null) {
                            emitter.onSuccess(Bitmap.createBitmap(bitmap));
                        } else {
                            emitter.onError(new RuntimeException("Retrieve game screen failed."));
                        }
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        emitter.onError(new RuntimeException("Retrieve game screen failed."));
                    }
                });
            }
        }).retry(1);

        // zip emits only when both bitmaps have arrived; an error from either one, after its own
        // single retry, fails the whole result.
        return Single.zip(iconSingle, screenSingle, new BiFunction() {
            @Override
            public Object apply(Object o, Object o2) throws Exception {
                return composePoster((Bitmap) o, (Bitmap) o2);
            }

            public File composePoster(Bitmap iconBitmap, Bitmap screenBitmap) throws Exception {
                // Width greater than height picks landscape, so a square or taller screenshot gets
                // the portrait poster; e.g. 1920x1080 is landscape and 1080x1080 is portrait.
                Bitmap posterBitmap = screenBitmap.getWidth() > screenBitmap.getHeight() ?
                        ShareImages.composeLandscapePoster(iconBitmap, screenBitmap, gameName, tagLine) :
                        ShareImages.composePortraitPoster(iconBitmap, screenBitmap, gameName, tagLine);

                File cacheFile = getShareCacheFile();
                ShareImages.saveBitmapToFile(posterBitmap, cacheFile);

                return cacheFile;
            }

        });
    }

    /**
     * Requests a static decode and subscribes on the pipeline's background executor, so the
     * subscriber's callbacks, and the emitter calls made from them, run off the caller's thread.
     */
    private static void fetchBitmap(String url, BaseBitmapDataSubscriber subscriber) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageDecodeOptions options = ImageDecodeOptions.newBuilder()
                .setForceStaticImage(true)
                .setDecodePreviewFrame(true).build();

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setImageDecodeOptions(options)
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSoruce = imagePipeline.fetchDecodedImage(request, null);
        dataSoruce.subscribe(subscriber, AppContext.getInstance().getImagePipelineConfig().getExecutorSupplier().forBackgroundTasks());
    }

    /**
     * Scales so the longer side becomes 150 px while keeping the aspect, and returns null if the
     * file cannot be decoded. Example: 600x400 gives scale 0.25 and 150x100; smaller images are
     * enlarged, e.g. 100x50 becomes 150x75.
     */
    public static Bitmap decodeScaledBitmap(String filePath) {
        Bitmap original = BitmapFactory.decodeFile(filePath);
        if (null != original) {
            int targetDim = 150;
            int origDim = Math.max(original.getWidth(), original.getHeight());
            float scale = targetDim * 1.0f / origDim;
            int w = (int) (original.getWidth() * scale);
            int h = (int) (original.getHeight() * scale);

            original = Bitmap.createScaledBitmap(original, w, h, true);
        }

        return original;
    }

    /**
     * Encodes at JPEG quality 90. With recycle true the bitmap is recycled right after compress,
     * so the caller must not use it afterwards.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] output = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }
}
