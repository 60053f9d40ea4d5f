/*
 * Runs an embedded HTTP server, built on the NanoHTTPD base, through which devices in a share
 * session register with a host, poll the member list, download shared app packages, icons,
 * expansion files and portraits, and report download progress. serve() strips the query string,
 * rejects paths containing "../", and dispatches by URI to one handler per endpoint. The file
 * endpoints end in serveFile, which handles byte ranges and ETag conditions. On the host, the
 * clients list (element 0 is the host's own user) and the version counter are shared with a
 * one-second daemon timer that drops silent clients. Every change is reported out through
 * ShareEventListener using numeric event types.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.appshare.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHttpServer extends NanoHTTPD {

    /**
     * Receives every server event. The user id is -1 for membership changes and 0 for finished
     * uploads; the varargs payload depends on the event type: package name and session, the
     * ShareUser, or package, progress and status strings.
     */
    public interface ShareEventListener {
        void onEvent(int eventType, int userId, Object ... params);
    }

    /**
     * Mime types by file extension.
     */
    private static final Map<String, String> mimeTypes = new HashMap<String, String>() {{
        // Keys are bare extensions without the dot. Handlers look types up by a fixed key rather
        // than by file name, which is why expansion files go out under "zip".
        put("css", "text/css");
        put("htm", "text/html");
        put("html", "text/html");
        put("xml", "text/xml");
        put("jpg", "image/jpeg");
        put("jpeg", "image/jpeg");
        put("png", "image/png");
        put("zip", "application/octet-stream");
        put("apk", "application/vnd.android.package-archive");
        put("json", "application/json");
    }};

    /**
     * Synchronized list whose element 0 is always the host user added in the constructor. The
     * timeout task skips index 0, and servePortrait reads it. register caps the list at 5 entries
     * including the host.
     */
    public List<ShareManager.ShareUser> clients;
    /**
     * Keyed by package name and held by reference, so handlers see apps the caller adds or removes
     * later. Icon, apk and expansion requests are refused unless their package is a key here.
     */
    public Map<String, ShareManager.DownloadInfo> sharedApps;
    /**
     * Bumped only through incrementVersion on each membership or shared-app-version change.
     * Clients echo their last seen value to /get_user_info/ and get an empty body while it still
     * matches.
     */
    public int version = 0;
    /**
     * Exists only on the host; stop() cancels it and clears the reference.
     */
    public Timer timer;
    private String serverUrl;
    private boolean isHost;
    private ShareEventListener listener;

    @Override
    public void stop() {
        // Only the host built a timer and tracks clients, so a client instance goes straight to
        // the base stop. The clear happens under this object's monitor, the same lock used for
        // heartbeat counters.
        if (isHost) {
            timer.cancel();
            timer = null;
            synchronized (this) {
                clients.clear();
            }
        }
        super.stop();
    }

    public ShareHttpServer(String hostname, Map<String, ShareManager.DownloadInfo> sharedApps, ShareManager.ShareUser hostUserInfo, String baseDir, String serverUrl, boolean isHost, ShareEventListener listener, int port) {
        super(hostname, port);
        this.sharedApps = sharedApps;
        this.serverUrl = serverUrl;
        this.isHost = isHost;
        // The synchronized wrapper makes single add, get and remove calls atomic; loops elsewhere
        // iterate over a copy or by index.
        clients = Collections.synchronizedList(new ArrayList<ShareManager.ShareUser>());
        clients.add(hostUserInfo);
        this.listener = listener;

        if (isHost) {
            // A daemon timer does not keep the process alive. A delay of 0 and a period of 1000 ms
            // make the first check immediate, then once per second.
            timer = new Timer(true);
            timer.schedule(new ClientTimeoutTask(), 0, 1000);
        }
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files, ClientHandler session) {
        // Remove URL arguments
        uri = uri.trim().replace(File.separatorChar, '/');
        // For example, "/getsharedapps/?t=5" becomes "/getsharedapps/" before routing.
        if (uri.indexOf('?') >= 0) {
            uri = uri.substring(0, uri.indexOf('?'));
        }

        // Prohibit getting out of current directory
        if (uri.contains("../")) {
            return errorResponse(2);
        }

        Response response;

        // Exact routes require the trailing slash, so "/register" falls through to the 404 branch.
        // The prefix routes carry a file or package name after the slash.
        if ("/register/".equals(uri)){  //client注册, hosting only
            Logger2.log("HttpServer", "serve register" );
            response = register(parms, headers );

        } else if ("/unregister/".equals(uri)){  //client注销, hosting only
            Logger2.log("HttpServer", "serve unregister" );
            response = unregister(parms, headers);

        } else if ("/get_user_info/".equals(uri)){ //获取当前客户端
            response = this.getUserInfo(parms, headers);

        } else if(uri.startsWith("/geticon/")){
            response = serveIcon(uri, headers);

        } else if(uri.equals("/getsharedapps/")){   //获取共享应用列表, both host and client
            response = serveSharedApps(uri, parms);

        } else if(uri.startsWith("/getappapk/")){    //下载共享应用的apk

            response = serveApk(uri, headers, session);

        } else if(uri.equals("/test/")){    //下载自己的apk
            response = serveSelfApk(uri, headers);

        } else if(uri.startsWith("/getportrait/")){
            response = servePortrait(uri, headers);

        } else if(uri.startsWith("/getappexpansion/")){
            response = serveAppExpansion(uri, headers, session);
        }  else if(uri.equals("/postdownloadprogress/")){
            Logger2.log("HttpServer", "serve post progress" );
            response = updateDownloadProgress(parms, uri, headers);

        } else {
            Logger2.log("HttpServer", "404 :" + uri );
            response = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "request undefined");
        }

        return response;
    }

    /**
     * Every handler failure, including not-found and not-host cases, is returned as 403 Forbidden
     * with a JSON body {"errorcode": n}. Callers tell failures apart only by that code.
     */
    protected Response errorResponse(int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorcode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newFixedLengthResponse(Response.Status.FORBIDDEN, mimeTypes.get("json"), jsonObject.toString());
    }


    /**
     * Chooses among 304, 206, 416 and 200 from the Range, If-Range and If-None-Match headers.
     * Header names are looked up in lowercase. The uri argument is not used.
     */
    Response serveFile(String uri, Map<String, String> header, File file, String mime) {

        Response res;
        try {

            // The tag hashes path, modification time and length, so replacing or editing the file
            // normally changes it and invalidates clients' cached copies.
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());
            long startFrom = 0;
            long endAt = -1;
            String range = header.get("range");
            long fileLen = file.length();

            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    // Only the "bytes=start-end" form is parsed. For "bytes=100-", startFrom
                    // becomes 100 before the empty end makes parseLong throw, so endAt stays -1
                    // and is later clamped to the last byte. A suffix form such as "bytes=-500"
                    // has minus at 0, leaves startFrom at 0 and is served from the start.
                    if (minus > 0) {
                        try {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
            String ifRange = header.get("if-range");
            // A missing If-Range counts as a match, so a plain Range request is honoured.
            boolean headerIfRangeMatches = ifRange == null || etag.equals(ifRange);

            String ifNoneMatch = header.get("if-none-match");
            // Matches the wildcard or this exact tag only; lists of tags are not split.
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            if (headerIfRangeMatches && range != null && startFrom >= 0 && startFrom < fileLen) {
                // range request that matches current etag
                // and the startFrom of the range is satisfiable
                if (headerIfNoneMatchPresentAndMatching) {
                    // range request that matches current etag
                    // and the startFrom of the range is satisfiable
                    // would return range from file
                    // respond with not-modified
                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    // Clamps an open or oversized end. For a 1000-byte file and "bytes=200-5000",
                    // endAt becomes 999, newLen 800, and Content-Range reads "bytes 200-999/1000".
                    if (endAt < 0 || endAt >= fileLen) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    // An end before the start, as in "bytes=500-100", gives a negative length,
                    // which is floored to an empty body.
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    FileInputStream fis = new FileInputStream(file);
                    // Positions the stream at the first requested byte; the response then sends
                    // newLen bytes from there.
                    fis.skip(startFrom);

                    res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, fis, newLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + newLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" +
                            endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {

                if (headerIfRangeMatches && range != null && startFrom >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);
                } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request
                    // would return entire file
                    // respond with not-modified
                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else if (!headerIfRangeMatches && headerIfNoneMatchPresentAndMatching) {
                    // range request that doesn't match current etag
                    // would return entire (different) file
                    // respond with not-modified

                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    // supply the file
                    res = serveWholeFile(file, mime);
                    res.addHeader("Content-Length", "" + fileLen);
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException ioe) {  // Get file error
            res = errorResponse(3);
        }

        return res;
    }


    /**
     * Sends the full body with status 200 and advertises byte ranges so an interrupted download
     * can resume with a Range request.
     */
    private Response serveWholeFile(File file, String mime) throws FileNotFoundException {
        Response res;
        res = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), (int) file.length());
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }


    /**
     * Host-only; a client instance answers with error 4. userID and shareAppVersion are required
     * (error 5). A known userID updates that entry in place and answers without firing an event. A
     * new user also needs serverURL and UserName.
     */
    private Response register(Map<String, String> params, Map<String, String> headers) {

        if (isHost) {

            String serverURL = params.get("serverURL");
            String userName = params.get("UserName");
            String userIDStr = params.get("userID");
            String shareAppVersionStr = params.get("shareAppVersion");
            if (userIDStr == null || shareAppVersionStr == null) {
                return errorResponse(5);
            }
            int userID = Integer.parseInt(userIDStr);
            int shareAppVersion = Integer.parseInt(shareAppVersionStr);

            // Iterates over a copy so the timeout task can remove entries concurrently without
            // disturbing this loop.
            for (ShareManager.ShareUser user : new ArrayList<>(clients)) {
                if (user.userId == userID) {

                    // reset user info
                    user.userId = userID;
                    user.userName = userName;
                    user.serverUrl = serverURL;
                    user.shareAppVersion = shareAppVersion;
                    incrementVersion();

                    synchronized (this) {
                        // Re-registering counts as a heartbeat, so an already-known device is not
                        // dropped by the timeout task.
                        user.missedHeartbeats = 0;
                    }

                    return newFixedLengthResponse("");
                }
            }
            // This is checked only for unknown users, so known devices can still re-register when
            // the list is full; with the host in slot 0, at most four remote devices fit.
            if(clients.size() >= 5){
                return errorResponse(1);
            }
            if (serverURL != null && userIDStr != null && userName != null) {

                ShareManager.ShareUser newUser = new ShareManager.ShareUser();
                newUser.userId = userID;
                newUser.userName = userName;
                newUser.serverUrl = serverURL;

                clients.add(newUser);
                incrementVersion();

                // share info changed
                listener.onEvent(2001, -1);
                return newFixedLengthResponse("");
            } else {
                return errorResponse(5);
            }

        }
        return errorResponse(4);
    }

    /**
     * Uses the same monitor as the heartbeat counters, so version bumps from request threads and
     * the timer task do not lose updates.
     */
    public synchronized void incrementVersion() {
        version++;
    }

    /**
     * Host-only. The entry must match both userID (compared as text) and serverUrl. The response
     * is an empty 200 whether or not anything was removed. Breaking right after the removal avoids
     * walking indexes that have shifted.
     */
    private Response unregister(Map<String, String> params, Map<String, String> headers) {

        if (isHost) {

            String serverURL = params.get("serverURL");
            String userName = params.get("UserName");
            String userIDStr = params.get("userID");

            for (int i = 0; i < clients.size(); i++) {
                ShareManager.ShareUser user = clients.get(i);
                if (String.valueOf(user.userId).equals(userIDStr) && user.serverUrl.equals(serverURL)) {
                    clients.remove(user);
                    incrementVersion();

                    // share info changed
                    listener.onEvent(2001, -1);
                    break;
                }
            }
            return newFixedLengthResponse("");
        } else {
            return errorResponse(4);
        }
    }

    /**
     * Serves as the client heartbeat poll. The version and shareAppVersion parameters are
     * required; a missing userID or an unknown user gets error -1. The poll resets the caller's
     * missed-heartbeat count and, if its shared-app version moved, bumps version and fires event
     * 2006 with the user.
     */
    private Response getUserInfo(Map<String, String> params, Map<String, String> headers) {

        int clientVersion = Integer.parseInt(params.get("version"));
        int shareAppVersion = Integer.parseInt(params.get("shareAppVersion"));
        if (params.containsKey("userID")) {
            int userID = Integer.parseInt(params.get("userID"));
            ShareManager.ShareUser currentDevice = null;
            for (ShareManager.ShareUser user : new ArrayList<>(clients)) {
                if (user.userId == userID) {
                    currentDevice = user;
                    break;
                }
            }

            if (currentDevice == null) {
                return errorResponse(-1);
            }
            currentDevice.missedHeartbeats = 0;

            int oldVersion = currentDevice.shareAppVersion;
            // Because the bump happens before the comparison below, the same poll that reports an
            // app change already receives the refreshed list rather than an empty reply.
            if (oldVersion != shareAppVersion) {
                // 如果分享应用版本号和上次的版本号不同，说明有应用更新，刷新一次版本号,
                // 同时唤起更新应用的逻辑
                incrementVersion();
                currentDevice.shareAppVersion = shareAppVersion;
                listener.onEvent(2006, userID, currentDevice);
            }

            // For example, a client holding 3 while the server is at 3 gets an empty body; after a
            // registration moves the server to 4, it gets {"version":4,"data":[...]}.
            if (clientVersion == this.version) {
                return newFixedLengthResponse("");
            }

            JSONArray usersArray = new JSONArray();
            // The list includes the host entry at index 0; users whose toJson returns null are
            // left out.
            for (int i = 0; i < clients.size(); i++) {
                ShareManager.ShareUser user = clients.get(i);
                JSONObject object = user.toJson();
                if (object != null) {
                    usersArray.put(object);
                }
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("version", version);
                jsonObject.put("data", usersArray);
            } catch (Exception ex) {
            }
            return newFixedLengthResponse(Response.Status.OK, mimeTypes.get("json"), jsonObject.toString());
        }

        return errorResponse(-1);
    }

    /**
     * An icon name such as "com_example_app.png" is mapped to the package "com.example.app" by
     * cutting at the last dot and turning underscores into dots. The file itself is looked up
     * under iconDir by the raw name and must resolve inside it.
     */
    private Response serveIcon(String url, Map<String, String> headers) {

        Response res;

        String imgName = url.substring("/geticon/".length(), url.length());
        String packageName = imgName.substring(0, imgName.lastIndexOf("."));
        packageName = packageName.replace("_", ".");
        if (sharedApps.containsKey(packageName)) {

            File iconFile = new File(AppConstants.iconDir + imgName);
            if (isUnderDir(AppConstants.iconDir, iconFile) && iconFile.exists()) {
                Logger2.log("HttpServer", "start serve geticon");

                res = serveFile(url, headers, iconFile, mimeTypes.get("png"));
            } else {
                Logger2.log("HttpServer", "serve geticon fail,no file");
                res = errorResponse(-1);
            }
        } else {
            Logger2.log("HttpServer", "serve geticon fail,not shared");
            res = errorResponse(-1);
        }

        return res;
    }

    private Response servePortrait(String url, Map<String, String> headers) {

        Response res;

        Logger2.log("HttpServer", "serve get portrait");

        // The request path is ignored; this always serves the host user's portrait, named after
        // its userName.
        File portraitFile = new File(AppConstants.portraitDir + clients.get(0).userName + ".png");
        if (portraitFile.exists()) {
            res = serveFile(url, headers, portraitFile, mimeTypes.get("png"));
        } else {
            Logger2.log("HttpServer", "serve get portrait fail,no file");
            res = errorResponse(-1);
        }

        return res;
    }

    /**
     * Returns every shared app's JSON as an array. The values are copied first so concurrent edits
     * to the map do not disturb the loop; params is not read.
     */
    private Response serveSharedApps(String url, Map<String, String> params) {

        Logger2.log("HttpServer", "serve get shared apps");
        JSONArray sharedAppsArray = new JSONArray();
        ArrayList<ShareManager.DownloadInfo> sharedAppList = new ArrayList<>(sharedApps.values());
        for (ShareManager.DownloadInfo downloadInfo : sharedAppList) {
            sharedAppsArray.put(downloadInfo.toJson());
        }
        Logger2.log("HttpServer", "return shared apps");
        return newFixedLengthResponse(Response.Status.OK, mimeTypes.get("json"), sharedAppsArray.toString());
    }

    private Response serveAppExpansion(String url, Map<String, String> headers, ClientHandler session) {
        Logger2.log("HttpServer", "serve app expansion : url: " + url);

        Response res;
        String userIDString = headers.get("user_id");
        int userID = -1;
        if (userIDString != null) {
            userID = Integer.parseInt(userIDString);
        }

        String expansionPath = url.substring("/getappexpansion/".length(), url.length());
        String packageName = expansionPath.substring(0, expansionPath.indexOf("/"));
        Logger2.log("HttpServer", "packagename; " + packageName);
        if (sharedApps.containsKey(packageName)) {

            File expansionFile = new File(AppConstants.expansionDir + expansionPath);
            if (isUnderDir(AppConstants.expansionDir, expansionFile) && expansionFile.exists()) {
                Logger2.log("HttpServer", "start serve app expansion");

                // The cast relies on createClientHandler producing a DownloadSession for every
                // connection. Setting completed here makes the session fire event 2003 once its
                // connection handling returns.
                DownloadSession currentSession = (DownloadSession) session;
                currentSession.completed = true;
                // expansion upload started
                listener.onEvent(2004, userID, packageName, session);
                res = serveFile(url, headers, expansionFile, mimeTypes.get("zip"));
            } else {
                Logger2.log("HttpServer", "serve get app expansion fail,no file");
                res = errorResponse(-1);
            }
        } else {
            Logger2.log("HttpServer", "serve get app expasion fail,not shared");
            res = errorResponse(-1);
        }

        return res;
    }

    private Response serveApk(String url, Map<String, String> headers, ClientHandler session) {

        Response res;
        String userIDString = headers.get("user_id");
        int userID = -1;
        if (userIDString != null) {
            userID = Integer.parseInt(userIDString);
        }

        // As with icons, "com_example_app.apk" becomes package "com.example.app". The file served
        // is the one recorded in that app's DownloadInfo.localUri, not a path taken from the URL.
        String apkName = url.substring("/getappapk/".length(), url.length());
        String packageName = apkName.substring(0, apkName.lastIndexOf("."));
        packageName = packageName.replace("_", ".");
        if (sharedApps.containsKey(packageName)) {

            ShareManager.DownloadInfo downloadInfo = sharedApps.get(packageName);
            File apkFile = new File(downloadInfo.localUri);
            if (apkFile.exists()) {

                Logger2.log("HttpServer", "start serve apk : url: " + url);

                DownloadSession currentSession = (DownloadSession) session;
                currentSession.completed = true;
                // apk upload started
                listener.onEvent(2002, userID, packageName, session);

                res = serveFile(url, headers, apkFile, mimeTypes.get("apk"));
            } else {
                Logger2.log("HttpServer", "serve apk fail,no file");
                res = errorResponse(-1);
            }
        } else {
            Logger2.log("HttpServer", "serve geticon fail,not shared");
            res = errorResponse(-1);
        }

        return res;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. For dir
     * "/data/icons/", a file "/data/icons/../x.png" resolves to "/data/x.png" and is rejected. The
     * trailing separator is kept only when dir was given with one, which stops "/data/icons2/a"
     * from matching "/data/icons/". Any resolution error counts as outside.
     */
    private static boolean isUnderDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            if ((dir.endsWith("/") || dir.endsWith(File.separator)) && !base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Serves this app's own installed package from its sourceDir, looked up through the package
     * manager on each request.
     */
    private Response serveSelfApk(String url, Map<String, String> headers) {
        Response res;
        String packageName = AppContext.getInstance().getPackageName();
        try {
            String apkPath = AppContext.getInstance().getPackageManager().getPackageInfo(packageName, 0).applicationInfo.sourceDir;
            File apkFile = new File(apkPath);
            res = serveFile(url, headers, apkFile, mimeTypes.get("apk"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            res = errorResponse(-1);
        }

        return res;
    }

    /**
     * Forwards the progress and status strings to the listener unparsed; userID must be numeric.
     * The reply is always an empty 200.
     */
    private Response updateDownloadProgress(Map<String, String> params, String url, Map<String, String> headers) {

        int userID = Integer.parseInt(params.get("userID"));
        String packageName = params.get("packagename");
        String progress = params.get("progress");

        String status = params.get("status");

        // download progress update
        listener.onEvent(2005, userID, packageName, progress, status);

        return newFixedLengthResponse("");
    }

    @Override
    protected ClientHandler createClientHandler(Socket socket, InputStream inputStream) {
        return new DownloadSession(inputStream, socket);
    }

    /**
     * Runs each second on the host timer. Each run adds one missed heartbeat to every remote
     * client, while register and get_user_info reset the count. When the count passes 10, meaning
     * about 11 runs without a poll, the client is removed, version is bumped and event 2001 fires.
     * Decrementing i keeps the element that shifts into the freed index from being skipped.
     */
    public class ClientTimeoutTask extends TimerTask {
        @Override
        public void run() {

            // index 0 is the host itself
            for (int i = 1; i < clients.size(); i++) {
                ShareManager.ShareUser user = clients.get(i);
                synchronized (ShareHttpServer.this) {
                    user.missedHeartbeats++;
                }

                if (user.missedHeartbeats > 10) {    // checked once per second

                    // Remove timeout client
                    clients.remove(user);
                    i--;
                    incrementVersion();

                    // share info changed
                    listener.onEvent(2001, -1);
                }
            }
        }

    }

    /**
     * Wraps the base connection handler so that, after the connection's run returns, a session
     * that served an apk or expansion file fires event 2003 with user id 0.
     */
    public class DownloadSession extends ClientHandler {
        boolean completed = false;

        public DownloadSession(InputStream inputStream, Socket socket) {
            super(inputStream, socket);
        }

        @Override
        public void run() {
            super.run();
            if (completed) {
                // upload finished
                listener.onEvent(2003, 0);
            }
        }
    }

}
