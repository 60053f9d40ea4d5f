/*
 * Static helpers for uri-to-file lookup, density conversion, device build details, date
 * formatting, whole-stream reads and PNG saving. Several of them only delegate to other utilities.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers for strings, dates, files and the device description sent with feedback.
 */
public class FileUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A path or a file / content uri.
     */
    public static File getFile(String path) {
        return uriToFile(Uri.parse(path));
    }

    public static File uriToFile(Uri uri) {
        return FileUtils2.uriToFile(uri);
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is ever shared. Locale.CHINA fixes the digits and names whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDisplayDate(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm");
    }

    public static int dpToPx(int dp) {
        return DensityUtils.dpToPx(dp);
    }

    public static String getSystemInfo() {
        // Produces one line such as maker, model, then "Android", the release and "(API n)".
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Null when the uri can't be read.
     */
    public static byte[] readUriBytes(Uri uri) {
        // Any IOException or RuntimeException, including a null stream failing at read, yields
        // null. try-with-resources closes a stream that was opened.
        try (InputStream in = AppContext2.getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream. The "> 0" test also ends the loop on a zero-length
            // read.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static void saveBitmap(File file, Bitmap bitmap) {
        // Missing parent folders are created before the stream opens. Failures there show up as an
        // IOException from the stream, which is only logged.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality argument 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger2.error("FileUtil", e.toString());
        }
    }
}
