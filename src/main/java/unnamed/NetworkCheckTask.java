/*
 * Checks connectivity with a single HTTP request on an AsyncTask worker thread and passes the
 * boolean to a Callback on the UI thread through onPostExecute. start creates a new task for each
 * check, because an AsyncTask instance can be executed only once.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkCheckTask extends AsyncTask<Integer, Integer, Boolean> {

    public interface Callback {
        void onResult(boolean result);
    }

    Callback listener;

    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    protected Boolean doInBackground(Integer[] params) {
        return checkInBackground(params);
    }

    protected void notifyResult(Boolean aBoolean) {
        // A null listener is allowed; the result is then dropped.
        if (listener != null) {
            listener.onResult(aBoolean);
        }
    }

    protected Boolean checkInBackground(Integer... integers) {
        return checkNetwork();
    }

    public NetworkCheckTask(Callback listener) {
        this.listener = listener;
    }

    private boolean checkNetwork() {
        HttpURLConnection conn = null;
        boolean available = false;
        try {
            URL url = new URL("http://connect.rom.miui.com/generate_204");
            conn = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so the response code read below belongs to the probe
            // address itself and not to a redirect target.
            conn.setInstanceFollowRedirects(false);

            // Each timeout is 10 s, so a stalled server can hold the worker for about 20 s before
            // the check ends.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);

            conn.getInputStream();
            available = conn.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT;
        } catch (IOException e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Any IOException, timeouts included, leaves this false.
        return available;
    }

    public static void start(Callback callback) {
        new NetworkCheckTask(callback).execute();
    }

}
