package unnamed;

import android.content.Context;
import android.net.Uri;

import com.netease.ypw.android.business.error.ImagePreviewException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Local copies of the images an image viewer shows: a web image is downloaded once into the
 * preview cache, so it can be measured and saved; a viewer attaches while it is open.
 */
public class CacheCleaner2 {
    private static final CacheCleaner2 instance = new CacheCleaner2();

    private File cacheDir;

    public static CacheCleaner2 getInstance() {
        return instance;
    }

    public void attach(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "preview");
    }

    public void detach() {
        cacheDir = null;
    }

    private static File fileFor(File dir, String url) {
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /** A uri the image can be read from: the local copy of a web image, else the url itself. */
    public Single<Uri> loadUri(final String url) {
        final File dir = cacheDir;
        return Single.fromCallable(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                if (!UriUtils.isHttpUrl(url)) {
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme() == null) {
                        throw new ImagePreviewException(ImagePreviewException.INVALID_IMAGE_URI, null);
                    }
                    return uri;
                }
                File file = fileFor(dir, url);
                if (!file.exists()) {
                    download(url, file);
                }
                return Uri.fromFile(file);
            }
        });
    }

    private static void download(String url, File file) throws ImagePreviewException {
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            part.delete();
            throw new ImagePreviewException(ImagePreviewException.DOWNLOAD_FAILED, e);
        }
        if (!part.renameTo(file)) {
            throw new ImagePreviewException(ImagePreviewException.CACHE_FILE_FAILED, null);
        }
    }

    /** The local copy of url if one was made; empty otherwise. */
    public Maybe<Uri> getCachedImageUri(String url) {
        File file = cacheDir == null ? null : fileFor(cacheDir, url);
        return file != null && file.exists() ? Maybe.just(Uri.fromFile(file)) : Maybe.<Uri>empty();
    }

    /** The viewer of url closed: its local copy is dropped. */
    public void release(String url) {
        if (url != null && cacheDir != null) {
            fileFor(cacheDir, url).delete();
        }
    }

    public void clearCache(Context context) {
        File[] files = new File(context.getCacheDir(), "preview").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
