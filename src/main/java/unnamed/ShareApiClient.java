/*
 * Sends form-encoded POSTs for a local app-sharing session through AsyncHttpClient and turns
 * replies into calls on one ShareCallback. Registration, unregistration and user-info calls go to
 * a fixed host and port. Download reports go to the server taken from the APK URL, and shared-app
 * lists come from each user's own server. Every request goes through post, which attaches a
 * ShareResponseHandler that remembers the server, path and user. The handler dispatches on the
 * path and on whether the reply parsed as text, a JSON array or a JSON object.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareApiClient {
    /**
     * Replies report the request's server and path. The last onSuccess argument is the sharing
     * user's id for shared-app lists and -1 otherwise.
     */
    interface ShareCallback{
        public void onSuccess(String urlString, String path, Object result, int useridforresult);
        public void onError(String urlString, String path, int error);
    }

    private AsyncHttpClient shareHttpClient;
    private ShareCallback listener;
    /**
     * User-list version from the last get_user_info reply that held one. It is 0 at construction
     * and after resetVersion, and each get_user_info request sends it.
     */
    private int version = 0;

    public ShareApiClient(ShareCallback listener) {
        this.listener = listener;
        shareHttpClient = new AsyncHttpClient();
    }

    public void resetVersion(){
        version = 0;
    }

    /**
     * Drops the requests still under way.
     */
    public void close() {
        shareHttpClient.cancelAllRequests(true);
    }

    public void reportDownloadProgress(ShareManager.ShareUser user, ShareManager.DownloadInfo value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", String.valueOf(user.userId));
        // Percent and status are read at call time, so each report is a snapshot of the download.
        params.put("progress", String.valueOf(value.status.getDownloadPercent()));
        params.put("status", String.valueOf(value.status.getDownloadStatus()));
        params.put("packagename", value.packageName);
        String serverURL = value.apkPath.substring(0, value.apkPath.indexOf("/getappapk/"));
        post(params, serverURL, "/postdownloadprogress/", null);
    }

    public void reportDownloadError(ShareManager.ShareUser user, ShareManager.DownloadInfo value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", String.valueOf(user.userId));
        // Sends -1 in place of a percent on the same endpoint that progress reports use.
        params.put("progress", String.valueOf(-1));
        params.put("status", String.valueOf(value.status.getDownloadStatus()));
        params.put("packagename", value.packageName);
        String serverURL = value.apkPath.substring(0, value.apkPath.indexOf("/getappapk/"));
        post(params, serverURL, "/postdownloadprogress/", null);
    }

    public void register(ShareManager.ShareUser user) {
        Map params = new HashMap<>();
        // A fixed host and port, unlike the download and shared-app calls, which take their server
        // from data.
        String urlString = "http://" + "192.168.43.1" + ":" + String.valueOf(6001);
        params.put("serverURL", user.serverUrl);
        params.put("UserName", user.userName);
        params.put("userID", String.valueOf(user.userId));
        params.put("shareAppVersion", String.valueOf(user.shareAppVersion));
        post(params, urlString, "/register/", null);
    }

    public void unregister(ShareManager.ShareUser user) {
        Map params = new HashMap<>();
        String urlString = "http://" + "192.168.43.1" + ":" + String.valueOf(6001);
        params.put("serverURL", user.serverUrl);
        params.put("UserName", user.userName);
        params.put("userID", String.valueOf(user.userId));
        post(params, urlString, "/unregister/", null);
    }

    public void getUserInfo(ShareManager.ShareUser user) {
        String urlString = "http://" + "192.168.43.1" + ":" + String.valueOf(6001);
        Map params = new HashMap<>();
        // Sends the version kept from the previous reply.
        params.put("version", String.valueOf(version));
        params.put("userID", String.valueOf(user.userId));
        params.put("shareAppVersion", String.valueOf(user.shareAppVersion));
        post(params, urlString,"/get_user_info/",null);
    }

    public void getSharedApps(ShareManager.ShareUser user) {
        // Only this call passes the user to post, because only the shared-app reply needs the
        // sender's name and id. The empty map sends no form fields.
        post(new HashMap(),user.serverUrl,"/getsharedapps/",user);
    }

    public void post(Map<String, String> params, final String serverURLString, final String path,
                     final ShareManager.ShareUser tmp_user) {
        BasicHeader[] headers = {new BasicHeader("Content-Type", "application/x-www-form-urlencoded")};
        String urlString = serverURLString + path;
        // A new handler per request ties each reply to its own server, path and user.
        shareHttpClient.post(null, urlString, headers, new RequestParams(params),"application/x-www-form-urlencoded", new ShareResponseHandler(serverURLString, path, tmp_user));
    }

    public class ShareResponseHandler extends JsonHttpResponseHandler {
        public String path;
        public String serverUrl;
        public ShareManager.ShareUser user;
        public ShareResponseHandler(String serverURLString, String path, ShareManager.ShareUser user) {
            this.path = path;
            serverUrl = serverURLString;
            this.user = user;
            // Asynchronous mode delivers callbacks through the Looper of the thread that built the
            // handler, when that thread has one.
            setUseSynchronousMode(false);
            // register, unregister and an unchanged user list answer with plain text, which reaches
            // onSuccess(String) only outside the RFC 5179 mode
            setUseRFC5179CompatibilityMode(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Each of the three text replies reports success with null data and -1. Text replies
            // on other paths are dropped.
            if (path.equals("/register/")) {
                listener.onSuccess(serverUrl, path, null, -1);
            }else if (path.equals("/unregister/")) {
                listener.onSuccess(serverUrl, path, null, -1);
            } else if (path.equals("/get_user_info/")) {
                listener.onSuccess(serverUrl, path, null, -1);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray result){
            if(path.equals("/getsharedapps/")){
                List<ShareManager.DownloadInfo> downloadInfos = new ArrayList<ShareManager.DownloadInfo>();
                ShareManager.DownloadInfo tmp = null;
                try {
                    // Each entry becomes a DownloadInfo stamped with the sharing user's name and
                    // id. If any entry fails to parse, the whole list fails with code 6 and
                    // nothing partial is reported.
                    for (int i = 0; i < result.length(); ++i) {
                        tmp = ShareManager.DownloadInfo.fromJson(result.getJSONObject(i));
                        tmp.fromUserName = user.userName;
                        tmp.fromUserId = user.userId;
                        downloadInfos.add(tmp);
                    }
                    listener.onSuccess(serverUrl, path, downloadInfos, user.userId);
                }catch (JSONException e){
                    listener.onError(serverUrl, path, 6);
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if(path.equals("/get_user_info/")) {
                try {
                    // The version is stored before the list is parsed, so if parsing fails later,
                    // the new version is still sent next time.
                    version = response.getInt("version");
                    JSONArray array = response.getJSONArray("data");
                    ArrayList<ShareManager.ShareUser> userinfo = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Any exception here, including one from ShareUser.fromJson, reports code
                        // 6.
                        userinfo.add(ShareManager.ShareUser.fromJson(array.getJSONObject(i)));
                    }
                    Logger2.log("HttpClient", "getinfo success return userlist");
                    listener.onSuccess(serverUrl, path, userinfo, -1);
                } catch (Exception e) {
                    listener.onError(serverUrl, path, 6);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Logger2.log("HttpClient", "onfail, URL: " + path);
            // An errorcode in the JSON body is passed on. With no body the code stays -1, and a
            // body without errorcode reports 6.
            int errorCode = -1;
            try {
                if (errorResponse != null) {
                    Logger2.log("HttpClient", "errorResponse == null");
                    Logger2.log("HttpClient", throwable.toString());
                    errorCode = errorResponse.getInt("errorcode");
                }
                Logger2.log("HttpClient", String.valueOf(statusCode) + " errorcode: " + errorCode);
                listener.onError(serverUrl, path, errorCode);

            } catch (JSONException e) {
                listener.onError(serverUrl, path, 6);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Logger2.log("HttpClient", "onfail, URL: " + path);
            Logger2.log("HttpClient", "statuscode " + String.valueOf(statusCode) + throwable.toString());
            // Text failures always report -1, after logging the status code and the throwable.
            listener.onError(serverUrl, path, -1);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            Logger2.log("HttpClient", "onfail, URL: " + path);
            // Array failures report -1 without reading the body.
            listener.onError(serverUrl, path, -1);
        }
    }
}
