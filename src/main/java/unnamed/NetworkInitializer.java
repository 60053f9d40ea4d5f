package unnamed;

import android.content.Context;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.util.List;

/**
 * Sets up the client of the payment network layer: requests to host pass through the given
 * interceptors.
 */
public class NetworkInitializer {
    public static OkHttpClient client;
    public static String host;

    public static void initNetwork(Context context, boolean debug, boolean retry, String serverHost, List<Interceptor> interceptors) {
        client = new OkHttpClient();
        client.setRetryOnConnectionFailure(retry);
        client.interceptors().addAll(interceptors);
        host = serverHost;
    }
}
