/*
 * Converts a game JSON object into the shared Game instance that GameManager returns for its id,
 * and returns null when no usable id is found. Each field is copied only when the key is present
 * and non-null, so keys missing from a partial payload leave the instance's earlier values in
 * place. Nested parts such as screenshots, posters, users, packs and videos are bound through
 * JsonHelper's shared mapper, using the two small nested holder classes for screenshots and
 * posters. initGameState runs last, after every field has been merged.
 */
package com.netease.gamecenter.model.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.data.GameVideo;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import unnamed.GameManager;
import unnamed.JsonHelper;

public class GameDeserializer extends JsonDeserializer {
    // 反序列化游戏信息
    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        // Delegates to the typed method so other code can call deserializeGame directly and get a
        // Game back instead of an Object.
        return deserializeGame(jp, ctxt);
    }

    public Game deserializeGame(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Reading the whole object as a tree lets keys be tested in any order and lets nested
        // nodes be rebound later with treeToValue.
        JsonNode node = jp.readValueAsTree();

        // 兼容 gid 与 id 字段
        int gid = node.hasNonNull("gid") ? node.get("gid").asInt(-1) : node.get("id").asInt(-1);
        // asInt(-1) also yields -1 when the value cannot be read as a number, so "gid":"abc" ends
        // here with null; when both keys exist, gid wins over id.
        if (gid == -1) {
            return null;
        }

        // The manager's instance is updated in place rather than a new Game being built, so every
        // cached reference to this game sees the merged values.
        Game game = GameManager.getInstance().getGame(gid);

        // name
        if (node.hasNonNull("name_cn")) {
            game.setName(node.get("name_cn").asText());
        }

        // 平均分
        if (node.hasNonNull("score")) {
            game.score = (float)(node.get("score").asDouble());
        }

        // 开发者
        if (node.hasNonNull("developer")) {
            game.developer = node.get("developer").asText();
        }

        // 详情
        if (node.hasNonNull("intro")) {
            game.detail = node.get("intro").asText();
        }

        // 编辑力荐
        if (node.hasNonNull("advice")) {
            game.advice = node.get("advice").asText();
        }

        // 是否为竖屏
        if (node.hasNonNull("is_vertical")) {
            game.isVertical = node.get("is_vertical").asBoolean();
        }

        // 是否热门
        if (node.hasNonNull("is_hot")) {
            game.isHot = node.get("is_hot").asBoolean();
        }

        // 是否新品
        if (node.hasNonNull("is_new")) {
            game.isNew = node.get("is_new").asBoolean();
        }

        // 是否双倍积分奖励
        if (node.hasNonNull("double_credits")) {
            game.is2x = node.get("double_credits").asBoolean();
        }

        // 是否三倍积分奖励
        if (node.hasNonNull("trible_credits")) {
            game.is3x = node.get("trible_credits").asBoolean();
        }

        // 是否ios平台专属
        if (node.hasNonNull("ios_only")) {
            game.mIsIOS = node.get("ios_only").asBoolean();
        }

        // 下载次数
        if (node.hasNonNull("download_count")) {
            game.downloadTimes = node.get("download_count").asInt();
        }

        // 游戏短评
        if (node.hasNonNull("short_review")) {
            game.mShortReview = node.get("short_review").asText();
        }

        // 封面图
        if (node.hasNonNull("cover")) {
            // path() never returns null, so a cover object without a url gives an empty string
            // instead of throwing.
            game.mImageCover = node.path("cover").path("url").asText();
        }

        // icon
        if (node.hasNonNull("icon")) {
            game.mImageIcon = node.path("icon").path("url").asText();
        }

        // 获奖
        if (node.hasNonNull("awards")) {
            game.awards = node.get("awards").asText();
        }

        // 最后更新日期
        if (node.hasNonNull("updated_at")) {
            game.setUpdateAt(node.get("updated_at").asInt());
        }

        // 更新信息
        if (node.hasNonNull("whatsnew")) {
            game.updateInfo = node.get("whatsnew").asText();
        }

        // 游戏标签
        if (node.hasNonNull("tags") && node.get("tags").isArray()) {
            // The tag list is replaced as a whole; a tags value that is not an array is ignored
            // and the old tags stay.
            ArrayList<String> tags = new ArrayList<String>();
            for (JsonNode item : node.get("tags")) {
                tags.add(item.asText());
            }
            game.setTags(tags);
        }

        // 游戏分类
        if (node.hasNonNull("category")) {
            game.category = node.get("category").asText();
        }

        // 内测信息
        if (node.hasNonNull("beta_stat")) {
            game.mBetaStatus = node.get("beta_stat").asInt();
        }
        if (node.hasNonNull("beta_description")) {
            game.mBetaDescription = node.get("beta_description").asText();
        }
        if (node.hasNonNull("quota")) {
            game.mQuota = node.get("quota").asInt();
        }
        if (node.hasNonNull("beta_type")) {
            game.mBetaTypeString = node.get("beta_type").asText();
        }

        // 游戏截图
        if (node.hasNonNull("screens")) {
            // Screenshots are rebuilt from scratch on each parse, and entries whose raw image is
            // missing are skipped.
            game.mScreens = new ArrayList<String>();
            for (JsonNode item : node.get("screens")) {
                GameScreen ss = JsonHelper.getInstance().mapper.treeToValue(item, GameScreen.class);
                if (ss != null && ss.raw != null) {
                    game.mScreens.add(ss.raw.getUrl());
                }
            }
        }

        if (node.hasNonNull("brief")) {
            game.hotlist_brief = node.get("brief").asText();
        }
        if (node.hasNonNull("feature")) {
            game.hotlist_feature = node.get("feature").asText();
        }
        if (node.hasNonNull("tag_img")) {
            game.hotlist_tagimg = node.get("tag_img").asText();
        }
        if (node.hasNonNull("publish_time")) {
            // The value is in seconds and is multiplied by 1000 for Date's milliseconds; the
            // formatter uses the device's default time zone.
            long time = node.get("publish_time").asLong(-1);
            if (time != -1) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                game.hotlist_publist_time = sdf.format(new Date(time * 1000));
            }
        }
        // id feeds hot_id as well: in a payload that has both gid and id, gid picks the game and
        // id is kept only as hot_id.
        if (node.hasNonNull("id")) {
            game.hot_id = node.get("id").asInt();
        }
        if (node.hasNonNull("posters")) {
            JsonNode posters = node.get("posters");
            // Old posters are cleared only for a non-empty array, so "posters":[] keeps the
            // previous images; raw and thumb are added independently, so the two lists can differ
            // in length.
            if (posters.size() > 0) {
                game.mHotImageDetailList.clear();
                game.mHotImageList.clear();
            }
            for (JsonNode item : posters) {
                GamePoster jsonPoster = JsonHelper.getInstance().mapper.treeToValue(item, GamePoster.class);
                if (jsonPoster != null && jsonPoster.raw != null) {
                    game.mHotImageDetailList.add(jsonPoster.raw);
                }
                if (jsonPoster != null && jsonPoster.thumb != null) {
                    game.mHotImageList.add(jsonPoster.thumb);
                }
            }
        }
        if (node.hasNonNull("referrer")) {
            JsonNode n = node.get("referrer");
            game.recommendUser = JsonHelper.getInstance().mapper.treeToValue(n, User.class);
        }
        if (node.hasNonNull("share")) {
            game.mShareContent = node.get("share").asText();
        }
        if (node.hasNonNull("editor")) {
            JsonNode n = node.get("editor");
            game.editor = JsonHelper.getInstance().mapper.treeToValue(n, User.class);
        }
        if (node.hasNonNull("editor_words")) {
            game.editorComment = node.get("editor_words").asText();
        }
        if (node.hasNonNull("published")) {
            game.isPublished = node.get("published").asBoolean();
        }
        if (node.hasNonNull("share_url")) {
            game.shareUrl = node.get("share_url").asText();
        }
        if (node.hasNonNull("rating")) {
            // The map is created once and then reused; each of the five keys is always written,
            // with a missing rateN stored as 0.
            if (game.ratingMap == null) {
                game.ratingMap = new HashMap<Integer, Integer>();
            }
            JsonNode r = node.get("rating");
            int r1 = r.hasNonNull("rate1") ? r.get("rate1").asInt() : 0;
            int r2 = r.hasNonNull("rate2") ? r.get("rate2").asInt() : 0;
            int r3 = r.hasNonNull("rate3") ? r.get("rate3").asInt() : 0;
            int r4 = r.hasNonNull("rate4") ? r.get("rate4").asInt() : 0;
            int r5 = r.hasNonNull("rate5") ? r.get("rate5").asInt() : 0;
            game.ratingMap.put(1, r1);
            game.ratingMap.put(2, r2);
            game.ratingMap.put(3, r3);
            game.ratingMap.put(4, r4);
            game.ratingMap.put(5, r5);
        }

        // Android平台的安装包可能有多个, 按优先级排序, 同一优先级只取第一个
        if (node.hasNonNull("packs") && node.get("packs").isArray()) {
            // The TreeMap orders packs by ascending priority, and containsKey keeps only the first
            // pack seen per priority; for priorities 2, 1, 1 it keeps the first priority-1 pack,
            // which becomes the default.
            game.mPacks = new TreeMap<Integer, GamePack>();
            for (JsonNode item : node.get("packs")) {
                GamePack pack = JsonHelper.getInstance().mapper.treeToValue(item, GamePack.class);
                if (pack != null && !game.mPacks.containsKey(pack.mPriority)) {
                    game.mPacks.put(pack.mPriority, pack);
                }
            }
            // 取排序最靠前的安装包作为默认安装包
            if (game.mPacks.size() > 0){
                game.m_defaultPack = game.mPacks.firstEntry().getValue();
            } else {
                // Reached when the array is empty or every element binds to null; the previous
                // default pack is left unchanged.
                GameManager.getInstance().log("package", "未找到安装包:gameid=" + game.id);
            }
        }

        // 视频信息
        if (node.hasNonNull("video")) {
            game.mVideos = new ArrayList<GameVideo>();
            for (JsonNode item : node.get("video")) {
                GameVideo video = JsonHelper.getInstance().mapper.treeToValue(item, GameVideo.class);
                game.mVideos.add(video);
            }
        }

        // Called only after all fields are copied, so any state it derives reflects this payload.
        game.initGameState();
        return game;
    }

    /**
     * Holder bound by the mapper for each poster entry; only raw and thumb are read by the parser.
     */
    static class GamePoster {
        @JsonProperty("id")
        public Integer id;

        @JsonProperty("rid")
        public Integer rid;

        @JsonProperty("raw")
        public ImageFile raw;

        @JsonProperty("thumb")
        public ImageFile thumb;

        public GamePoster() {}
    }

    /**
     * Holder for each screenshot entry; only raw supplies the URL that is kept.
     */
    static class GameScreen {
        @JsonProperty("id")
        public Integer id;

        @JsonProperty("gid")
        public Integer gid;

        @JsonProperty("raw")
        public ImageFile raw;

        public GameScreen() {}
    }
}
