// Endpoints of the game center API stand-in (StubServer): views of the store rows as the app's models read
// them, the envelopes, then the routes by resource. Everything is computed from the store and the request.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.netease.nimlib.sdk.msg.LocalMsgService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import server.StubServer.Err;
import server.StubServer.Q;
import static server.StubServer.F;
import static server.StubServer.M;
import static server.StubServer.arr;
import static server.StubServer.now;
import static server.StubServer.o;

final class Handlers {
    final StubServer s;
    final Map<Integer, Integer> digs = new HashMap<>();

    private Handlers(StubServer s) { this.s = s; }

    static void install(StubServer s) { new Handlers(s).routes(); }

    // ---- envelopes ----
    static StubServer.Raw page(String title, String body) {
        String t = title.replace("<", "&lt;"), b = body.replace("<", "&lt;");
        return new StubServer.Raw("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>" + b + "</p></body></html>");
    }

    static ObjectNode ok(Object... kv) { ObjectNode n = o("ret_code", 0, "message", "ok"); n.setAll(o(kv)); return n; }
    static ObjectNode v3(Object data) { return o("code", 0, "msg", "", "data", data); }

    /** Paging meta as the app's envelopes read it: every block holds the next request's offset/cursor; "next" only while more remain. */
    static ObjectNode meta(int off, int lim, int total, long cursor) {
        int next = Math.min(off + lim, total);
        ObjectNode pg = o("next", next, "offset", next, "cursor", cursor, "next_offset", next, "next_cursor", cursor, "next_page", off / Math.max(lim, 1) + 2, "next_start", next);
        ObjectNode m = o("total", total, "current", off, "page_count", (total + lim - 1) / Math.max(lim, 1));
        for (String k : new String[]{"paging", "pagination", "page", "pager", "page_info"}) m.set(k, pg);
        if (next < total) m.set("next", o("offset", next, "limit", lim, "total", total, "page", off / Math.max(lim, 1) + 2, "start", next));
        return m;
    }

    static ObjectNode pageOf(List<? extends JsonNode> items, int off, int lim, int total, long cursor) {
        return o("data", arr(items), "finish", off + items.size() >= total, "meta", meta(off, lim, total, cursor));
    }

    static <T extends JsonNode> ObjectNode list(Q q, List<T> all) {
        int off = Math.max(0, q.i("offset", 0)), lim = q.i("limit", 20);
        if (lim <= 0) lim = 20;
        return pageOf(all.subList(Math.min(off, all.size()), Math.min(off + lim, all.size())), off, lim, all.size(), Math.min(off + lim, all.size()));
    }

    static <T extends JsonNode> ObjectNode whole(List<T> all) { return pageOf(all, 0, Math.max(all.size(), 1), all.size(), 0); }

    /** A FeedPage: ResponseV3 code/msg around a list page; time-paged feeds pass the last item's time as cursor. */
    static ObjectNode feed(List<? extends JsonNode> items, int off, int lim, int total, long cursor) {
        ObjectNode r = o("code", 0, "msg", "");
        r.setAll(pageOf(items, off, lim, total, cursor));
        return r;
    }

    // ---- small utils ----
    static <T, R> List<R> map(Collection<T> c, Function<T, R> f) { return c.stream().map(f).filter(Objects::nonNull).collect(Collectors.toList()); }
    static List<ObjectNode> sorted(List<ObjectNode> l, String k, boolean desc) {
        List<ObjectNode> r = new ArrayList<>(l);
        r.sort((a, b) -> Double.compare(a.path(k).asDouble(), b.path(k).asDouble()) * (desc ? -1 : 1));
        return r;
    }
    static int I(JsonNode n, String k) { return n.path(k).asInt(); }
    static boolean has(JsonNode arr, String v) { for (JsonNode x : arr) if (x.asText().equals(v)) return true; return false; }
    static boolean match(String text, String query) { return text != null && query != null && !query.isEmpty() && text.toLowerCase().contains(query.toLowerCase()); }
    static ArrayNode ints(Collection<Integer> c) { ArrayNode a = F.arrayNode(); for (int i : c) a.add(i); return a; }
    Set<Integer> rel(String k, int id) { return s.set(k + ":" + id); }

    // ---- views: store rows as the app's models read them ----
    ObjectNode user(Q q, int id) {
        ObjectNode r = s.get("users", id);
        if (r == null) return null;
        ObjectNode u = r.deepCopy();
        if (!u.has("avatar")) u.put("avatar", avatar(r)).put("background", s.base + "/img/bg" + id + ".png");
        u.put("accid", accid(id)).put("im_token", "imt" + id).put("follow_count", rel("follow", id).size());
        u.put("fan_count", fans(id).size());
        u.put("is_followed", rel("follow", q.uid).contains(id));
        u.put("is_friend", rel("follow", q.uid).contains(id) && rel("follow", id).contains(q.uid));
        u.put("post_count", s.where("threads", t -> I(t, "uid") == id).size());
        u.put("comment_count", userComments(id).size());
        u.put("level", level(r));
        // Each user's invite code comes from its id; an account may be invited (fill in an inviter's code) in its first week.
        u.put("invite_code", "GC" + (100000 + id)).put("can_invited", r.path("created_at").asLong() > now() - 7 * 86400);
        List<ObjectNode> written = s.where("comments", c -> I(c, "uid") == id);
        u.put("recent_like", written.stream().filter(c -> c.path("created_at").asLong() > now() - 7 * 86400).mapToInt(c -> likes(c)).sum());
        u.put("total_like", I(r, "total_like") + written.stream().mapToInt(c -> rel("clike", I(c, "id")).size()).sum());
        u.put("collect_num", rel("fav", id).size());
        u.put("download_num", rel("dl", id).size());
        if (id == q.uid) u.put("recommend_point", recLeft(id));
        if (id != q.uid) u.remove(Arrays.asList("im_token", "cellphone", "telephone", "address", "recipient"));
        return u;
    }

    /** The comments a user's comment list shows: their own comments, not their replies. */
    List<ObjectNode> userComments(int uid) { return s.where("comments", c -> I(c, "uid") == uid && I(c, "parent") == 0); }

    /** A user's level: the sum of the four badge levels that the level page shows, each read from the badge rules and the
     * counter the page reads from the user (download_num, reputation, experience_points, wealth). */
    int level(ObjectNode userRow) {
        int id = I(userRow, "id");
        return badgeLevel("download_num", rel("dl", id).size()) + badgeLevel("reputation", I(userRow, "reputation"))
                + badgeLevel("experience_points", I(userRow, "experience_points")) + badgeLevel("credit", I(userRow, "wealth"));
    }

    /** The highest level of this badge type whose point the counter reaches (0 if none). */
    int badgeLevel(String type, int points) {
        int l = 0;
        for (ObjectNode b : s.where("badges", b -> type.equals(b.path("btype").asText()))) if (points >= I(b, "point")) l = Math.max(l, I(b, "level"));
        return l;
    }

    /** An identity type as the app's ThemeConfig reads it: its name, round icons (the avatar's corner badge) and tones (the pill's fill). */
    ObjectNode identity(ObjectNode t) {
        int id = I(t, "id");
        String img = s.base + "/img/identity" + id;
        return o("id", id, "pname", t.get("pname"), "desc", t.path("desc").asText(""), "declare", t.path("declare").asText(""), "roun_icon", img + ".png", "shadow_round_icon", img + "_shadow.png",
                "tone", o("day_tone", t.path("day_tone").asLong(), "night_tone", t.path("night_tone").asLong()));
    }

    String avatar(ObjectNode userRow) { return userRow.has("avatar") ? userRow.get("avatar").asText() : s.base + "/img/avatar" + I(userRow, "id") + ".png"; }
    static String accid(int uid) { return "im" + uid; }

    List<Integer> fans(int id) { List<Integer> l = new ArrayList<>(); for (ObjectNode u : s.all("users")) if (rel("follow", I(u, "id")).contains(id)) l.add(I(u, "id")); return l; }
    List<ObjectNode> users(Q q, Collection<Integer> ids) { return map(ids, i -> user(q, i)); }

    ObjectNode game(Q q, ObjectNode g) {
        if (g == null) return null;
        ObjectNode r = g.deepCopy();
        int id = I(g, "id");
        String img = s.base + "/img/";
        r.put("gid", id).put("publish_time", g.path("published_at").asLong()).put("share_url", s.base + "/share/game/" + id).put("published", published(g)).put("show_rating", true);
        if (!g.has("share")) r.put("share", g.path("intro").asText());
        if (!g.has("big_poster")) r.put("big_poster", img + "poster" + id + ".png");
        if (!g.has("icon")) r.set("icon", o("url", icon(id)));
        if (!g.has("cover")) r.set("cover", o("url", img + "cover" + id + ".png"));
        r.set("screens", arr(map(Arrays.asList(1, 2), k -> o("raw", o("url", img + "shot" + id + "_" + k + ".png")))));
        r.set("posters", arr(Collections.singletonList(o("raw", o("url", img + "poster" + id + ".png"), "thumb", o("url", img + "poster" + id + ".png")))));
        for (JsonNode p : r.path("packs")) ((ObjectNode) p).put("gid", id).put("priority", 1).put("updated_at", g.path("updated_at").asLong()).put("download_url", s.base + "/dl/" + p.path("package_name").asText() + ".apk").put("data_size", p.path("data_size").asLong());
        r.put("comment_count", comments("game", id).size());
        ObjectNode rt = g.has("rating") ? (ObjectNode) g.get("rating").deepCopy() : o();
        double sum = 0; int n = 0;
        for (int k = 1; k <= 5; k++) { int c = rt.path("rate" + k).asInt(); for (ObjectNode x : s.where("ratings", x -> I(x, "gid") == id)) if (I(x, "rate") == k) c++; rt.put("rate" + k, c); sum += c * k; n += c; }
        if (n > 0) { double average = Math.round(sum / n * 20) / 10.0; rt.put("average", average); r.put("score", average); }
        List<ObjectNode> pro = s.where("comments", c -> "game".equals(c.path("ctype").asText()) && I(c, "target") == id && I(c, "parent") == 0 && I(c, "is_pro") == 1 && c.path("exact_rate").asDouble() > 0);
        for (int k = 1; k <= 5; k++) { final int star = k; rt.put("pro_rate" + k, (int) pro.stream().filter(c -> Math.max(1, Math.min(5, (int) Math.round(c.path("exact_rate").asDouble() / 2))) == star).count()); }
        if (!pro.isEmpty()) rt.put("pro_average", Math.round(pro.stream().mapToDouble(c -> c.path("exact_rate").asDouble()).average().getAsDouble() * 10) / 10.0);
        r.set("rating", rt);
        if (!g.has("tags")) r.set("tags", F.arrayNode());
        r.put("reserve_count", g.path("reserve_count").asInt() + (int) s.all("users").stream().filter(u -> rel("resv", I(u, "id")).contains(id)).count());
        return r;
    }

    String icon(int gid) { return s.base + "/img/icon" + gid + ".png"; }
    ObjectNode game(Q q, int id) { return game(q, s.get("games", id)); }
    List<ObjectNode> games(Q q, List<ObjectNode> l) { return map(l, g -> game(q, g)); }
    List<ObjectNode> gamesById(Q q, Collection<Integer> ids) { return map(ids, i -> game(q, i)); }

    List<ObjectNode> comments(String type, int target) { return s.where("comments", c -> type.equals(c.path("ctype").asText()) && I(c, "target") == target && I(c, "parent") == 0); }

    static String ctype(String plural) { return plural.endsWith("s") ? plural.substring(0, plural.length() - 1) : plural; }

    /** A comment's likes: the seeded count and those that users tapped. */
    int likes(ObjectNode c) { return I(c, "like") + rel("clike", I(c, "id")).size(); }

    ObjectNode comment(Q q, ObjectNode c, boolean deep) {
        ObjectNode r = c.deepCopy();
        int id = I(c, "id");
        r.set("user", user(q, I(c, "uid")));
        if (I(c, "reply_uid") > 0) r.set("reply_user", user(q, I(c, "reply_uid")));
        ObjectNode replied = s.get("comments", I(c, "reply_id"));
        if (replied != null) r.set("reply_comment", comment(q, replied, false));
        Set<Integer> likes = rel("clike", id);
        r.put("like", I(c, "like") + likes.size());
        r.put("is_liked", likes.contains(q.uid));
        r.put("gid", I(c, "target"));
        r.put("type", c.path("ctype").asText());
        r.put("sub_type", I(c, "parent") > 0 ? "reply" : "comment");
        r.put("comment_type", c.path("ctype").asText());
        r.put("comment", plainText(c.path("content").asText()));
        List<ObjectNode> rs = s.where("comments", x -> I(x, "parent") == id);
        r.put("reply_count", rs.size());
        if (deep) r.set("replies", arr(map(rs.subList(0, Math.min(3, rs.size())), x -> comment(q, x, false))));
        r.set("extra", extra(c.path("ctype").asText(), I(c, "target")));
        return r;
    }

