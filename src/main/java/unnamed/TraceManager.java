/*
 * Central hub for analytics events. The trace methods turn app actions into property maps, most of
 * them stamped with t_event as the current time. They pass the maps to every registered
 * TraceListener, either uncategorized through report or with a category through reportCategorized.
 * start registers a LogUploader and hooks the activity lifecycle, after which activities get zones
 * when created and report screens when started. Screen tracing keeps the last three recorded
 * screens and a pending from-zone. enterScreen uses these to skip repeats and orphan sub-zones and
 * to work out the previous screen before recordScreen emits a screen event.
 */
package unnamed;

import android.os.Bundle;

import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.trace.TraceScreenInfo;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TraceManager {

    public interface TraceListener {
        void onEvent(String event, Map<String, Object> props);
        void onCategorizedEvent(String category, String event, Map<String, Object> props);
    }

    private static TraceManager instance = null;

    /**
     * Listeners are called synchronously in the order they were added. start is the only method
     * that adds to this list, and each call to it adds another LogUploader.
     */
    private ArrayList<TraceListener> listeners = new ArrayList<TraceListener>();

    /**
     * Lazily created singleton shared by the lifecycle callbacks and all callers.
     */
    public static TraceManager getInstance(){
        if (instance == null){
            instance = new TraceManager();
        }
        return instance;
    }

    private ActivityLifecycleListener activityListener = new ActivityLifecycleListener() {
        @Override
        public void onActivityResumed(BaseActivity activity) {

        }

        @Override
        public void onActivityDestroyed(BaseActivity activity) {
            // A destroyed activity marks the next screen as reached by going back from that
            // activity's zone.
            onActivityBack(activity);
        }

        @Override
        public void onActivityCreated(BaseActivity activity, Bundle savedInstanceState) {
            // The zone has no parent. A uuid saved under zone_id is reused so that a recreated
            // activity keeps its identity; otherwise a random one is assigned. If createTraceZone
            // gives null, the activity gets no zone.
            TraceZone zone = PageTraceZones.createTraceZone(activity.getScreenName(), null);
            String uuid = null;
            if (savedInstanceState != null){
                uuid = (String)savedInstanceState.get("zone_id");
            }
            if (zone != null){
                zone.uuid = uuid == null ? UUID.randomUUID().toString() : uuid;
                activity.setZone(zone);
            }
        }

        @Override
        public void onActivityStarted(BaseActivity activity) {
            // Auto mode reports the screen from the activity's zones. Func mode leaves reporting to
            // the activity. Any other value traces no screen.
            switch (activity.getTraceMode()){
                case BaseActivity.TRACE_MODE_AUTO:
                    // If the activity's fromZone is null, enterScreen falls back to the pending
                    // from-zone.
                    TraceManager.getInstance().enterScreen(activity.getZone(), activity.getFromZone(), null);
                    break;
                case BaseActivity.TRACE_MODE_FUNC:
                    activity.traceScreen();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onActivityPaused(BaseActivity activity) {

        }
    };

    /**
     * Until this runs, listeners is empty and every report is discarded.
     */
    public void start(){
        listeners.add(new LogUploader());
        ActivityLifecycleDispatcher.getInstance().addListener(activityListener);
    }

    private void report(String msg, Map<String, Object> args) {
        for (TraceListener listener : listeners) {
            listener.onEvent(msg, args);
        }
    }

    private void reportCategorized(String category, String event, Map<String, Object> args) {
        for (TraceListener listener : listeners) {
            listener.onCategorizedEvent(category, event, args);
        }
    }

    public void traceIgnored(int id, String name, int type, int kind) {
    }

    public void traceGroupJoin(int groupId, int from){
        Map<String, Object> map = new HashMap<String, Object>();
        // t_event is the wall-clock time in milliseconds when the event was built.
        map.put("t_event", System.currentTimeMillis());
        map.put("group_id", groupId);
        map.put("from", from);
        report("group_join", map);
    }

    public void traceNotInterested(int type, int from, int id, String reason){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("t_event", System.currentTimeMillis());
        map.put("type", type);
        map.put("from", from);
        map.put("id", id);
        map.put("reason", reason);
        report("not_interested", map);
    }

    public void traceUserFollow(int followOrUnfollow, int from, int uid){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("t_event", System.currentTimeMillis());
        map.put("operation", followOrUnfollow);
        map.put("from", from);
        map.put("uid", uid);
        report("user_follow", map);
    }

    public void traceVideo(int id, TraceZone fromZone) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", id);
        if (fromZone != null){
            // The from-zone is sent in its string form here, unlike recordScreen, which puts the
            // TraceZone object itself into the map.
            map.put("from_zone", fromZone.toString());
        }
        map.put("t_event", System.currentTimeMillis());
        report("video", map);
    }


    public void traceShare(String channel, int type, int id, int gameID, String url, int traceResult, int errorCode, String message) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", channel);
        map.put("content_type", type);
        map.put("content_id", id);
        map.put("game_id", gameID);
        map.put("target_url", url);
        map.put("result", traceResult);
        // Error fields are added only when traceResult is 2, and errorMessage also needs a
        // non-null message.
        if ( traceResult == 2 ) {
            map.put("errorCode", errorCode);
            if ( message != null ) {
                map.put("errorMessage", message);
            }
        }
        map.put("t_event", System.currentTimeMillis());
        report("share", map);
    }

    public void traceAppDelete(String pkgName) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("app_name", pkgName);
        map.put("t_event", System.currentTimeMillis());
        report("appdelete", map);
    }


    public void traceHotSearch(int id, String name) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("name", name);
        map.put("t_event", System.currentTimeMillis());
        report("hot_search", map);
    }

    public void traceTagSearch(String tag, Integer size_lt, Integer size_gt, Boolean no_vpn, Boolean no_need_net,
                               Boolean no_google_account, Boolean no_google_frame, Boolean is_chinese, Boolean controller, String sort) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("tag", tag);
        map.put("t_event", System.currentTimeMillis());

        // Null filters are left out, so the event carries only the filters the caller set.
        if ( size_lt != null ) {
            map.put("size_lt", size_lt);
        }
        if ( size_gt != null ) {
            map.put("size_gt", size_gt);
        }
        if ( no_vpn != null ) {
            map.put("no_vpn", no_vpn);
        }
        if ( no_need_net != null ) {
            map.put("no_need_net", no_need_net);
        }
        if ( no_google_account != null ) {
            map.put("no_google_account", no_google_account);
        }
        if ( no_google_frame != null ) {
            map.put("no_google_frame", no_google_frame);
        }
        if ( is_chinese != null ) {
            map.put("is_chinese", is_chinese);
        }
        if ( controller != null ) {
            map.put("controller", controller);
        }
        if ( sort != null ) {
            map.put("sort", sort);
        }
        report("tag", map);
    }

    public void traceStringMapFlagged(HashMap<String, String> info, boolean flagged) {

    }

    public void traceStringMap(HashMap<String, String> info) {

    }

    /**
     * Copies the deque into a list, oldest first, so the map holds a snapshot rather than the live
     * deque.
     */
    private List<TraceScreenInfo> toList(ArrayDeque<TraceScreenInfo> queue) {
        List<TraceScreenInfo> list = new ArrayList<TraceScreenInfo>();
        for (TraceScreenInfo item : queue) {
            list.add(item);
        }
        return list;
    }

    private void recordScreen(TraceScreenInfo info) {
        Logger2.logDebug("tracelog", String.format("screen: %s , from: %s , previous: %s",
                info.screen.path,
                info.fromZone == null ? null : info.fromZone.path,
                info.previois == null ? null : info.previois.path));
        if ( info.screen == null || info.screen == null ) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // enter_view, from_zone and previous hold TraceZone objects, not strings.
        map.put("enter_view", info.screen);
        if (info.fromZone != null) {
            map.put("from_zone", info.fromZone);
        }
        if (info.previois != null){
            map.put("previous", info.previois);
        }

        map.put("t_event", System.currentTimeMillis());
        // The snapshot is taken before this screen is appended, so queue lists up to three screens
        // that came before it.
        map.put("queue", toList(recentScreens));

        if ( info.isExtra() ) {
            map.put("extra_1", info.getExtra());
        }

        // Caller properties are copied last, so a property named t_event or queue overwrites the
        // built-in value.
        for (String key : info.getProperties().keySet()) {
            map.put(key, info.getProperties().get(key));
        }

        report("screen", map);

        // keep only the last three screens
        recentScreens.addLast(info);
        // Appending happens after report, so this event's own queue never includes itself.
        if (recentScreens.size() > 3) {
            recentScreens.removeFirst();
        }

    }

    public void traceScreen(TraceZone path) {
        enterScreen(path, null, null);
    }

    public void enterScreen(TraceZone screen, TraceZone fromZone, Map<String, Object> props) {
        if (screen == null) return;
        // Skips a zone that is already the last screen or one of its ancestors. Re-entering the
        // same screen, or entering a parent right after its child, records nothing.
        if (!isNewScreen(screen)) return;
        // A child zone is recorded only when its parent is the last screen or one of that screen's
        // ancestors.
        if (!hasValidParent(screen)) return;
        TraceScreenInfo info = new TraceScreenInfo();
        info.screen = screen;
        // An explicit fromZone wins; otherwise the pending one set by setPendingFromZone or
        // onActivityBack is used. Either way the pending one is consumed, so it applies to at most
        // one screen.
        info.fromZone = fromZone == null ? pendingFromZone : fromZone;
        pendingFromZone = null;

        TraceScreenInfo prev = recentScreens.peekLast();
        if (prev != null){
            // When the last screen is this zone's parent, the new zone is a sub-zone, so it
            // inherits the parent's previous. For example, recording A, then B, then C whose
            // parent is B gives B previous A and C previous A.
            if (prev.screen.equals(screen.parent)){
                info.previois = prev.previois;
            }else{
                info.previois = prev.screen;
            }
        }

        if (props != null){
            for(Map.Entry<String, Object> kv : props.entrySet()){
                info.addProperties(kv.getKey(), kv.getValue());
            }
        }

        recordScreen(info);
    }
    private ArrayDeque<TraceScreenInfo> recentScreens = new ArrayDeque<TraceScreenInfo>();
    private TraceZone pendingFromZone = null;

    public void setPendingFromZone(TraceZone fromZone){
        pendingFromZone = fromZone;
    }

    public void onActivityBack(BaseActivity activity) {
        // Holds until the next enterScreen. The screen entered next gets a from-zone named back
        // under the leaving activity's zone.
        pendingFromZone = PageTraceZones.createTraceZone("back", activity.getZone());
    }

    private boolean isNewScreen(TraceZone zone){
        // Only the most recent screen and its parent chain are checked, not the older entries in
        // recentScreens.
        TraceZone last = recentScreens.peekLast() == null ? null : recentScreens.peekLast().screen;
        return last == null || !isInZoneChain(last, zone);
    }

    private boolean hasValidParent(TraceZone zone){
        if (zone.parent != null){
            TraceZone last = recentScreens.peekLast() == null ? null : recentScreens.peekLast().screen;
            // With no screen recorded yet, isInZoneChain with a null chain is false, so acceptance
            // rests on the equals check alone.
            return zone.parent.equals(last) || isInZoneChain(last, zone.parent);
        }
        return true;
    }

    /**
     * Returns true if testZone equals chain itself or any of its ancestors. The parent links must
     * end in null for the loop to finish.
     */
    private boolean isInZoneChain(TraceZone chain, TraceZone testZone){
        while (chain != null){
            if (chain.equals(testZone)){
                return true;
            }
            chain = chain.parent;
        }
        return false;
    }

    public void traceLogoutAccount(int uid_logout, int uid_reset) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id_before", uid_logout);
        map.put("id_after", uid_reset);
        map.put("t_event", System.currentTimeMillis());
        report("logout_account", map);

    }

    public void traceVideoPlay(int gameID, String uuid, String url, boolean isPlay, boolean isContinue, float progress) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", gameID);
        map.put("url", url);
        map.put("isPlay", isPlay);
        map.put("isContinue", isContinue);
        map.put("pos", progress);
        map.put("uuid", uuid);
        map.put("t_event", System.currentTimeMillis());
        // Play state goes under category resource, event video_play. traceVideoPlayWithError uses
        // the same event name but carries error fields instead of play state.
        reportCategorized("resource", "video_play", map);
    }


    public void traceVideoPlayError(int gameID, String uuid, String url, int errorCode, String errorString, float progress) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", gameID);
        map.put("url", url);
        map.put("errorCode", errorCode);
        map.put("uuid", uuid);
        map.put("pos", progress);
        map.put("info", errorString);
        map.put("t_event", System.currentTimeMillis());
        reportCategorized("resource", "video_play_error", map);
    }


    public void traceVideoDownloadError(int gameID, String uuid, String url, int errorCode, String errorString) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", gameID);
        map.put("url", url);
        map.put("errorCode", errorCode);
        map.put("uuid", uuid);
        map.put("info", errorString);
        map.put("t_event", System.currentTimeMillis());
        reportCategorized("resource", "video_download_error", map);
    }

    public void traceDatabaseError(String msg, List<String> stack) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("info", msg);
        // call_stack is always put, even when null. tracePayError instead leaves the key out when
        // stack is null.
        map.put("call_stack", stack);
        map.put("t_event", System.currentTimeMillis());
        reportCategorized("error", "database", map);
    }

    public void tracePayError(String msg, List<String> stack) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("info", msg);
        if (stack != null) {
            map.put("call_stack", stack);
        }
        map.put("t_event", System.currentTimeMillis());
        reportCategorized("pay", "error", map);
    }

    public void traceVideoPlayWithError(int gameID, String uuid, String url, int errorCode, String errorString) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", gameID);
        map.put("url", url);
        map.put("errorCode", errorCode);
        map.put("uuid", uuid);
        map.put("info", errorString);
        map.put("t_event", System.currentTimeMillis());
        reportCategorized("resource", "video_play", map);
    }

    public void tracePackage(int gameId, int errorCode, String apk) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", gameId);
        map.put("errorCode", errorCode);
        map.put("info", apk);
        map.put("t_event", System.currentTimeMillis());
        reportCategorized("resource", "package", map);
    }

    /**
     * The caller's map is passed on unchanged with no t_event added, and the other map-taking
     * resource methods below do the same. A null map makes LogUploader drop the event.
     */
    public void traceDownload(Map<String, Object> map){
        reportCategorized("resource", "download", map);
    }

    public void traceDownloadError(Map<String, Object> map){
        reportCategorized("resource", "download_error", map);
    }

    public void traceDownloadSuccess(Map<String, Object> map){
        reportCategorized("resource", "download_success", map);
    }

    public void traceDownloadCancel(Map<String, Object> map){
        reportCategorized("resource", "download_cancel", map);
    }

    public void traceDownloadTaskStart(Map<String, Object> map){
        reportCategorized("resource", "download_task_start", map);
    }

    public void traceDownloadTaskSuccess(Map<String, Object> map){
        reportCategorized("resource", "download_task_success", map);
    }

    public void traceRequestDownload(Game game, TraceZone from){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", game.id);
        map.put("t_event", System.currentTimeMillis());
        // An APK status of 0 labels the request as download; any other status labels it as update.
        if (game.mDataStatus.getAPKStatus() == 0){
            map.put("download_type", "download");
        }else{
            map.put("download_type", "update");
        }
        if (from != null){
            map.put("from", from.toString());
        }
        reportCategorized("resource", "request_download", map);
    }

    public void traceUpdate(Map<String, Object> map){
        reportCategorized("resource", "update", map);
    }

    public void traceUpdateError(Map<String, Object> map){
        reportCategorized("resource", "update_error", map);
    }

    public void traceUpdateSuccess(Map<String, Object> map){
        reportCategorized("resource", "update_success", map);
    }

    public void traceUpdateCancel(Map<String, Object> map){
        reportCategorized("resource", "update_cancel", map);
    }

    public void traceCrash(Map<String, Object> map){
        reportCategorized("resource", "crash", map);
    }
    
    public void traceShovelResult(int result, int extraId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("t_event", System.currentTimeMillis());
        // An extraId of -1 leaves extra_id out of the event.
        if ( extraId != -1 ) {
            map.put("extra_id", extraId);
        }
        map.put("shovel_reslut", result);
        report("shovel_result", map);
    }

}
