/*
 * Turns in-app links into navigation: URIs with scheme ypw or market are dispatched by host to the
 * matching screen, and anything else is refused. openUri parses a string and hands it to
 * handleUri. handleUri reads ids from the first path segment or from query parameters, returning
 * true when a host route ran and false for unknown hosts or bad input. isAllowedHost is a separate
 * check against a fixed host list and opens nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.gamecenter.activity.AppToolsActivity;
import com.netease.gamecenter.activity.BuyHistoryActivity;
import com.netease.gamecenter.activity.CooperActivity;
import com.netease.gamecenter.activity.EditAddrActivity;
import com.netease.gamecenter.activity.EditAvatarActivity;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.ProductDetailActivity;
import com.netease.gamecenter.activity.RecommendGameActivity;
import com.netease.gamecenter.activity.TopicActivity;
import com.netease.gamecenter.activity.TransferActivity;
import com.netease.gamecenter.activity.VRGameListActivity;
import com.netease.gamecenter.activity.WebActivity;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.search.SearchActivity;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class UriRouter {
    /**
     * Consulted only by isAllowedHost, with exact, case-sensitive matching. handleUri dispatches
     * on its own chain, which also handles game_recommend, search and tools; those three hosts
     * fail isAllowedHost.
     */
    private static String[] allowedHosts = new String[] {
            "share_game", "event_game", "event_product", "event_user", "event",
            "event_view", "event_address", "event_account", "event_back", "event_topic_detail", "event_vr_detail", "event_han_topic_detail",
            "event_game_paid", "event_game_paidlist", "event_buy_history", "event_thread", "event_group"};
    /**
     * Passes no trace zone, so routes that take one fall back to a zone named after their host.
     * The exception is event_thread, which receives null.
     */
    public static boolean openUri(Activity activity, String uri) {
        return openUri(activity, uri, null);
    }
    public static boolean openUri(Activity activity, String uriString, TraceZone zone) {
        // A null or empty string is refused before parsing.
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        return handleUri(activity, Uri.parse(uriString), zone);
    }
    public static boolean isAllowedHost(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        Uri uri = Uri.parse(uriString);
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals("ypw") || scheme.equals("market"))) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String allowedHost : allowedHosts) {
            if (allowedHost.equals(host)) {
                return true;
            }
        }
        return false;
    }

    public static boolean handleUri(Activity activity, Uri uri, TraceZone zone) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // Scheme matching uses equals, so it is exact and case-sensitive.
        if (scheme == null || !(scheme.equals("ypw") || scheme.equals("market"))) {
            return false;
        }
        String host = uri.getHost();
        List<String> paths = uri.getPathSegments();
        LogManager.logDebug("processUri: " + host + ", " + paths);
        // Market URIs are handled only for the hosts details and search. A market URI with a null
        // host skips both branches and ends in the final return false.
        if (scheme.equals("market") && host != null) {
            if (host.equals("details")) {
                String pkg = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(pkg)) {
                    return false;
                }
                TransferActivity.startForPackage(activity, pkg);
            } else if (host.equals("search")) {
                String keyword = uri.getQueryParameter("q");
                // Keywords starting with pub: are refused. For example, q=pub:Name returns false,
                // while q=chess starts a query transfer.
                if (TextUtils.isEmpty(keyword) || keyword.startsWith("pub:")) {
                    return false;
                }
                TransferActivity.startForQuery(activity, keyword);
            } else {
                return false;
            }
        } else if (host != null && paths != null) {
            if (host.equals("share_game")) {
                if (paths.isEmpty()) {
                    return false;
                }
                int gameId = parseIdOrZero(paths.get(0));
                if (gameId == 0) {
                    return false;
                }
                GameDetailActivity.start(activity, gameId, true, zone != null ? zone : TraceZone.createWithName("share_game"));
            } else if (host.equals("event_game")) {
                if (paths.isEmpty()) {
                    return false;
                }
                // Parsed inline with the same outcome as parseIdOrZero, so a bad or zero id
                // returns false. The game opens with false where share_game passes true.
                int gameId;
                try {
                    gameId = Integer.parseInt(paths.get(0));
                    if (gameId == 0) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
                GameDetailActivity.start(activity, gameId, false, zone != null ? zone : TraceZone.createWithName("event_game"));
            } else if (host.equals("event_game_paid")) {
                if (paths.isEmpty()) {
                    return false;
                }
                int gameId = parseIdOrZero(paths.get(0));
                if (gameId == 0) {
                    return false;
                }
                // Uses the overload with an extra true argument and falls back to a zone named
                // event_game, the same name the event_game route uses.
                GameDetailActivity.start(activity, gameId, false, true, zone != null ? zone : TraceZone.createWithName("event_game"));
            } else if (host.equals("event_game_paidlist")) {
                // the loaded result is not used here
                GameDataManager
                        .getInstance()
                        .loadPaidGames()
                        .subscribe(new Action1<Set<Integer>>() {
                            // The error callback swallows a failed load, and the route returns
                            // true once the subscription is made, whatever the load's outcome.
                            @Override
                            public void call(Set<Integer> integers) {

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
            } else if (host.equals("event_product")) {
                if (paths.isEmpty()) {
                    return false;
                }
                // The parsed id is sent to ProductDetailActivity as extra pid; 0 and non-numeric
                // ids are refused.
                int gameId = parseIdOrZero(paths.get(0));
                if (gameId == 0) {
                    return false;
                }
                Intent i = new Intent(activity, ProductDetailActivity.class);
                i.putExtra("pid", gameId);
                activity.startActivity(i);
            } else if (host.equals("event_user")) {
                if (paths.isEmpty()) {
                    return false;
                }
                // Same id rule as above; the user id travels as extra uid.
                int uid = parseIdOrZero(paths.get(0));
                if (uid == 0) {
                    return false;
                }
                Intent i = new Intent(activity, OtherUserActivity.class);
                i.putExtra("uid", uid);
                activity.startActivity(i);
            } else if (host.equals("event")) {
                if (paths.isEmpty()) {
                    return false;
                }
                // finish_activity defaults to true when absent, so the current activity closes
                // after the web screen starts unless the link sets finish_activity=false.
                boolean finish = uri.getBooleanQueryParameter("finish_activity", true);
                String title = uri.getQueryParameter("title");
                title = title == null ? "" : title;
                String dtype = uri.getQueryParameter("danmaku_type");
                String did = uri.getQueryParameter("danmaku_id");
                // didNum stays 0 when danmaku_id is missing or non-numeric, because parseInt
                // throws on null or bad text and the empty catch keeps the default.
                int didNum = 0;
                try {
                    didNum = Integer.parseInt(did);
                } catch (Exception e) {

                }
                // Danmaku is on only with a non-empty danmaku_type and a nonzero danmaku_id. For
                // example, danmaku_type=live&danmaku_id=7 enables it, but danmaku_type alone does
                // not.
                boolean danmaku = !TextUtils.isEmpty(dtype) && didNum != 0;
                String url;
                try {
                    // The first path segment is the target URL in URL-safe Base64. Malformed
                    // Base64 makes decode throw IllegalArgumentException, which returns false, and
                    // the decoded bytes become text in the platform default charset.
                    url = new String(Base64.decode(paths.get(0), Base64.URL_SAFE));
                } catch (IllegalArgumentException e) {
                    return false;
                }
                // A segment that decodes to no bytes gives an empty URL, which is refused.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                WebActivity.startWeb(activity, url, false, title, false, "", "", "", "", danmaku, dtype, didNum);
                if (finish) {
                    activity.finish();
                }
            } else if (host.equals("event_view")) {
                if (paths.isEmpty()) {
                    return false;
                }
                String url;
                try {
                    // Decoded as in the event route. The URL is then opened with ACTION_VIEW so
                    // the system chooses the handling app; if no app can handle it, startActivity
                    // throws.
                    url = new String(Base64.decode(paths.get(0), Base64.URL_SAFE));
                } catch (IllegalArgumentException e) {
                    return false;
                }
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                Uri u = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                activity.startActivity(i);
            } else if (host.equals("event_address")) {
                Intent i = new Intent(activity, EditAddrActivity.class);
                activity.startActivity(i);
            } else if (host.equals("event_account")) {
                Intent i = new Intent(activity, EditAvatarActivity.class);
                activity.startActivity(i);
            }  else if (host.equals("event_vr_detail")) {
                Intent i = new Intent(activity, VRGameListActivity.class);
                activity.startActivity(i);
            } else if (host.equals("event_back")) {
                // Navigates back from the current activity instead of opening anything, and is
                // still reported as handled.
                activity.onBackPressed();
            } else if (host.equals("event_han_topic_detail")) {
                // There is no empty-path check: with no segment, paths.get(0) throws inside the
                // try, and the catch returns false, as it does for a non-numeric id. Unlike the
                // routes that use parseIdOrZero, an id of 0 is accepted.
                int topicId;
                try {
                    topicId = Integer.parseInt(paths.get(0));
                } catch (Exception e) {
                    return false;
                }
                Intent i = new Intent(activity, CooperActivity.class);
                i.putExtra("id", topicId);
                activity.startActivity(i);
            } else if (host.equals("event_thread")) {
                int threadId;
                try {
                    threadId = Integer.parseInt(paths.get(0));
                } catch (Exception e) {
                    return false;
                }
                // zone is passed through unchanged and may be null, since this route creates no
                // default.
                ThreadDetailActivity.launch(activity, threadId, zone);
            } else if(host.equals("event_group")){
                int groupId;
                try {
                    groupId = Integer.parseInt(paths.get(0));
                } catch (Exception e) {
                    return false;
                }
                // Same parsing rules as event_han_topic_detail.
                TeamIndexActivity.start(activity, groupId);
            } else if (host.equals("event_topic_detail")) {
                int topicId;
                try {
                    topicId = Integer.parseInt(paths.get(0));
                } catch (Exception e) {
                    return false;
                }
                // Sent as extra id, the same key that event_han_topic_detail uses for
                // CooperActivity.
                Intent i = new Intent(activity, TopicActivity.class);
                i.putExtra("id", topicId);
                activity.startActivity(i);

            } else if (host.equals("game_recommend")) {
                // Either query parameter may be absent, in which case a null string goes into the
                // bundle under text or reason.
                String text = uri.getQueryParameter("name");
                String reason = uri.getQueryParameter("description");
                Intent i = new Intent(activity, RecommendGameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("text", text);
                bundle.putString("reason", reason);
                i.putExtras(bundle);
                activity.startActivity(i);
            } else if (host.equals("search")) {
                String keyword = uri.getQueryParameter("query");
                SearchActivity.start(activity, null, keyword);
            } else if (host.equals("tools")) {
                Intent i = new Intent(activity, AppToolsActivity.class);
                activity.startActivity(i);
            } else if (host.equals("event_buy_history")) {
                Intent i = new Intent(activity, BuyHistoryActivity.class);
                activity.startActivity(i);
            } else {
                // Unknown ypw hosts are refused.
                return false;
            }
        } else {
            return false;
        }
        // Reached by every branch that did not return false, so true means a route ran, not that
        // its screen opened successfully.
        return true;
    }

    /**
     * Returns 0 for null, non-numeric or out-of-int-range text, since parseInt throws
     * NumberFormatException for each of these. Callers treat 0 as invalid, so a literal id of 0 is
     * refused too.
     */
    private static int parseIdOrZero(String segment) {
        try {
            return Integer.parseInt(segment);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