    /** The text of a comment's html (the comment editor posts <p>…</p>); plain text, as the other screens post it, stays as written, line breaks and all. */
    static String plainText(String content) { org.jsoup.nodes.Document d = org.jsoup.Jsoup.parseBodyFragment(content); return d.body().children().isEmpty() ? content : d.text(); }

    ObjectNode extra(String type, int target) {
        ObjectNode t = s.get(type.equals("game") ? "games" : type.equals("collection") ? "topics" : "threads", target);
        if (t == null) return null;
        return o("id", target, "name", t.has("name_cn") ? t.get("name_cn") : t.get("title"), "icon", type.equals("game") ? o("url", icon(target)) : null, "uri", "ypwv2://activity/" + (type.equals("game") ? "game?_i_game_id=" : type.equals("collection") ? "subject_detail?_i_id=" : "post_detail?_i_thread_id=") + target, "published", true);
    }

    List<ObjectNode> commentsView(Q q, List<ObjectNode> l) { return map(l, c -> comment(q, c, true)); }

    ObjectNode group(Q q, ObjectNode g) {
        if (g == null) return null;
        ObjectNode r = g.deepCopy();
        int id = I(g, "id");
        List<ObjectNode> mem = s.where("members", m -> I(m, "group") == id && I(m, "member_type") >= 0);
        r.put("population", mem.size());
        r.put("member_type", memberType(id, q.uid));
        r.put("post_count", s.where("threads", t -> I(t, "group") == id).size());
        r.put("incr_pc", s.where("threads", t -> I(t, "group") == id && now() - t.path("created_at").asLong() < 86400).size());
        if (g.has("gid")) r.set("game", game(q, I(g, "gid")));
        r.set("display_members", arr(users(q, map(mem.subList(0, Math.min(5, mem.size())), m -> I(m, "uid")))));
        return r;
    }

    ObjectNode group(Q q, int id) { return group(q, s.get("groups", id)); }
    int memberType(int gid, int uid) { for (ObjectNode m : s.where("members", m -> I(m, "group") == gid && I(m, "uid") == uid)) return I(m, "member_type"); return -2; }
    ObjectNode setting(int gid, int uid) { ObjectNode g = s.get("groups", gid); return o("member_type", memberType(gid, uid), "rights", g == null ? 0 : I(g, "rights"), "review_ts", 0); }

    ObjectNode thread2(Q q, ObjectNode t) {
        if (t == null) return null;
        int id = I(t, "id");
        String content = org.jsoup.Jsoup.parse(t.path("content").asText()).text();
        return o("id", id, "title", t.get("title"), "desc", content.length() > 60 ? content.substring(0, 60) : content, "abstract", content.length() > 60 ? content.substring(0, 60) : content,
                "images", t.path("images"), "videos", t.path("videos"), "comment_count", comments("thread", id).size(), "inc_count", 0,
                "support_count", I(t, "support_count"), "browse_count", I(t, "browse_count"), "created_at", t.path("created_at").asLong(),
                "score", I(t, "score"), "type", I(t, "type"), "cover_video_index", 0, "source", 0, "category", I(t, "category"), "tags", tags(t), "user", user(q, I(t, "uid")));
    }

    ObjectNode thread(Q q, ObjectNode t) {
        ObjectNode r = thread2(q, t);
        int id = I(t, "id");
        r.put("content", t.path("content").asText());
        r.set("group", group(q, I(t, "group")));
        r.put("rights", (I(t, "uid") == q.uid ? 7 | 1024 | 2048 : 0) | 256);
        r.put("is_topped", t.path("is_topped").asBoolean());
        r.put("is_collect", rel("tcol", q.uid).contains(id));
        r.set("share", o("title", t.get("title"), "desc", r.get("desc"), "url", s.base + "/share/thread/" + id));
        r.set("life", life(q, t));
        r.set("votes", votes(q, t));
        r.set("at_games", t.has("at_games") ? t.get("at_games") : F.arrayNode());
        r.set("at_users", t.has("at_users") ? t.get("at_users") : F.arrayNode());
        return r;
    }

    ArrayNode tags(ObjectNode t) {
        ArrayNode a = F.arrayNode();
        for (JsonNode i : t.path("tag_ids")) { ObjectNode b = s.get("boards", i.asInt()); if (b != null) a.add(b.deepCopy()); }
        return a;
    }

    ArrayNode votes(Q q, ObjectNode t) {
        ArrayNode a = F.arrayNode();
        for (JsonNode v : t.path("votes")) {
            ObjectNode r = (ObjectNode) v.deepCopy(); int total = 0; boolean mine = false;
            for (JsonNode it : r.path("vote_items")) total += rel("vote", I(it, "id")).size() + I(it, "vote_num");
            for (JsonNode it : r.path("vote_items")) {
                Set<Integer> who = rel("vote", I(it, "id")); int n = who.size() + I(it, "vote_num");
                ((ObjectNode) it).put("vote_num", n).put("is_select", who.contains(q.uid)).put("rate", total == 0 ? 0f : (float) n / total);
                mine |= who.contains(q.uid);
            }
            a.add(r.put("vote_num", total).put("is_vote", mine).put("is_effective", true));
        }
        return a;
    }

    ObjectNode life(Q q, ObjectNode t) {
        int id = I(t, "id");
        List<ObjectNode> gifts = s.where("lifegifts", g -> I(g, "tid") == id);
        int total = 0; Map<Integer, Integer> by = new LinkedHashMap<>();
        for (ObjectNode g : gifts) { total += I(g, "credit"); by.merge(I(g, "uid"), I(g, "credit"), Integer::sum); }
        List<Integer> top = by.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).map(Map.Entry::getKey).collect(Collectors.toList());
        long base = t.path("created_at").asLong(), seconds = Math.max(0, base + 86400L * 3 + total * 600L - now());
        return o("type", 1, "n", gifts.size(), "topk", arr(users(q, top.subList(0, Math.min(3, top.size())))), "ranking", top.indexOf(q.uid) + 1,
                "score", by.getOrDefault(q.uid, 0), "inc_score", 0, "turning_point", 100, "total", total, "exchange_rate", 10, "seconds", seconds);
    }

    ObjectNode feedItem(Q q, ObjectNode t) {
        ObjectNode g = group(q, I(t, "group"));
        return o("id", I(t, "id"), "type", 1, "user", user(q, I(t, "uid")), "group", g, "data", thread2(q, t),
                "from", g == null ? null : o("avatar", g.get("avatar"), "name", g.get("name"), "uri", "ypwv2://activity/group_info?_i_id=" + I(g, "id")));
    }

    ObjectNode env(int type, JsonNode data, JsonNode from) { return o("source", 0, "data", o("type", type, "data", data), "from", from); }
    ObjectNode threadEnv(Q q, ObjectNode t) { ObjectNode g = group(q, I(t, "group")); return env(6, thread2(q, t), g == null ? o("type", 1, "data", user(q, I(t, "uid"))) : o("type", 3, "data", g)); }

    ObjectNode topic(Q q, ObjectNode t, boolean withGames) {
        if (t == null) return null;
        ObjectNode r = t.deepCopy();
        String img = s.base + "/img/topic" + I(t, "id");
        r.remove("gids");
        r.put("banner_url", img + ".png").put("content_img_url", img + "c.png").set("banner", o("url", img + ".png"));
        r.set("content_img", o("url", img + "c.png"));
        r.set("referrer", user(q, I(t, "uid")));
        if (withGames) r.set("games", arr(gamesById(q, ids(t.path("gids")))));
        return r;
    }

    static List<Integer> ids(JsonNode a) { List<Integer> l = new ArrayList<>(); for (JsonNode x : a) l.add(x.asInt()); return l; }

    // ---- routes ----
    void on(String spec, StubServer.H h) { s.on(spec, h); }

    void routes() {
        system(); accounts(); gamesRoutes(); topicsRoutes(); commentRoutes(); userRoutes(); threadRoutes(); feedRoutes();
        groupRoutes(); searchRoutes(); mallRoutes(); payRoutes(); messageRoutes(); roleRoutes(); miscRoutes();
    }

    void system() {
        on("GET /api/v2/startpage/latest", q -> {
            long n = now();
            for (ObjectNode p : sorted(s.all("startpage"), "id", true))
                if (p.path("start").asLong() <= n && (p.path("end").asLong() == 0 || n < p.path("end").asLong())) return o("url", p.get("url"), "jump_url", p.get("jump_url"), "duration", p.path("duration").asInt(3000));
            return o();
        });
        on("GET /api/v2/introductions", q -> whole(sorted(s.where("docs", d -> q.s("position") == null || q.s("position").equals(d.path("position").asText())), "rank", false)));
        on("GET /api/v2/releases/latest", q -> {
            int v = q.i("version", 0);
            ObjectNode r = sorted(s.all("releases"), "version_code", true).get(0);
            boolean newer = I(r, "version_code") > v;
            return ok("latest_version_code", I(r, "version_code"), "latest_version_name", r.get("version_name"), "need_update", newer && v < I(r, "min_version"),
                    "update_url", r.get("url"), "cdn_url", r.get("url"), "title", r.get("title"), "update_msg", r.get("msg"), "size", I(r, "size"), "no_disturb", false, "qr_code", r.get("qr_code"));
        });
        on("GET /api/v2/maintenance/latest", q -> {
            for (ObjectNode m : s.all("maintenance")) if (m.path("start").asLong() <= now() && now() < m.path("end").asLong()) return ok("title", m.get("title"), "content", m.get("content"), "start", m.get("start"), "end", m.get("end"));
            return ok();
        });
        on("GET /api/v2/client-check", q -> ok("server_time", now(), "uid", q.uid));
        on("GET /api/v2/hot_config", q -> { JsonNode c = s.tab("hot_config").path(0).path(q.s("key") == null ? "" : q.s("key")); return M.writeValueAsString(c.isMissingNode() ? o() : c); });
        on("GET /api/v2/app_confs", q -> whole(s.all("app_confs")));
        on("GET /api/v2/fp_tokens", q -> o("method", "POST", "url", s.base + "/upload", "token", s.newToken(q.uid), "project_name", "stub"));
        on("POST /upload", q -> {
            String name = "up" + System.nanoTime() % 100000 + ".png", b = new String(q.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
            byte[] file = Arrays.copyOfRange(q.raw, b.indexOf("\r\n\r\n", b.indexOf("name=\"file\"")) + 4, b.lastIndexOf("\r\n--"));
            s.pngs.put(name, file);
            return o("url", s.base + "/img/" + name, "mime", "image/png", "fsize", file.length);
        });
        on("GET /api/v2/patch", q -> o("enabled", false));
        on("GET /web/*", q -> { ObjectNode p = s.where("pages", x -> x.path("path").asText().equals(q.p.get(0))).stream().findFirst().orElseThrow(() -> new Err(404, "no page")); return page(p.path("title").asText(), p.path("body").asText()); });
        on("GET /share/*/#", q -> {
            String k = q.p.get(0);
            ObjectNode t = s.must(k.equals("game") ? "games" : k.equals("thread") ? "threads" : k.equals("promo") ? "promotions" : "topics", q.p(1));
            return page(t.has("name_cn") ? t.path("name_cn").asText() : t.path("title").asText(), t.has("intro") ? t.path("intro").asText() : t.has("content") ? t.path("content").asText() : t.path("brief").asText());
        });
        on("POST /log/list/v2", q -> { s.tab("logs").add(q.b); return ok(); });
        on("POST /api/v2/statistics", q -> { s.tab("logs").add(q.b); return ok(); });
    }

    static Q as(int uid) { Q q = new Q(); q.uid = uid; return q; }
    ObjectNode loginResult(int uid, String tk) { return o("ret_code", 200, "token", tk, "user", user(as(uid), uid)); }

    static String account(Q q) { for (String k : new String[]{"urs_id", "id", "account", "username", "ursId", "user_id"}) if (q.bs(k) != null && !q.bs(k).isEmpty()) return q.bs(k); return null; }

    void accounts() {
        on("POST /api/v2/registeration", q -> {
            int uid = s.newGuest();
            String tk = s.newToken(uid), dev = q.b.path("Android_id").asText("dev" + uid);
            return o("token", tk, "devid", dev, "new_devid", "n" + dev, "client_id", "c" + uid, "mgroup_ids", F.arrayNode());
        });
        on("POST /api/v2/devices", q -> o("token", q.token, "devid", "dev" + q.uid, "new_devid", "ndev" + q.uid, "mgroup_ids", F.arrayNode()));
        on("POST /api/v2/login", q -> {
            String acct = account(q);
            int type = q.bi("login_type", "type");
            if (acct == null || acct.isEmpty()) return o("ret_code", 400, "token", null, "user", null);
            ObjectNode u = s.where("users", x -> acct.equals(x.path("bind_username").asText())).stream().findFirst().orElse(null);
            if (u == null) {
                u = s.get("users", s.newGuest());
                String nick = acct.contains("@") ? acct.substring(0, acct.indexOf('@')) : acct.length() > 4 ? "玩家" + acct.substring(acct.length() - 4) : "玩家" + acct;
                u.put("bind_username", acct).put("login_type", type).put("nickname", nick);
            }
            return loginResult(I(u, "id"), s.newToken(I(u, "id")));
        });
        on("POST /api/v2/logout", q -> { s.revoked.add(q.token); int g = s.newGuest(); return loginResult(g, s.newToken(g)); });
        StubServer.H bind = q -> {
            ObjectNode u = s.must("users", q.uid);
            String acct = account(q);
            if (acct == null) return o("ret_code", 400, "token", q.token, "user", user(q, q.uid));
            u.put("bind_username", acct).put("login_type", q.bi("login_type", "type"));
            return loginResult(q.uid, q.token);
        };
        on("POST /api/v2/bind", bind);
        on("POST /api/v2/binding", bind);
    }

    List<ObjectNode> filterGames(Q q, Predicate<ObjectNode> p) {
        Integer lt = q.s("size_lt") == null ? null : q.i("size_lt", 0), gt = q.s("size_gt") == null ? null : q.i("size_gt", 0);
        return s.where("games", g -> {
            long mb = g.path("packs").path(0).path("size").asLong() / 1048576;
            return p.test(g) && (lt == null || mb < lt) && (gt == null || mb > gt) && (!"true".equals(q.s("is_chinese")) || has(g.path("tags"), "中文"))
                    && (!"true".equals(q.s("controller")) || has(g.path("tags"), "手柄")) && (!"true".equals(q.s("no_need_net")) || !has(g.path("tags"), "联网"));
        });
    }

    List<ObjectNode> sortGames(Q q, List<ObjectNode> l) {
        String sort = q.s("sort") == null ? "" : q.s("sort");
        return sorted(l, sort.contains("score") ? "score" : sort.contains("new") || sort.contains("time") ? "published_at" : "download_count", true);
    }

    Set<String> tagNames(Collection<Integer> ids) {
        Set<String> r = new HashSet<>();
        for (ObjectNode g : s.all("taggroups")) for (JsonNode t : g.path("tags")) if (ids.contains(I(t, "id"))) r.add(t.path("tag").asText());
        return r;
    }

    boolean published(ObjectNode g) { return g.path("published").asBoolean(true); }

    void gamesRoutes() {
        on("GET /api/v2/games/filters", q -> whole(s.all("filters")));
        on("GET /api/v2/games", q -> {
            String tag = q.s("tag");
            Set<String> names = tag == null ? null : tag.matches("\\d+") ? tagNames(Collections.singleton(Integer.parseInt(tag))) : Collections.singleton(tag);
            return list(q, games(q, sortGames(q, filterGames(q, g -> published(g) && (names == null || names.stream().anyMatch(n -> has(g.path("tags"), n)))))));
        });
        on("GET /api/v2/games/mytags", q -> {
            Set<String> names = tagNames(rel("mytags", q.uid));
            return list(q, games(q, sortGames(q, filterGames(q, g -> published(g) && (names.isEmpty() || names.stream().anyMatch(n -> has(g.path("tags"), n)))))));
        });
        on("GET /api/v2/games/hot", q -> list(q, games(q, sorted(s.where("games", g -> published(g)), "download_count", true))));
        on("GET /api/v2/games/new", q -> list(q, games(q, sorted(s.where("games", g -> published(g)), "published_at", true))));
        on("GET /api/v2/games/beta", q -> list(q, games(q, s.where("games", g -> I(g, "beta_stat") > 0))));
        on("GET /api/v2/games/reservation", q -> list(q, games(q, s.where("games", g -> !published(g) || I(g, "beta_stat") > 0))));
        on("GET /api/v2/games/pay", q -> list(q, games(q, s.where("games", g -> g.path("is_pay_for").asBoolean()))));
        on("GET /api/v2/games/guess", q -> {
            Set<Integer> mine = new HashSet<>(rel("dl", q.uid)); mine.addAll(rel("fav", q.uid));
            List<ObjectNode> l = sorted(s.where("games", g -> published(g) && !mine.contains(I(g, "id"))), "score", true);
            if (!l.isEmpty()) Collections.rotate(l, -(q.i("refresh", 0) * 3 % l.size()));
            return list(q, games(q, l));
        });
        on("GET /api/v2/games/#/same_developer", q -> { ObjectNode g = s.must("games", q.p(0)); return list(q, games(q, s.where("games", x -> x != g && x.path("developer").equals(g.path("developer"))))); });
        on("GET /api/v2/games/#/similar_games", q -> { ObjectNode g = s.must("games", q.p(0)); return list(q, games(q, similar(g))); });
        on("GET /api/v2/games/*", q -> {
            List<Integer> ids = ids(M.valueToTree(q.p.get(0).split(",")));
            if (q.s("limit") != null || ids.size() != 1) return list(q, gamesById(q, ids));
            ObjectNode g = game(q, ids.get(0)); if (g == null) throw new Err(404, "no game"); return g;
        });
        on("GET /api/v2/recommends", q -> list(q, games(q, sorted(s.where("games", g -> published(g) && g.path("score").asDouble() >= 8.5), "updated_at", true))));
        on("GET /api/v2/recommends/game/#", q -> whole(games(q, similar(s.must("games", q.p(0))))));
        on("GET /api/v2/tools", q -> list(q, games(q, s.where("games", g -> "tool".equals(g.path("category").asText())))));
        on("GET /api/v2/packs/#", q -> { for (ObjectNode g : s.all("games")) for (JsonNode p : game(q, g).path("packs")) if (I(p, "id") == q.p(0)) return p; throw new Err(404, "no pack"); });
        on("PATCH /api/v2/videos/#", q -> {
            for (ObjectNode g : s.all("games")) for (JsonNode v : g.path("video")) if (I(v, "id") == q.p(0)) { ((ObjectNode) v).put("play_count", I(v, "play_count") + Math.max(1, q.bi("incre"))); return ok("play_count", I(v, "play_count")); }
            throw new Err(404, "no video");
        });
        on("GET /api/v2/tags", q -> whole(s.all("taggroups")));
        on("GET /api/v2/users/mine/tags", q -> o("tag_ids", ints(rel("mytags", q.uid)), "ids", ints(rel("mytags", q.uid))));
        on("POST /api/v2/users/mine/tags", q -> { Set<Integer> t = rel("mytags", q.uid); t.clear(); t.addAll(q.bl("tag_ids", "ids")); return ok(); });
        on("GET /api/v2/games/#/collections", q -> whole(map(s.where("topics", t -> ids(t.path("gids")).contains(q.p(0))), t -> topic(q, t, false))));
    }

    List<ObjectNode> similar(ObjectNode g) { return s.where("games", x -> x != g && published(x) && overlap(x.path("tags"), g.path("tags"))); }

    static boolean overlap(JsonNode a, JsonNode b) { for (JsonNode x : a) if (has(b, x.asText())) return true; return false; }

    // ---- user game lists ----
    StubServer.H relList(String k) { return q -> list(q, gamesById(q, rev(rel(k, q.p.isEmpty() ? q.uid : q.p(0))))); }
    StubServer.H relAdd(String k, String... keys) { return q -> { for (int id : q.bl(keys)) rel(k, q.uid).add(id); return ok(); }; }
    StubServer.H relDel(String k, String... keys) { return q -> { rel(k, q.uid).removeAll(q.bl(keys)); return ok(); }; }
    static List<Integer> rev(Collection<Integer> c) { List<Integer> l = new ArrayList<>(c); Collections.reverse(l); return l; }

    void topicsRoutes() {
        on("GET /api/v2/collections", q -> list(q, map(sorted(s.where("topics", t -> q.s("coll_type") == null || q.s("coll_type").isEmpty() || q.s("coll_type").equals(t.path("coll_type").asText())), "publish_time", true), t -> topic(q, t, true))));
        on("GET /api/v2/collections/han", q -> list(q, map(s.where("topics", t -> "han".equals(t.path("coll_type").asText())), t -> topic(q, t, true))));
        on("GET /api/v2/collections/*", q -> {
            String k = q.p.get(0);
            ObjectNode t = k.matches("\\d+") ? s.get("topics", Integer.parseInt(k)) : s.where("topics", x -> k.equals(x.path("coll_type").asText())).stream().findFirst().orElse(null);
            if (t == null) throw new Err(404, "no collection");
            return topic(q, t, true);
        });
        on("GET /api/v2/collections/#/games", q -> list(q, gamesById(q, ids(s.must("topics", q.p(0)).path("gids")))));
        on("GET /api/v2/users/@/favorite_collections", q -> list(q, map(rev(rel("fcoll", q.p(0))), i -> topic(q, s.get("topics", i), false))));
        on("POST /api/v2/users/mine/favorite_collections", q -> { int id = q.bi("topic_id", "id", "cid"); rel("fcoll", q.uid).add(id); return topic(q, s.must("topics", id), false); });
        on("DELETE /api/v2/users/mine/favorite_collections", q -> { int id = q.bi("topic_id", "id", "cid"); rel("fcoll", q.uid).remove(id); return topic(q, s.must("topics", id), false); });
        on("GET /api/v2/users/mine/layout", q -> { JsonNode l = s.tab("layouts").path(0); return o("explore", l.has(String.valueOf(q.uid)) ? l.get(String.valueOf(q.uid)) : l.get("0")); });
        on("POST /api/v2/users/mine/layout", q -> { ((ObjectNode) s.tab("layouts").get(0)).set(String.valueOf(q.uid), q.b.path("explore")); return ok(); });
    }

    // ---- comments & ratings ----
    ObjectNode newComment(Q q, String type, int target, int parent) {
        String content = q.bs("content") != null ? q.bs("content") : q.bs("comment");
        if (content == null || content.trim().isEmpty()) throw new Err(400, "评论内容不能为空");
        ObjectNode parentRow = parent > 0 ? s.must("comments", parent) : null;
        ObjectNode c = o("uid", q.uid, "ctype", parentRow != null ? parentRow.path("ctype").asText() : type, "target", parentRow != null ? I(parentRow, "target") : target,
                "content", content, "exact_rate", q.bi("score", "rate"), "like", 0, "parent", parent, "reply_uid", parentRow == null ? 0 : q.bi("to_uid", "reply_uid") > 0 ? q.bi("to_uid", "reply_uid") : I(parentRow, "uid"),
                "is_pro", 0, "reply_id", q.bi("reply_id"), "created_at", now(), "updated_at", now(), "images", q.b.path("images"), "at_users", q.b.path("at_users"), "at_games", q.b.path("at_games"));
        s.add("comments", c);
        if (parent == 0 && "game".equals(type) && q.bi("score", "rate") > 0) rate(q.uid, target, q.bi("score", "rate"), content);
        ObjectNode view = comment(q, c, true);
        ObjectNode thread = parent == 0 && "thread".equals(type) ? s.get("threads", target) : null;
        notice(q, parent > 0 ? I(c, "reply_uid") : thread != null ? I(thread, "uid") : 0, "sys_comment", o("comment", view));
        return view;
    }

    void rate(int uid, int gid, int rate, String comment) {
        for (ObjectNode r : s.where("ratings", r -> I(r, "uid") == uid && I(r, "gid") == gid)) s.remove("ratings", I(r, "id"));
        s.add("ratings", o("uid", uid, "gid", gid, "rate", rate, "comment", comment, "created_at", now()));
    }

    ObjectNode qualify(int uid, int gid) {
        ObjectNode r = s.where("ratings", x -> I(x, "uid") == uid && I(x, "gid") == gid).stream().findFirst().orElse(null);
        return o("gid", gid, "qualified", rel("dl", uid).contains(gid) || r != null, "exact_rate", r == null ? 0 : I(r, "rate") * 2, "rate", r == null ? 0 : I(r, "rate"));
    }

    /** The account's newest comment on a game, the one game_last_comment answers; null when it has none. */
    ObjectNode lastComment(int uid, int gid) {
        List<ObjectNode> l = byTime(s.where("comments", c -> I(c, "uid") == uid && "game".equals(c.path("ctype").asText()) && I(c, "target") == gid && I(c, "parent") == 0));
        return l.isEmpty() ? null : l.get(0);
    }

    List<ObjectNode> byTime(List<ObjectNode> l) { return sorted(l, "created_at", true); }
    /** The sort popup's order: 2 oldest first, 3 most liked first, else (1, none) newest first. */
    List<ObjectNode> byOrder(Q q, List<ObjectNode> l) {
        int order = q.i("order", 1);
        if (order == 2) return sorted(l, "created_at", false);
        List<ObjectNode> r = byTime(l);
        if (order == 3) r.sort(Comparator.comparingInt((ObjectNode c) -> likes(c)).reversed());
        return r;
    }
    List<ObjectNode> hot(List<ObjectNode> l) { List<ObjectNode> r = sorted(l, "like", true); return r.subList(0, Math.min(5, r.size())); }

    void commentRoutes() {
        for (String t : new String[]{"games", "collections"}) {
            String ct = ctype(t);
            on("GET /api/v2/" + t + "/#/comments", q -> {
                ObjectNode r = list(q, commentsView(q, byOrder(q, comments(ct, q.p(0)))));
                ((ObjectNode) r.get("meta")).put("comment_num", s.where("comments", c -> ct.equals(c.path("ctype").asText()) && I(c, "target") == q.p(0)).size());
                return r;
            });
            on("POST /api/v2/" + t + "/#/comments", q -> newComment(q, ct, q.p(0), 0));
        }
        on("GET /api/v2/games/#/hot_comments", q -> whole(commentsView(q, hot(comments("game", q.p(0))))));
        on("GET /api/v2/games/#/rec_comments", q -> whole(commentsView(q, hot(s.where("comments", c -> "game".equals(c.path("ctype").asText()) && I(c, "target") == q.p(0) && I(c, "parent") == 0 && c.path("content").asText().length() > 10)))));
        on("GET /api/v2/games/#/pro_comments", q -> list(q, commentsView(q, byTime(s.where("comments", c -> "game".equals(c.path("ctype").asText()) && I(c, "target") == q.p(0) && I(c, "is_pro") == 1)))));
        on("GET /api/v2/users/@/comments", q -> list(q, commentsView(q, byTime(s.where("comments", c -> I(c, "uid") == q.p(0) && I(c, "parent") == 0)))));
        on("GET /api/v2/comments/#", q -> comment(q, s.must("comments", q.p(0)), true));
        on("DELETE /api/v2/comments/#", q -> {
            ObjectNode c = s.must("comments", q.p(0));
            if (I(c, "uid") != q.uid) throw new Err(403, "只能删除自己的评论");
            ObjectNode r = comment(q, c, false);
            s.remove("comments", q.p(0));
            for (ObjectNode x : s.where("comments", x -> I(x, "parent") == q.p(0))) s.remove("comments", I(x, "id"));
            return r;
        });
        on("GET /api/v2/comments/#/replies", q -> {
            List<ObjectNode> l = sorted(s.where("comments", c -> I(c, "parent") == q.p(0)), "created_at", q.i("reverse", 0) == 1);
            return list(q, map(l, c -> comment(q, c, false)));
        });
        on("POST /api/v2/comments/#/replies", q -> newComment(q, null, 0, q.p(0)));
        on("POST /api/v2/comments/#/likes", q -> {
            ObjectNode c = s.must("comments", q.p(0));
            if (rel("clike", I(c, "id")).add(q.uid)) notice(q, I(c, "uid"), "sys_like", o("data", o("user", user(q, q.uid), "comment", comment(q, c, false), "time", now())));
            return comment(q, c, true);
        });
        on("DELETE /api/v2/comments/#/likes", q -> { rel("clike", q.p(0)).remove(q.uid); return comment(q, s.must("comments", q.p(0)), true); });
        on("POST /api/v2/comments/#/reports", q -> { s.add("reports", o("uid", q.uid, "comment_id", q.p(0), "created_at", now())); return comment(q, s.must("comments", q.p(0)), false); });
        on("GET /api/v2/comments_extra", q -> {
            ObjectNode t = s.get("threads", q.i("pid", 0));
            int gid = q.i("gid", 0) > 0 ? q.i("gid", 0) : t == null ? 0 : I(t, "group");
            ObjectNode g = s.get("groups", gid);
            List<Integer> owner = new ArrayList<>(), admins = new ArrayList<>();
            for (ObjectNode m : s.where("members", m -> I(m, "group") == gid)) { if (I(m, "member_type") == 2) owner.add(I(m, "uid")); if (I(m, "member_type") == 1) admins.add(I(m, "uid")); }
            return o("gid", gid, "owner", owner, "admins", admins, "rights", g == null ? 0 : I(g, "rights"), "display_mode", 1, "owner_title", g == null ? null : g.get("owner_title"), "admin_title", g == null ? null : g.get("admin_title"));
        });
        on("GET /api/v2/users/mine/game_last_comment/#", q -> { ObjectNode c = lastComment(q.uid, q.p(0)); return c == null ? o() : o("comment", comment(q, c, true)); });
        on("GET /api/v2/users/mine/game_ratings/#", q -> qualify(q.uid, q.p(0)));
        on("POST /api/v2/users/mine/game_ratings/#", q -> { int r = q.bi("rate"); if (r < 1 || r > 100) throw new Err(400, "评分应为0.1到10分"); ((ObjectNode) q.b).put("rate", Math.max(1, Math.round(r / 20f)));
            // A rating's text is the account's comment on the game: a later rating edits it in place.
            String text = q.bs("comment"); ObjectNode own = lastComment(q.uid, q.p(0));
            if (text == null || text.trim().isEmpty()) rate(q.uid, q.p(0), q.bi("rate"), null);
            else {
                if (own == null) own = s.must("comments", I(newComment(q, "game", q.p(0), 0), "id"));
                else { own.put("content", text).put("updated_at", now()); rate(q.uid, q.p(0), q.bi("rate"), text); }
            }
            if (own != null) own.put("exact_rate", r / 10.0); // the comment keeps the score given, on the app's 0–10, with or without new text
            return qualify(q.uid, q.p(0)); });
        on("GET /api/v2/users/mine/game_ratings", q -> list(q, map(s.where("ratings", r -> I(r, "uid") == q.uid), r -> qualify(q.uid, I(r, "gid")))));
        on("POST /api/v2/games/#/feedbacks", q -> { ObjectNode f = q.b.deepCopy(); s.add("feedbacks", f.put("gid", q.p(0)).put("uid", q.uid)); return ok(); });
    }

    // ---- users & social ----
    void userRoutes() {
        // The app asks for one identity type by its number (UserTypeRepository passes a user's identity_type as "tid"); without it, the types.
        on("GET /api/v2/users/user_type", q -> {
            if (q.s("tid") == null) return v3(list(q, map(s.all("identity_types"), this::identity)).get("data"));
            ObjectNode t = s.get("identity_types", q.i("tid", 0));
            return v3(t == null ? null : identity(t));
        });
        on("GET /api/v2/users/hot_commentators", q -> list(q, sorted(users(q, map(s.all("users"), u -> I(u, "id"))), "recent_like", true)));
        on("GET /api/v2/users/top_commentators", q -> list(q, sorted(users(q, map(s.all("users"), u -> I(u, "id"))), "total_like", true)));
        on("GET /api/v2/users/@/follows", q -> list(q, users(q, rev(rel("follow", q.p(0))))));
        on("GET /api/v2/users/@/fans", q -> list(q, users(q, fans(q.p(0)))));
        on("GET /api/v2/users/mine/friends", q -> list(q, users(q, s.set("follow:" + q.uid).stream().filter(i -> rel("follow", i).contains(q.uid)).collect(Collectors.toList()))));
        on("POST /api/v2/users/mine/follows", q -> { for (int u : q.bl("uid", "uids")) { s.must("users", u); if (u != q.uid && rel("follow", q.uid).add(u)) notice(q, u, "sys_follow", o("data", o("user", user(q, q.uid), "time", now()))); } return ok(); });
        on("DELETE /api/v2/users/mine/follows", relDel("follow", "uid", "uids"));
        on("GET /api/v2/users/mine/at_list", q -> whole(users(q, rev(rel("follow", q.uid)))));
        StubServer.H patch = q -> {
            ObjectNode u = s.must("users", q.uid);
            Iterator<Map.Entry<String, JsonNode>> it = q.b.fields();
            while (it.hasNext()) { Map.Entry<String, JsonNode> e = it.next(); if (!KEPT.contains(e.getKey()) && !e.getValue().isNull()) u.set(e.getKey(), e.getValue()); }
            return user(q, q.uid);
        };
        on("PATCH /api/v2/users/mine", patch);
        on("GET /api/v2/users/@", q -> { ObjectNode u = user(q, q.p(0)); if (u == null) throw new Err(404, "no user"); return u; });
        on("POST /api/v2/reports/illegal", q -> { s.add("reports", ((ObjectNode) q.b.deepCopy()).put("uid", q.uid).put("created_at", now())); return ok(); });
        on("POST /api/v2/reports", q -> { s.add("reports", ((ObjectNode) q.b.deepCopy()).put("uid", q.uid).put("created_at", now())); return ok(); });
        on("POST /api/v2/im/friends", q -> { int u = q.bi("target_uid", "uid"); s.must("users", u); if (q.bi("op") == 4) rel("follow", q.uid).remove(u); else if (q.bi("op") == 3 && u != q.uid) rel("follow", q.uid).add(u); return ok(); });
        on("GET /api/v2/users/@/activities", q -> list(q, activities(q, q.p(0))));
        on("GET /api/v2/users/@/favorites", relList("fav"));
        on("POST /api/v2/users/mine/favorites", relAdd("fav", "gid", "gids"));
        on("DELETE /api/v2/users/mine/favorites", relDel("fav", "gid", "gids"));
        on("GET /api/v2/users/@/downloads", relList("dl"));
        on("GET /api/v2/medals", q -> whole(s.all("medals")));
        on("GET /api/v2/magic_game", q -> { for (ObjectNode g : s.where("games", g -> g.path("magic").asBoolean() && !rel("magic_skip", q.uid).contains(I(g, "id")))) return game(q, g); throw new Err(404, "no game"); });
        on("POST /api/v2/magic_game/#/skip", q -> { rel("magic_skip", q.uid).add(q.p(0)); return ok(); });
        on("POST /api/v2/users/mine/downloads", q -> { int g = q.bi("gid"); s.must("games", g); rel("dl", q.uid).remove(g); rel("dl", q.uid).add(g); ObjectNode r = s.get("games", g); r.put("download_count", I(r, "download_count") + 1); return ok(); });
        on("DELETE /api/v2/users/mine/downloads", relDel("dl", "gid", "gids"));
        on("GET /api/v2/users/mine/games", relList("dl"));
        on("DELETE /api/v2/users/mine/games", relDel("dl", "gid", "gids"));
        on("GET /api/v2/users/mine/reservations", relList("resv"));
        on("POST /api/v2/users/mine/reservations", relAdd("resv", "gid", "gids"));
        on("DELETE /api/v2/users/mine/reservations", relDel("resv", "gid", "gids"));
        on("POST /api/v2/users/mine/update", q -> {
            List<ObjectNode> r = new ArrayList<>();
            for (JsonNode a : q.b.path("apps")) for (ObjectNode g : s.all("games")) for (JsonNode p : g.path("packs"))
                if (p.path("package_name").asText().equals(a.path("p").asText()) && !p.path("fingerprint").asText("x").equals(a.path("m").asText())) r.add(game(q, g));
            return whole(r);
        });
        on("POST /api/v2/users/mine/apps", q -> { s.tab("apps").add(((ObjectNode) q.b.deepCopy()).put("uid", q.uid)); return ok(); });
        on("GET /api/v2/users/mine/recommends", q -> list(q, map(byTime(s.where("recommends", r -> I(r, "uid") == q.uid && (q.s("rec_type") == null || q.s("rec_type").equals(r.path("rec_type").asText())))),
                r -> o("id", I(r, "id"), "name", r.get("name"), "rec_type", r.get("rec_type"), "stat", I(r, "stat"), "create_time", r.get("created_at")))));
        on("POST /api/v2/users/mine/recommends", q -> {
            if (q.bs("name") == null) throw new Err(400, "名称不能为空");
            if (recLeft(q.uid) <= 0) throw new Err(403, "今日推荐次数已用完");
            s.add("recommends", o("uid", q.uid, "name", q.bs("name"), "rec_type", q.b.path("rec_type").asText("game"), "intro", q.bs("intro"), "stat", 0, "created_at", now()));
            return ok();
        });
    }

    /** A user's fields that the server keeps or counts, not the user: the app sends its whole user (every counter, 0 or not) with an edit. */
    static final Set<String> KEPT = new HashSet<>(Arrays.asList("id", "timestamp", "signature", "user_type", "identity_type", "credits", "total_credits", "wealth", "level",
            "experience_points", "reputation", "total_like", "recent_like", "recommend_point", "follow_count", "fan_count", "comment_count", "post_count", "collect_num",
            "download_num", "is_followed", "is_friend", "accid", "im_token"));

    /** Recommendations to the editors: five a day. */
    int recLeft(int uid) { return Math.max(0, 5 - s.where("recommends", r -> I(r, "uid") == uid && r.path("created_at").asLong() > now() - 86400).size()); }

    List<ObjectNode> activities(Q q, int uid) {
        List<ObjectNode> r = new ArrayList<>();
        for (ObjectNode c : byTime(s.where("comments", c -> I(c, "uid") == uid)))
            r.add(o("id", I(c, "id"), "verb", "COMMENT", "action_text", "发表了评论", "created_at", c.get("created_at"), "updated_at", c.get("created_at"), "uid", uid, "target_type", "comment", "target", comment(q, c, false)));
        for (ObjectNode t : byTime(s.where("threads", t -> I(t, "uid") == uid)))
            r.add(o("id", 100000 + I(t, "id"), "verb", "ADD_POST", "action_text", "发表了帖子", "created_at", t.get("created_at"), "updated_at", t.get("created_at"), "uid", uid, "target_type", "thread", "target", thread2(q, t)));
        return sorted(r, "created_at", true);
    }

    // ---- threads ----
    List<ObjectNode> visibleThreads() { return byTime(s.where("threads", t -> !t.path("deleted").asBoolean())); }

    ObjectNode saveThread(Q q, ObjectNode t) {
        for (String k : new String[]{"title", "content", "images", "videos", "at_games", "at_users", "category", "cover_video_index"}) if (q.b.has(k)) t.set(k, q.b.get(k));
        if (q.b.has("tag_ids")) t.set("tag_ids", q.b.get("tag_ids"));
        if (q.b.has("pid") && I(q.b, "pid") > 0) t.put("group", I(q.b, "pid"));
        if (t.path("title").asText().trim().isEmpty() && t.path("content").asText().trim().isEmpty()) throw new Err(400, "标题和内容不能都为空");
        return t;
    }

    void threadRoutes() {
        on("GET /api/v2/official-recommend-posts", q -> whole(map(s.where("threads", t -> I(t, "uid") == 7), t -> thread2(q, t))));
        on("GET /api/v2/users/@/posts", q -> list(q, map(byTime(s.where("threads", t -> I(t, "uid") == q.p(0))), t -> thread2(q, t))));
        on("GET /api/v2/game/#/threads", q -> list(q, map(byTime(s.where("threads", t -> I(t, "gid") == q.p(0))), t -> o("type", 6, "data", thread2(q, t)))));
        on("GET /api/v2/thread/#/relatives", q -> { ObjectNode t = s.must("threads", q.p(0)); return whole(map(s.where("threads", x -> x != t && (I(x, "group") == I(t, "group") || overlap(x.path("tag_ids"), t.path("tag_ids")))), x -> thread2(q, x))); });
        on("GET /api/v2/thread/collections", q -> list(q, map(rev(rel("tcol", q.uid)), i -> s.get("threads", i) == null ? null : feedItem(q, s.get("threads", i)))));
        on("POST /api/v2/thread/#/collections", q -> { s.must("threads", q.p(0)); rel("tcol", q.uid).add(q.p(0)); return ok(); });
        on("DELETE /api/v2/thread/#/collections", q -> { rel("tcol", q.uid).remove(q.p(0)); return ok(); });
        on("GET /api/v2/thread/hot_list", q -> {
            ObjectNode r = list(q, map(sorted(s.all("threads"), "score", true), t -> feedItem(q, t))), m = (ObjectNode) r.get("meta");
            // ThreadRemoteSource sends the cursor's type back as the next offset.
            m.set("cursor", o("id", r.path("data").path(r.path("data").size() - 1).path("id").asInt(), "type", m.path("paging").path("next_offset").asInt()));
            return r;
        });
        on("GET /api/v2/tags/#/threads", q -> {
            ObjectNode l = list(q, map(s.where("threads", t -> ids(t.path("tag_ids")).contains(q.p(0)) || q.p(0) == 0), t -> thread2(q, t)));
            return v3(o("posts", l.get("data"))).set("meta", l.get("meta"));
        });
        on("GET /api/v2/thread/*/tags", q -> list(q, "hot".equals(q.p.get(0)) ? sorted(s.all("boards"), "recommend_weight", true) : sorted(s.all("boards"), "id", true)));
        on("POST /api/v2/votes", q -> {
            ArrayNode out = F.arrayNode();
            for (JsonNode v : q.b.path("votes")) for (ObjectNode t : s.all("threads")) for (JsonNode vi : t.path("votes")) if (I(vi, "id") == I(v, "vote_main_id")) {
                for (JsonNode it : vi.path("vote_items")) rel("vote", I(it, "id")).remove(q.uid);
                for (JsonNode it : v.path("vote_item_list")) rel("vote", it.asInt()).add(q.uid);
                for (JsonNode r : votes(q, t)) if (I(r, "id") == I(vi, "id")) out.add(r);
            }
            return v3(out);
        });
        on("POST /api/v2/thread/#/publicity", q -> { s.must("threads", q.p(0)).put("is_topped", true); return ok(); });
        on("DELETE /api/v2/thread/#/publicity", q -> { s.must("threads", q.p(0)).put("is_topped", false); return ok(); });
        on("GET /api/v2/thread/confs", q -> o("turning_point", 100, "lifespan", Arrays.asList(1, 3, 7), "rights", 1));
        on("GET /api/v2/thread/#/base", q -> {
            ObjectNode t = s.must("threads", q.p(0));
            return o("pid", I(t, "group"), "title", t.get("title"), "content", t.get("content"), "images", t.get("images"), "videos", t.get("videos"), "tag_ids", t.get("tag_ids"),
                    "category", I(t, "category"), "cover_video_index", 0, "life", 3, "at_games", t.path("at_games"), "at_users", t.path("at_users"), "list_index", 0);
        });
        on("GET /api/v2/thread/#/life", q -> life(q, s.must("threads", q.p(0))));
        on("POST /api/v2/thread/#/life", q -> {
            ObjectNode t = s.must("threads", q.p(0)), u = s.must("users", q.uid);
            int c = q.bi("credit");
            if (c <= 0) throw new Err(400, "积分数量无效");
            if (I(u, "credits") < c) throw new Err(400, "积分不足");
            u.put("credits", I(u, "credits") - c);
            s.add("lifegifts", o("tid", q.p(0), "uid", q.uid, "credit", c, "created_at", now()));
            s.add("credits", o("uid", q.uid, "credit", -c, "reason", "为帖子续命", "created_at", now()));
            notice(q, I(t, "uid"), "sys_life_extend", o("data", o("user", user(q, q.uid), "content", "为你的帖子续命 " + c + " 积分", "time", now(),
                    "target", o("title", t.get("title"), "icon", t.path("images").path(0).path("url").asText(null), "uri", "ypwv2://activity/post_detail?_i_thread_id=" + q.p(0)))));
            return life(q, t);
        });
        on("GET /api/v2/thread/#/leaderboard", q -> {
            Map<Integer, Integer> by = new HashMap<>();
            for (ObjectNode g : s.where("lifegifts", g -> I(g, "tid") == q.p(0))) by.merge(I(g, "uid"), I(g, "credit"), Integer::sum);
            return whole(users(q, by.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).map(Map.Entry::getKey).collect(Collectors.toList())));
        });
        on("GET /api/v2/thread/#", q -> {
            ObjectNode t = s.must("threads", q.p(0));
            t.put("browse_count", I(t, "browse_count") + 1);
            return thread(q, t);
        });
        on("DELETE /api/v2/thread/#", q -> { ObjectNode t = s.must("threads", q.p(0)); if (I(t, "uid") != q.uid) throw new Err(403, "只能删除自己的帖子"); s.remove("threads", q.p(0)); return ok(); });
        on("PATCH /api/v2/thread/#", q -> { ObjectNode t = s.must("threads", q.p(0)); if (I(t, "uid") != q.uid) throw new Err(403, "只能编辑自己的帖子"); saveThread(q, t); return o("id", q.p(0)); });
        on("POST /api/v2/tags/threads", q -> {
            ObjectNode t = saveThread(q, o("uid", q.uid, "group", 0, "tag_ids", F.arrayNode(), "support_count", 0, "browse_count", 0, "type", 0, "score", 0, "created_at", now(), "images", F.arrayNode(), "videos", F.arrayNode()));
            return o("id", I(s.add("threads", t), "id"));
        });
    }

    // ---- feeds & promotions ----
    List<ObjectNode> followedThreads(Q q) {
        Set<Integer> us = rel("follow", q.uid);
        Set<Integer> gs = new HashSet<>(map(s.where("members", m -> I(m, "uid") == q.uid && I(m, "member_type") >= 0), m -> I(m, "group")));
        return s.where("threads", t -> (us.contains(I(t, "uid")) || gs.contains(I(t, "group")) || I(t, "uid") == q.uid) && !rel("feeddel", q.uid).contains(I(t, "id")));
    }

    void feedRoutes() {
        on("GET /api/v2/recommend_feed", q -> {
            int off = Math.max(0, q.i("offset", 0)), lim = Math.max(1, q.i("limit", 10));
            List<ObjectNode> all = new ArrayList<>();
            for (ObjectNode t : sorted(s.all("threads"), "score", true)) all.add(threadEnv(q, t));
            List<ObjectNode> promos = promotions("home");
            if (!promos.isEmpty()) all.add(Math.min(2, all.size()), env(10009, arr(promos), null));
            for (ObjectNode g : sorted(s.where("games", g -> published(g)), "updated_at", true).subList(0, 2)) all.add(Math.min(5, all.size()), env(8, game(q, g), null));
            List<ObjectNode> pg = all.subList(Math.min(off, all.size()), Math.min(off + lim, all.size()));
            return feed(pg, off, lim, all.size(), 0);
        });
        on("GET /api/v2/recommend_feed_today_game", q -> {
            List<ObjectNode> l = map(sorted(s.where("games", g -> published(g)), "updated_at", true).subList(0, 3), g -> env(8, game(q, g), null));
            return feed(l, 0, l.size(), l.size(), 0);
        });
        on("GET /api/v2/recommend_feed_banner_list", q -> v3(arr(promotions("home"))));
        on("GET /api/v2/users/mine/focus_feeds", q -> {
            long ts = q.s("timestamp") == null ? 0 : Long.parseLong(q.s("timestamp"));
            int lim = Math.max(1, q.i("limit", 10));
            List<ObjectNode> all = byTime(followedThreads(q));
            List<ObjectNode> l = all.stream().filter(t -> ts == 0 || t.path("created_at").asLong() < ts).limit(lim).collect(Collectors.toList());
            int off = all.size() - (int) all.stream().filter(t -> ts == 0 || t.path("created_at").asLong() < ts).count();
            return feed(map(l, t -> threadEnv(q, t)), off, lim, all.size(), l.isEmpty() ? 0 : l.get(l.size() - 1).path("created_at").asLong());
        });
        on("GET /api/v2/users/mine/feeds", q -> {
            long ts = q.s("timestamp") == null ? 0 : Long.parseLong(q.s("timestamp"));
            List<ObjectNode> all = byTime(followedThreads(q));
            List<ObjectNode> l = all.stream().filter(t -> ts == 0 || t.path("created_at").asLong() < ts).limit(Math.max(1, q.i("limit", 10))).collect(Collectors.toList());
            ObjectNode r = whole(map(l, t -> feedItem(q, t)));
            long last = l.isEmpty() ? 0 : l.get(l.size() - 1).path("created_at").asLong();
            r.put("finish", l.isEmpty() || all.indexOf(l.get(l.size() - 1)) == all.size() - 1);
            ((ObjectNode) r.get("meta")).put("total", all.size()).set("cursor", o("id", last, "type", 1));
            return r;
        });
        on("DELETE /api/v2/users/mine/feeds", q -> { rel("feeddel", q.uid).add(q.bi("id")); return ok(); });
        on("GET /api/v2/groups/#/thread_list", q -> list(q, map(byTime(s.where("threads", t -> I(t, "group") == q.p(0))), t -> feedItem(q, t))));
        on("GET /api/v2/feeds/follow-recommend", q -> {
            if ("group".equals(q.s("type")) || "team".equals(q.s("type")))
                return o("type", 20002, "data", whole(map(s.where("groups", g -> memberType(I(g, "id"), q.uid) < 0), g -> o("group", group(q, g), "setting", setting(I(g, "id"), q.uid)))));
            return o("type", 20001, "data", whole(users(q, map(s.where("users", u -> I(u, "id") != q.uid && !rel("follow", q.uid).contains(I(u, "id")) && s.get("users", I(u, "id")).has("bind_username")), u -> I(u, "id")))));
        });
        on("GET /api/v2/promotions", q -> list(q, promotions(q.s("position"))));
        on("GET /api/v2/shovel_event", q -> {
            if ("event".equals(q.s("type"))) { ObjectNode e = s.all("events").stream().filter(x -> !rel("evdone", q.uid).contains(I(x, "eid"))).findFirst().orElse(null); return o("type", e == null ? null : "event", "data", e); }
            List<ObjectNode> l = sorted(s.all("threads"), "browse_count", true);
            if (l.isEmpty()) return o("type", "null");
            int n = digs.merge(q.uid, 1, Integer::sum);
            return o("type", "stochastic", "data", arr(map(Arrays.asList(0, 1, 2), i -> thread2(q, l.get((n * 3 + i) % l.size())))));
        });
    }

    List<ObjectNode> promotions(String pos) {
        return s.where("promotions", p -> pos == null || pos.isEmpty() || p.path("position").asText().equals(pos) || has(p.path("position"), pos));
    }

    // ---- groups (teams) ----
    void groupRoutes() {
        on("GET /api/v2/groups/hot_list", q -> list(q, map(sorted(s.all("groups"), q.i("recent", 0) == 1 ? "id" : "score", true), g -> group(q, g))));
        on("GET /api/v2/groups/official-maintained", q -> whole(map(s.where("groups", g -> g.path("verify").asBoolean()), g -> group(q, g))));
        on("GET /api/v2/groups/check-exists", q -> { String n = q.s("name"); boolean ex = !s.where("groups", g -> g.path("name").asText().equals(n)).isEmpty(); return o("available", !ex, "desc", ex ? "战队名已存在" : ""); });
        on("GET /api/v2/groups", q -> list(q, map(sorted(s.all("groups"), "id", false), g -> group(q, g))));
        on("GET /api/v2/users/mine/groups", q -> {
            Set<Integer> top = rel("top", q.uid);
            List<ObjectNode> l = map(s.where("members", m -> I(m, "uid") == q.uid && I(m, "member_type") >= (q.i("vip", 0) == 1 ? 1 : 0)), m -> group(q, I(m, "group")));
            l.sort((a, b) -> Boolean.compare(top.contains(I(b, "id")), top.contains(I(a, "id"))));
            return list(q, l);
        });
        on("DELETE /api/v2/users/mine/groups", q -> {
            int gid = q.bi("gid");
            if (memberType(gid, q.uid) == 2) return o("ret_code", 1, "message", "队长不能退出战队");
            for (ObjectNode m : s.where("members", m -> I(m, "group") == gid && I(m, "uid") == q.uid)) s.remove("members", I(m, "id"));
            return ok();
        });
        on("POST /api/v2/users/mine/groups", q -> { int gid = q.bi("gid"); if (q.b.path("top").asBoolean(true)) rel("top", q.uid).add(gid); else rel("top", q.uid).remove(gid); return ok(); });
        on("GET /api/v2/groups/#/settings", q -> setting(q.p(0), q.uid));
        on("POST /api/v2/groups/#/applies", q -> {
            ObjectNode g = s.must("groups", q.p(0));
            if (memberType(q.p(0), q.uid) == -2) s.add("members", o("group", q.p(0), "uid", q.uid, "member_type", g.path("verify").asBoolean() ? -1 : 0, "desc", q.b.path("desc").asText(""), "created_at", now()));
            int type = memberType(q.p(0), q.uid);
            // A pending application is not a join: the app reads any ret_code but 0 as pending.
            return type >= 0 ? ok("member_type", type) : o("ret_code", 1, "message", "申请已提交，等待审核", "member_type", type);
        });
        on("GET /api/v2/groups/#/applies", q -> list(q, map(s.where("members", m -> I(m, "group") == q.p(0) && I(m, "member_type") == -1), this::member)));
        on("PATCH /api/v2/groups/#/applies", q -> {
            requireAdmin(q.p(0), q.uid);
            int uid = q.bi("uid"), op = q.bi("op");
            for (ObjectNode m : s.where("members", m -> I(m, "group") == q.p(0) && I(m, "uid") == uid && I(m, "member_type") == -1))
                if (op == 2) m.put("member_type", 0); else s.remove("members", I(m, "id"));
            return ok();
        });
        on("GET /api/v2/groups/#/members", q -> list(q, map(sorted(s.where("members", m -> I(m, "group") == q.p(0) && I(m, "member_type") >= 0), "member_type", true), this::member)));
        on("PATCH /api/v2/groups/#/members", q -> setMember(q, 0));
        on("POST /api/v2/groups/#/members", q -> setMember(q, 1));
        on("DELETE /api/v2/groups/#/members", q -> setMember(q, -2));
        on("POST /api/v2/groups/0", q -> {
            String name = q.bs("name");
            if (name == null || name.trim().isEmpty()) return o("ret_code", 1, "desc", "战队名不能为空", "id", 0);
            if (!s.where("groups", g -> g.path("name").asText().equals(name)).isEmpty()) return o("ret_code", 2, "desc", "战队名已存在", "id", 0);
            ObjectNode g = s.add("groups", o("name", name, "avatar", q.b.path("avatar").asText(s.base + "/img/group.png"), "intro", q.b.path("intro").asText(""), "background", q.b.path("background").asText(null),
                    "score", 0, "type", 1, "verify", q.b.path("verify").asBoolean(), "permit", q.b.path("permit").asInt(1), "rights", 1, "gid", q.b.path("game_id").asInt(q.b.path("gid").asInt()), "owner_title", "队长", "admin_title", "管理员"));
            s.add("members", o("group", I(g, "id"), "uid", q.uid, "member_type", 2, "desc", "", "created_at", now()));
            return o("ret_code", 0, "desc", "", "id", I(g, "id"));
        });
        on("PATCH /api/v2/groups/#", q -> {
            ObjectNode g = s.must("groups", q.p(0));
            requireAdmin(q.p(0), q.uid);
            for (String k : new String[]{"name", "intro", "avatar", "background", "verify", "permit", "owner_title", "admin_title"}) if (q.b.has(k)) g.set(k, q.b.get(k));
            return o("ret_code", 0, "desc", "", "id", q.p(0));
        });
        on("GET /api/v2/groups/#", q -> { ObjectNode g = group(q, q.p(0)); if (g == null) throw new Err(404, "no group"); return g; });
    }

    ObjectNode member(ObjectNode m) { return o("user", user(as(0), I(m, "uid")), "desc", m.path("desc").asText(""), "state", 1, "member_type", I(m, "member_type")); }

    void requireAdmin(int gid, int uid) { if (memberType(gid, uid) < 1) throw new Err(403, "没有管理权限"); }

    ObjectNode setMember(Q q, int type) {
        requireAdmin(q.p(0), q.uid);
        int uid = q.bi("uid");
        if (type == 1 && memberType(q.p(0), q.uid) != 2) throw new Err(403, "只有队长可以设置管理员");
        for (ObjectNode m : s.where("members", m -> I(m, "group") == q.p(0) && I(m, "uid") == uid)) {
            if (I(m, "member_type") == 2) return o("ret_code", 1, "message", "不能修改队长");
            if (type == -2) s.remove("members", I(m, "id")); else m.put("member_type", type);
        }
        return ok();
    }

    // ---- search ----
    void searchRoutes() {
        on("GET /api/v2/search", q -> {
            String k = q.s("query");
            int st = q.i("stype", 0), off = Math.max(0, q.i("offset", 0)), lim = Math.max(1, q.i("limit", 10));
            List<ObjectNode> gs = st == 0 || st == 1 ? games(q, s.where("games", g -> match(g.path("name_cn").asText(), k) || match(g.path("developer").asText(), k) || has(g.path("tags"), k))) : new ArrayList<>();
            List<ObjectNode> us = st == 0 || st == 2 ? users(q, map(s.where("users", u -> match(u.path("nickname").asText(), k)), u -> I(u, "id"))) : new ArrayList<>();
            List<ObjectNode> grs = st == 0 || st == 5 ? map(s.where("groups", g -> match(g.path("name").asText(), k) || match(g.path("intro").asText(), k)), g -> group(q, g)) : new ArrayList<>();
            List<ObjectNode> ts = new ArrayList<>();
            for (ObjectNode g : s.all("taggroups")) for (JsonNode t : g.path("tags")) if (match(t.path("tag").asText(), k)) ts.add((ObjectNode) t);
            int total = Math.max(gs.size(), Math.max(us.size(), grs.size()));
            // Nothing found: the games to suggest instead (the most downloaded).
            if (total == 0 && (st == 0 || st == 1)) gs = games(q, sorted(s.where("games", this::published), "download_count", true).stream().limit(4).collect(Collectors.toList()));
            ObjectNode r = o("games", arr(sub(gs, off, lim)), "users", arr(sub(us, off, lim)), "groups", arr(sub(grs, off, lim)), "tags", arr(ts), "found", total > 0);
            ObjectNode m = meta(off, lim, total, 0);
            if (off + lim >= total) m.putNull("next");
            r.set("meta", m);
            if (k != null && !k.isEmpty()) s.add("queries", o("q", k, "uid", q.uid, "created_at", now()));
            return r;
        });
        on("GET /api/v2/search/suggest", q -> {
            String k = q.s("query"), st = q.s("stype") == null ? "1" : q.s("stype");
            List<ObjectNode> gs = st.contains("1") ? map(s.where("games", g -> match(g.path("name_cn").asText(), k)), g -> o("term", g.get("name_cn"), "published", published(g), "ios_only", false, "icon", icon(I(g, "id")), "id", I(g, "id"))) : new ArrayList<>();
            List<ObjectNode> us = st.contains("2") ? map(s.where("users", u -> match(u.path("nickname").asText(), k)), u -> o("term", u.get("nickname"), "id", I(u, "id"))) : new ArrayList<>();
            List<ObjectNode> grs = st.contains("5") ? map(s.where("groups", g -> match(g.path("name").asText(), k)), g -> o("term", g.get("name"), "id", I(g, "id"))) : new ArrayList<>();
            List<JsonNode> ts = new ArrayList<>();
            if (st.contains("3")) for (ObjectNode g : s.all("taggroups")) for (JsonNode t : g.path("tags")) if (match(t.path("tag").asText(), k)) ts.add(t);
            List<ObjectNode> recs = gs.isEmpty() && st.contains("1") ? map(sorted(s.where("games", this::published), "download_count", true).subList(0, 3), g -> o("term", g.get("name_cn"), "published", true, "ios_only", false, "icon", icon(I(g, "id")))) : new ArrayList<>();
            return o("games", arr(gs), "users", arr(us), "groups", arr(grs), "tags", arr(ts), "recs", arr(recs));
        });
        on("GET /api/v2/search/hot_query", q -> {
            Map<String, Integer> n = new LinkedHashMap<>();
            for (JsonNode h : s.tab("hotq")) n.put(h.asText(), 0);
            for (ObjectNode x : s.all("queries")) n.merge(x.path("q").asText(), 1, Integer::sum);
            return whole(map(n.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10).collect(Collectors.toList()), e -> F.textNode(e.getKey())));
        });
        on("GET /api/v2/search/hot_query_config", q -> {
            List<ObjectNode> l = new ArrayList<>();
            int i = 1;
            for (JsonNode h : s.tab("hotq")) l.add(o("id", i++, "name", h.asText(), "description", ""));
            return feed(l, 0, l.size(), l.size(), 0);
        });
        on("GET /api/v2/search/market", q -> {
            for (ObjectNode g : s.all("games")) for (JsonNode p : g.path("packs")) if (p.path("package_name").asText().equals(q.s("package_name"))) return ok("gid", I(g, "id"), "uri", "ypw://event_game/" + I(g, "id"), "game", game(q, g));
            return o("ret_code", 1, "message", "未找到该游戏");
        });
        on("GET /api/v2/search/match", q -> {
            String url = q.s("url") == null ? "" : q.s("url");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:games?/|game_id=|gid=|[?&]id=)(\\d+)").matcher(url);
            int id = m.find() ? Integer.parseInt(m.group(1)) : 0;
            for (ObjectNode g : s.all("games")) {
                boolean hit = I(g, "id") == id || url.contains(g.path("name_cn").asText());
                for (JsonNode p : g.path("packs")) hit |= url.contains(p.path("package_name").asText());
                if (hit) return o("data", game(q, g), "meta", o("type", 2));
            }
            return o("data", null, "meta", o("type", 1));
        });
    }

    static <T> List<T> sub(List<T> l, int off, int lim) { return l.subList(Math.min(off, l.size()), Math.min(off + lim, l.size())); }

    // ---- mall, credits, tasks ----
    ObjectNode order(ObjectNode r) { ObjectNode o = r.deepCopy(); o.set("product", product(I(r, "uid"), s.get("products", I(r, "pid")))); return o; }

    /** A product as this user sees it: quota is what the user may still buy (a negative quota: no limit). */
    ObjectNode product(int uid, ObjectNode p) {
        String img = s.base + "/img/product" + I(p, "id");
        ObjectNode r = p.deepCopy();
        r.set("cover", o("url", img + ".png"));
        r.set("content_img", o("url", img + "c.png"));
        r.set("images", arr(Arrays.asList(o("url", img + "_1.png"), o("url", img + "_2.png"))));
        if (p.path("quota").asInt(-1) >= 0) r.put("quota", Math.max(0, I(p, "quota") - bought(uid, I(p, "id"))));
        return r;
    }

    int bought(int uid, int pid) { return s.where("orders", r -> I(r, "uid") == uid && I(r, "pid") == pid).stream().mapToInt(r -> I(r, "quantity")).sum(); }

    void credit(int uid, int amount, String reason) {
        ObjectNode u = s.must("users", uid);
        u.put("credits", I(u, "credits") + amount);
        if (amount > 0) u.put("total_credits", I(u, "total_credits") + amount);
        s.add("credits", o("uid", uid, "credit", amount, "reason", reason, "created_at", now()));
    }

    void mallRoutes() {
        on("GET /api/v2/products", q -> list(q, map(q.i("gid", 0) > 0 ? s.where("products", p -> I(p, "gid") == q.i("gid", 0)) : sorted(s.all("products"), "id", true), p -> product(q.uid, p))));
        on("GET /api/v2/products/#", q -> product(q.uid, s.must("products", q.p(0))));
        on("GET /api/v2/orders", q -> list(q, map(byTime(s.where("orders", r -> I(r, "uid") == q.uid)), this::order)));
        on("POST /api/v2/orders", q -> {
            int pid = q.bi("pid", "product_id"), n = Math.max(1, q.bi("quantity"));
            ObjectNode p = s.must("products", pid), u = s.must("users", q.uid);
            int cost = I(p, "price") * I(p, "discount") / 100 * n;
            if (I(p, "stock") < n) throw new Err(400, "库存不足");
            if (level(u) < I(p, "required_level")) throw new Err(400, "等级不足");
            if (I(u, "credits") < cost) throw new Err(400, "积分不足");
            if (p.path("quota").asInt(-1) >= 0 && bought(q.uid, pid) + n > I(p, "quota")) throw new Err(400, "已达上限");
            if (!p.path("virtual").asBoolean() && (q.bs("recipient") == null || q.bs("address") == null)) throw new Err(400, "请填写收货信息");
            p.put("stock", I(p, "stock") - n);
            credit(q.uid, -cost, "兑换" + p.path("name").asText());
            ObjectNode r = s.add("orders", o("uid", q.uid, "pid", pid, "quantity", n, "cost", cost, "created_at", now(), "stat", p.path("virtual").asBoolean() ? 2 : 0,
                    "order_no", 100000L + s.nextId("orders"), "recipient", q.bs("recipient"), "cellphone", q.bs("cellphone"), "address", q.bs("address"), "express_no", ""));
            if (p.path("virtual").asBoolean()) r.set("ext_json_info", arr(Collections.singletonList(o("id", 1, "card_no", "CARD" + (100000 + I(r, "id")), "passwd", Integer.toHexString(Objects.hash(q.uid, I(r, "id"))), "url", ""))));
            return order(r);
        });
        on("GET /api/v2/users/mine/credits", q -> list(q, map(byTime(s.where("credits", c -> I(c, "uid") == q.uid)), c -> { ObjectNode r = c.deepCopy(); r.put("event", c.path("reason").asText()).put("father_type", c.path("father_type").asText("bonus")); return r; })));
        on("GET /api/v2/users/mine/tasks", q -> whole(map(s.all("tasks"), t -> task(q.uid, t))));
        on("PATCH /api/v2/users/mine/tasks", q -> {
            int id = q.bi("task_id", "id");
            ObjectNode t = s.where("tasks", x -> I(x, "task_id") == id).stream().findFirst().orElseThrow(() -> new Err(404, "no task"));
            Set<Integer> done = rel("taskdone", q.uid);
            if (!done.contains(id)) { done.add(id); credit(q.uid, I(t, "rewards"), t.path("task").path("description").asText()); }
            return task(q.uid, t);
        });
        on("GET /api/v2/badge_rules", q -> whole(s.all("badges")));
        on("GET /api/v2/users/mine/daily_click", q -> {
            Set<Integer> days = rel("clicked", q.uid);
            int today = (int) (now() / 86400);
            boolean was = days.contains(today);
            if (!was) { days.add(today); credit(q.uid, 5, "每日签到"); }
            return o("data", o("is_clicked", was));
        });
        on("GET /api/v2/events", q -> whole(s.where("events", e -> q.s("type") == null || q.s("type").equals(e.path("type").asText()))));
        on("POST /api/v2/events/choice", q -> {
            int eid = q.bi("eid"), cid = q.bi("choice", "cid");
            ObjectNode e = s.where("events", x -> I(x, "eid") == eid).stream().findFirst().orElseThrow(() -> new Err(404, "no event"));
            rel("evdone", q.uid).add(eid);
            s.add("choices", o("uid", q.uid, "eid", eid, "cid", cid));
            ObjectNode card = s.all("cards").get(0);
            rel("mycards", q.uid).add(I(card, "id"));
            return o("title", card.get("title"), "desc", e.get("title"), "pic", card.get("pic"), "reward", card.get("reward"), "jump", card.get("jump"), "btnDesc", "查看");
        });
        on("GET /api/v2/users/mine/events/spring-festival-cards", q -> {
            List<ObjectNode> l = map(s.all("events"), e -> rel("evdone", q.uid).contains(I(e, "eid")) ? e : null);
            ObjectNode r = list(q, l);
            ((ObjectNode) r.get("meta")).put("total", s.all("events").size()).put("current", l.size());
            return r;
        });
        on("POST /api/v2/users/mine/events/share", q -> { credit(q.uid, 2, "分享活动"); return ok(); });
        on("GET /api/v2/almanac", q -> v3(s.tab("almanac").path(0)));
    }

    ObjectNode task(int uid, ObjectNode t) {
        ObjectNode r = t.deepCopy();
        boolean done = rel("taskdone", uid).contains(I(t, "task_id"));
        int progress = done ? t.path("task").path("goal").asInt() : "comment".equals(t.path("task").path("task_type").asText()) ? s.where("comments", c -> I(c, "uid") == uid && now() - c.path("created_at").asLong() < 86400).size() : 0;
        r.put("stat", done ? 1 : 0).put("progress", Math.min(progress, t.path("task").path("goal").asInt()));
        return r;
    }

    // ---- pay: the billing stand-in never takes money: recharges stay unpaid (status 2); only test code puts paid rows (status 4) ----
    int balance(int uid) {
        int b = 0;
        for (ObjectNode r : s.where("recharges", r -> I(r, "uid") == uid && I(r, "status") == 4)) b += I(r, "amount");
        for (ObjectNode o : s.where("payorders", o -> I(o, "uid") == uid)) b -= I(o, "total_yo_num");
        return b;
    }
    int copies(int uid, int gid) { int n = 0; for (ObjectNode o : s.where("payorders", o -> I(o, "uid") == uid && I(o, "gid") == gid)) n += I(o, "num"); return n - s.where("presents", p -> I(p, "uid") == uid && I(p, "gid") == gid).size(); }
    boolean owns(int uid, int gid) { return copies(uid, gid) > 0 || !s.where("presents", p -> I(p, "to_uid") == uid && I(p, "gid") == gid).isEmpty(); }
    ObjectNode payAccount(int uid) { return s.where("payaccounts", a -> I(a, "uid") == uid).stream().findFirst().orElse(null); }
    ObjectNode paid(Q q, int uid) {
        Map<Integer, Integer> n = new TreeMap<>();
        for (ObjectNode o : s.where("payorders", o -> I(o, "uid") == uid)) n.put(I(o, "gid"), copies(uid, I(o, "gid")));
        List<ObjectNode> pg = new ArrayList<>(), pm = new ArrayList<>();
        n.forEach((g, c) -> { pg.add(o("gid", g, "num", c)); if (c > 0) pm.add(o("gid", g)); });
        for (ObjectNode p : s.where("presents", p -> I(p, "to_uid") == uid)) pm.add(o("gid", I(p, "gid"), "gift_num", 1));
        return o("paid_games", pg, "permission_games", pm);
    }
    List<ObjectNode> mineByTime(Q q, String t) { return byTime(s.where(t, r -> I(r, "uid") == q.uid)); }

    void payRoutes() {
        on("GET /pay/products", q -> paid(q, q.uid));
        on("GET /pay/#/products", q -> paid(q, q.p(0)));
        on("GET /pay/state", q -> { boolean a = payAccount(q.uid) != null; return o("enabled", a, "active", a, "available", a, "balance", balance(q.uid), "amount", balance(q.uid)); });
        on("GET /pay/paid_download", q -> ok("paid_gids", map(s.all("games"), g -> owns(q.uid, I(g, "id")) ? g.get("id") : null)));
        on("POST /pay/paid_download/check", q -> { ObjectNode r = o(); for (int u : q.bl("uids")) r.put(String.valueOf(u), owns(u, q.bi("gid"))); return ok("ret", r); });
        on("GET /pay/paid_download_url", q -> {
            if (!owns(q.uid, q.i("gid", 0))) throw new Err(402, "未购买");
            JsonNode p = null;
            for (JsonNode k : s.must("games", q.i("gid", 0)).path("packs")) if (p == null || I(k, "id") == q.i("pack_id", 0)) p = k;
            if (p == null) throw new Err(404, "no pack");
            return ok("paid_url", o("apk_url", s.base + "/dl/" + p.path("package_name").asText() + ".apk"));
        });
        on("POST /pay/reset_password", q -> {
            String urs = q.bs("urs_id"), token = q.bs("urs_token");
            if (urs == null || urs.isEmpty() || token == null || token.isEmpty() || !urs.equals(s.must("users", q.uid).path("bind_username").asText())) throw new Err(403, "请先验证身份");
            ObjectNode a = payAccount(q.uid); if (a == null) a = s.add("payaccounts", o("uid", q.uid)); a.put("password", q.bs("new_pay_password")); return ok(); });
        on("POST /pay/token", q -> {
            ObjectNode a = payAccount(q.uid);
            if (a == null) throw new Err(403, "未设置支付密码");
            if (!a.path("password").asText().equals(q.bs("pay_password"))) throw new Err(403, "支付密码错误");
            a.put("token", UUID.randomUUID().toString());
            return ok("pay_token", a.get("token"));
        });
        on("GET /api/v2/games/#/paid_download", q -> {
            JsonNode e = s.must("games", q.p(0)).path("pay_extra");
            return o("ret_code", 0, "message", "", "data", o("price", I(e, "price"), "original_price", I(e, "original_price"), "gid", q.p(0), "stock", I(e, "stock"), "quota", I(e, "quota"), "type", I(e, "type")));
        });
        on("GET /pay/paid_download/#", q -> ok("total_num", copies(q.uid, q.p(0))));
        on("POST /pay/pay_download", q -> {
            int gid = q.bi("gid"), n = Math.max(1, q.bi("num")), cost = I(s.must("games", gid).path("pay_extra"), "price") * n;
            if (payAccount(q.uid) == null || !payAccount(q.uid).path("token").asText().equals(q.bs("pay_token"))) throw new Err(403, "支付凭证无效");
            if (balance(q.uid) < cost) throw new Err(402, "余额不足");
            ObjectNode r = s.add("payorders", o("uid", q.uid, "gid", gid, "num", n, "total_yo_num", cost, "created_at", now()));
            return ok("order", r);
        });
        on("POST /pay/present", q -> {
            int gid = q.bi("gift_id"), to = q.bi("uid");
            s.must("users", to);
            if (copies(q.uid, gid) <= 0) throw new Err(400, "没有可赠送的份数");
            if (owns(to, gid)) throw new Err(400, "对方已拥有该游戏");
            s.add("presents", o("uid", q.uid, "to_uid", to, "gid", gid, "created_at", now()));
            return ok();
        });
        on("POST /pay/recharge", q -> {
            if (q.i("amount", 0) <= 0) throw new Err(400, "金额错误");
            String no = "R" + (100000 + s.nextId("recharges"));
            s.add("recharges", o("uid", q.uid, "order_no", no, "amount", q.i("amount", 0), "quantity", q.i("amount", 0), "status", 2, "payment", q.i("zone_id", 0), "created_at", now()));
            return o("order_no", no, "pay_info", "order=" + no);
        });
        on("GET /pay/recharge/*", q -> s.where("recharges", r -> I(r, "uid") == q.uid && r.path("order_no").asText().equals(q.p.get(0))).stream().findFirst().orElseThrow(() -> new Err(404, "no order")));
        on("GET /pay/query_recharges", q -> list(q, mineByTime(q, "recharges")));
        on("GET /pay/orders", q -> list(q, map(mineByTime(q, "payorders"), o -> { ObjectNode r = o.deepCopy(); r.put("updated_at", o.path("created_at").asLong()); ObjectNode g = s.get("games", I(o, "gid")); r.set("product_detail", o("gid", I(o, "gid"), "name", g == null ? "" : g.path("name_cn").asText(), "desc", "", "extra", g == null ? null : game(q, g))); return r; })));
        on("GET /pay/exchanges", q -> list(q, mineByTime(q, "exchanges")));
        on("GET /pay/presents", q -> {
            ObjectNode r = list(q, byTime(s.where("presents", p -> I(p, "uid") == q.uid || I(p, "to_uid") == q.uid))), who = o();
            for (JsonNode p : r.path("data")) for (int u : new int[]{I(p, "uid"), I(p, "to_uid")}) if (u != q.uid && s.get("users", u) != null) who.set(String.valueOf(u), o("nickname", s.get("users", u).get("nickname"), "avatar", avatar(s.get("users", u))));
            return r.set("uids_detail", who);
        });
    }

    // ---- messages ----
    ObjectNode message(Q q, ObjectNode m) {
        ObjectNode r = m.deepCopy();
        boolean read = rel("read", q.uid).contains(I(m, "id"));
        r.put("type", m.path("mtype").asText()).put("is_read", read).put("raw_content", m.path("content").asText());
        if (m.has("credit")) r.set("credit", o("credit", I(m, "credit")));
        if (I(m, "ref") > 0 && s.get("comments", I(m, "ref")) != null) { r.set("quote", comment(q, s.get("comments", I(m, "ref")), false)); r.set("comment", r.get("quote")); }
        return r;
    }

    List<ObjectNode> messages(Q q, String type) {
        return byTime(s.where("messages", m -> (I(m, "uid") == 0 || I(m, "uid") == q.uid) && !rel("msgdel", q.uid).contains(I(m, "id")) && (type == null || type.equals("all") || type.equals(m.path("mtype").asText()) || type.equals("message") && Arrays.asList("comment", "credit").contains(m.path("mtype").asText()))));
    }

    int unread(Q q, String type) { return (int) messages(q, type).stream().filter(m -> !rel("read", q.uid).contains(I(m, "id"))).count(); }

    // ---- IM: the game server keeps its users' IM profiles and sends its notices through the IM server (the NIM stand-in) ----
    static final Map<String, String> IM_SYSTEM = new HashMap<>();
    static { IM_SYSTEM.put("sys_comment", "comment"); IM_SYSTEM.put("sys_like", "comment_like"); IM_SYSTEM.put("sys_life_extend", "life_extend"); IM_SYSTEM.put("sys_follow", "follow"); }

    NimUserInfo imProfile(String accid) {
        ObjectNode u = accid.matches("im\\d+") ? s.get("users", Integer.parseInt(accid.substring(2))) : null;
        if (u == null && !IM_SYSTEM.containsKey(accid)) return null;
        Map<String, Object> ext = new HashMap<>();
        if (u != null) ext.put("uid", I(u, "id")); else ext.put("type", IM_SYSTEM.get(accid));
        String name = u != null ? u.path("nickname").asText() : accid, avatar = u != null ? avatar(u) : null;
        return new NimUserInfo() {
            public String getAccount() { return accid; }
            public String getName() { return name; }
            public String getAvatar() { return avatar; }
            public Map<String, Object> getExtensionMap() { return ext; }
        };
    }

    /** A notice from a system account to a user's IM account; none to the user who caused it. */
    void notice(Q q, int to, String from, ObjectNode attach) {
        if (to > 0 && to != q.uid) LocalMsgService.INSTANCE.deliver(accid(to), from, attach.put("type", IM_SYSTEM.get(from)).toString());
    }

    void messageRoutes() {
        LocalMsgService.INSTANCE.setUserInfoSource(this::imProfile);
        on("GET /api/v2/messages", q -> {
            String type = q.s("mtype");
            List<ObjectNode> all = messages(q, type);
            ObjectNode r = list(q, map(all, m -> message(q, m)));
            ObjectNode m = (ObjectNode) r.get("meta");
            m.put("unread", unread(q, type));
            for (String k : new String[]{"info", "notify", "message"}) m.set(k, o("nread", unread(q, k), "unread", unread(q, k)));
            if (!m.has("next")) m.set("next", o("offset", all.size(), "limit", q.i("limit", 20)));
            return r;
        });
        on("GET /api/v2/messages/#", q -> message(q, s.must("messages", q.p(0))));
        on("PATCH /api/v2/messages/#", q -> { ObjectNode m = s.must("messages", q.p(0)); if (readFlag(q)) rel("read", q.uid).add(q.p(0)); else rel("read", q.uid).remove(q.p(0)); return message(q, m); });
        on("PATCH /api/v2/messages", q -> {
            String type = q.bs("mtype") != null ? q.bs("mtype") : q.bs("type");
            for (ObjectNode m : messages(q, type)) if (readFlag(q)) rel("read", q.uid).add(I(m, "id")); else rel("read", q.uid).remove(I(m, "id"));
            return ok();
        });
        on("DELETE /api/v2/messages", q -> { List<Integer> ids = q.b.path("all").asBoolean() ? map(messages(q, null), m -> I(m, "id")) : q.bl("ids", "mids", "message_ids", "id"); rel("msgdel", q.uid).addAll(ids); return ids.isEmpty() ? o() : message(q, s.must("messages", ids.get(0))); });
    }

    static boolean readFlag(Q q) { for (String k : new String[]{"is_read", "read", "isRead"}) if (q.b.has(k)) return q.b.get(k).asBoolean(); return true; }

    // ---- game roles & cards ----
    void roleRoutes() {
        on("GET /api/v2/box/wilder/service_info", q -> o("data", s.where("servers", x -> x.path("sid").asText().equals(q.s("sid"))).stream().findFirst().orElse(null)));
        on("GET /api/v2/box/wilder/roles", q -> list(q, s.where("roles", r -> match(r.path("role_name").asText(), q.s("role_name")) || r.path("role_id").asText().equals(q.s("role_name")))));
        on("GET /api/v2/box/wilder/bind_roles", q -> whole(s.where("roles", r -> I(r, "bound") == q.i("uid", q.uid))));
        on("POST /api/v2/box/wilder/roles", q -> {
            ObjectNode r = s.where("roles", x -> x.path("role_id").asText().equals(q.bs("role_id"))).stream().findFirst().orElse(null);
            if (r == null) return o("ret_code", 404, "message", "未找到角色", "tag", "not_found");
            if (I(r, "bound") > 0 && I(r, "bound") != q.uid) return o("ret_code", 409, "message", "角色已被绑定", "tag", "bound");
            r.put("bound", q.uid);
            ObjectNode sv = s.where("servers", x -> x.path("sid").asText().equals(r.path("sid").asText())).stream().findFirst().orElse(null);
            s.add("cards_game", o("uid", q.uid, "gid", 0, "gname", sv == null ? null : sv.get("sname"), "role_id", r.get("role_id"), "role_name", r.get("role_name"), "sid", r.get("sid"), "rank", I(r, "rank"), "stype", sv == null ? 1 : I(sv, "stype"), "updated_at", now()));
            return o("ret_code", 0, "message", "绑定成功", "tag", "ok");
        });
        on("DELETE /api/v2/box/wilder/roles", q -> {
            for (ObjectNode r : s.where("roles", x -> I(x, "bound") == q.uid && (x.path("role_id").asText().equals(q.bs("role_id")) || x.path("sid").asText().equals(q.bs("sid"))))) {
                r.put("bound", 0);
                for (ObjectNode c : s.where("cards_game", x -> I(x, "uid") == q.uid && x.path("role_id").asText().equals(r.path("role_id").asText()))) s.remove("cards_game", I(c, "id"));
            }
            return ok();
        });
        on("PATCH /api/v2/box/wilder/roles", q -> { for (ObjectNode r : s.where("roles", x -> I(x, "bound") == q.uid)) r.put("main", r.path("role_id").asText().equals(q.bs("role_id"))); return ok(); });
        on("GET /api/v2/users/@/game_cards", q -> o("data", arr(map(s.where("cards_game", c -> I(c, "uid") == q.p(0)), this::card))));
        on("POST /api/v2/users/mine/game_cards", q -> {
            String name = q.bs("gname");
            ObjectNode g = s.where("games", x -> x.path("name_cn").asText().equals(name) || I(x, "id") == q.bi("gid")).stream().findFirst().orElse(null);
            ObjectNode r = ok();
            if (name != null || g != null) {
                ObjectNode c = s.add("cards_game", o("uid", q.uid, "gid", g == null ? 0 : I(g, "id"), "gname", g == null ? name : g.get("name_cn"), "copywriter", q.b.path("copywriter").asText(""),
                        "background", q.bs("background"), "role_id", q.bs("role_id"), "role_name", q.bs("role_name"), "sid", q.bs("sid"), "updated_at", now()));
                r.put("id", I(c, "id"));
            }
            r.setAll(whole(s.where("roles", x -> I(x, "bound") == q.uid)));
            return r;
        });
        on("PATCH /api/v2/users/mine/game_cards", q -> {
            ObjectNode c = s.where("cards_game", x -> I(x, "uid") == q.uid && (q.b.has("id") ? I(x, "id") == q.bi("id") : I(x, "gid") == q.bi("gid"))).stream().findFirst().orElseThrow(() -> new Err(404, "no card"));
            for (String k : new String[]{"copywriter", "background", "role_id", "role_name", "sid"}) if (q.b.has(k)) c.set(k, q.b.get(k));
            c.put("updated_at", now());
            return ok();
        });
        on("DELETE /api/v2/users/mine/game_cards", q -> { for (ObjectNode c : s.where("cards_game", x -> I(x, "uid") == q.uid && (q.b.has("id") ? I(x, "id") == q.bi("id") : I(x, "gid") == q.bi("gid")))) s.remove("cards_game", I(c, "id")); return ok(); });
    }

    ObjectNode card(ObjectNode c) {
        ObjectNode g = s.get("games", I(c, "gid"));
        ObjectNode d = c.deepCopy();
        d.put("background", c.hasNonNull("background") ? c.get("background").asText() : s.base + "/img/cover" + I(c, "gid") + ".png").put("avg_rating", g == null ? 0 : (int) g.path("score").asDouble()).put("rank", I(c, "rank")).put("stype", c.path("stype").asInt(1));
        return o("type", c.hasNonNull("role_id") ? 12 : 11, "data", d);
    }

    // ---- danmaku ----
    void miscRoutes() {
        on("GET /api/v2/*/#/hot_comments", q -> whole(commentsView(q, hot(comments(ctype(q.p.get(0)), q.p(1))))));
        on("GET /api/v2/*/#/comments", q -> {
            List<ObjectNode> l = comments(ctype(q.p.get(0)), q.p(1));
            return list(q, commentsView(q, byOrder(q, l)));
        });
        on("POST /api/v2/*/#/comments", q -> { ObjectNode c = newComment(q, ctype(q.p.get(0)), q.p(1), 0); return ok("id", I(c, "id"), "comment", c); });
        on("GET /api/v2/danmaku/#", q -> list(q, sorted(s.where("danmaku", d -> I(d, "pid") == q.p(0)), "d", false)));
        on("POST /api/v2/danmaku/#", q -> {
            String text = q.bs("t") != null ? q.bs("t") : q.bs("content");
            if (text == null || text.trim().isEmpty()) throw new Err(400, "弹幕不能为空");
            return s.add("danmaku", o("pid", q.p(0), "t", text, "m", q.b.path("m").asInt(1), "c", q.b.path("c").asInt(0xFFFFFF), "s", q.b.path("s").asInt(25), "d", q.b.path("position").asInt(q.b.path("d").asInt()), "u", q.uid, "i", 0, "p", q.p(0)));
        });
        // The VPN's Shadowsocks servers (the app runs through the first).
        on("GET /api/v2/vpn/servers", q -> whole(s.all("vpnservers")));
    }
}
