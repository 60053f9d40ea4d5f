/*
 * Turns one JSON object into a Game. The object is read whole into a tree, the id is taken from
 * "gid" or else "id", and the Game for that id is updated field by field. Nested objects (pay
 * info, referrer and editor users, packs, videos, screens and posters) are converted with the
 * mapper held by ApiService. Screens, packs and videos get fresh collections, while the two poster
 * lists are cleared in place. initGameState runs after every field is copied.
 */
package unnamed;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.data.GamePayExtendInfo;
import com.netease.gamecenter.data.GameVideo;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Jackson deserializer that writes a game JSON object onto the Game returned by getOrCreateGame
 * for its id. Each field is written only when its key is present and non-null, so values the Game
 * already holds for absent keys stay as they were. One parse runs at a time: io threads parsing
 * the same game (a feed page and the day's games) would otherwise fill its lists together.
 */
public class GameDeserializer extends JsonDeserializer {

    /**
     * Delegates to parseGame so the parse runs under that method's lock. Returns null when the
     * object has no usable id.
     */
    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        return parseGame(jp, ctxt);
    }

    /**
     * synchronized locks on this deserializer instance, so parses are serialized only among
     * threads using the same instance.
     */
    public synchronized Game parseGame(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonNode jsonObject1 = jp.readValueAsTree();
        // -1 means no id. "gid" takes precedence: {"gid":5,"id":9} resolves to game 5. A
        // non-numeric "gid" makes asInt(-1) return -1 without falling back to "id", so the method
        // returns null.
        int gameId = -1;
        if (jsonObject1.hasNonNull("gid")) {
            gameId = jsonObject1.get("gid").asInt(-1);
        } else if (jsonObject1.hasNonNull("id")) {
            gameId = jsonObject1.get("id").asInt(-1);
        }
        // Returning here means getOrCreateGame is never called for an object without an id.
        if (gameId == -1) {
            return null;
        }
        // Nothing below resets a field, so a partial object such as {"id":7,"name_cn":"x"} changes
        // only the name (and hot_id) of game 7.
        Game game = GameDataManager.getInstance()
                .getOrCreateGame(gameId);
        if (jsonObject1.hasNonNull("is_pay_for")) {
            game.isPaidGame = jsonObject1.get("is_pay_for").asBoolean();
        }
        if (jsonObject1.hasNonNull("is_authorized")) {
            game.isAuthorizedGame = jsonObject1.get("is_authorized").asBoolean();
        }
        if (jsonObject1.hasNonNull("pay_extra")) {
            JsonNode jo = jsonObject1.get("pay_extra");
            game.payExtendInfo = ApiService.getInstance().mapper.treeToValue(jo, GamePayExtendInfo.class);
        }
        if (jsonObject1.hasNonNull("name_cn")) {
            game.setName(jsonObject1.get("name_cn").asText());
        }
        if (jsonObject1.hasNonNull("score")) {
            // The score arrives as a double and is narrowed to float.
            game.score = (float) jsonObject1.get("score").asDouble();
        }
        if (jsonObject1.hasNonNull("developer")) {
            game.developer = jsonObject1.get("developer").asText();
        }
        if (jsonObject1.hasNonNull("intro")) {
            game.detail = jsonObject1.get("intro").asText();
        }
        if (jsonObject1.hasNonNull("advice")) {
            game.advice = jsonObject1.get("advice").asText();
        }
        if (jsonObject1.hasNonNull("is_vertical")) {
            game.isVertical = jsonObject1.get("is_vertical").asBoolean();
        }
        if (jsonObject1.hasNonNull("show_rating")) {
            game.isShowRating = jsonObject1.get("show_rating").asBoolean();
        }
        if (jsonObject1.hasNonNull("is_hot")) {
            game.isHot = jsonObject1.get("is_hot").asBoolean();
        }
        if (jsonObject1.hasNonNull("is_new")) {
            game.isNew = jsonObject1.get("is_new").asBoolean();
        }
        if (jsonObject1.hasNonNull("tp_dl_url")) {
            game.download_url = jsonObject1.get("tp_dl_url").asText();
        }
        if (jsonObject1.hasNonNull("double_credits")) {
            game.is2x = jsonObject1.get("double_credits").asBoolean();
        }
        if (jsonObject1.hasNonNull("trible_credits")) {
            game.is3x = jsonObject1.get("trible_credits").asBoolean();
        }
        if (jsonObject1.hasNonNull("ios_only")) {
            game.mIsIOS = jsonObject1.get("ios_only").asBoolean();
        }
        if (jsonObject1.hasNonNull("download_count")) {
            game.downloadTimes = jsonObject1.get("download_count").asInt();
        }
        if (jsonObject1.hasNonNull("short_review")) {
            game.mShortReview = jsonObject1.get("short_review").asText();
        }
        if (jsonObject1.hasNonNull("cover")) {
            // cover and icon are objects whose "url" is read. path() avoids a null pointer when
            // "url" is missing and yields the missing node's text instead.
            game.mImageCover = jsonObject1.path("cover").path("url").asText();
        }
        if (jsonObject1.hasNonNull("icon")) {
            game.mImageIcon = jsonObject1.path("icon").path("url").asText();
        }
        if (jsonObject1.hasNonNull("awards")) {
            game.awards = jsonObject1.get("awards").asText();
        }
        if (jsonObject1.hasNonNull("updated_at")) {
            game.setUpdateAt(jsonObject1.get("updated_at").asLong());
        }
        if (jsonObject1.hasNonNull("whatsnew")) {
            // An empty whatsnew is skipped, so it cannot overwrite update text the Game already
            // holds.
            String whatsnew = jsonObject1.get("whatsnew").asText();
            if (!TextUtils.isEmpty(whatsnew)) {
                game.updateInfo = whatsnew;
            }
        }
        // tags must be an array. A non-array value is skipped entirely, and the previous tags
        // stay.
        if (jsonObject1.hasNonNull("tags") && jsonObject1.get("tags").isArray()) {
            ArrayList<String> tags = new ArrayList<>();
            for (JsonNode tag : jsonObject1.get("tags")) {
                tags.add(tag.asText());
            }
            game.setTags(tags);
        }
        if (jsonObject1.hasNonNull("category")) {
            game.category = jsonObject1.get("category").asText();
        }
        if (jsonObject1.hasNonNull("beta_stat")) {
            game.mBetaStatus = jsonObject1.get("beta_stat").asInt();
        }
        if (jsonObject1.hasNonNull("beta_description")) {
            game.mBetaDescription = jsonObject1.get("beta_description").asText();
        }
        if (jsonObject1.hasNonNull("quota")) {
            game.mQuota = jsonObject1.get("quota").asInt();
        }
        if (jsonObject1.hasNonNull("beta_type")) {
            game.mBetaTypeString = jsonObject1.get("beta_type").asText();
        }

        // Screens replace the old list. Entries that fail to map or lack a "raw" image are
        // dropped, so the list can be shorter than the JSON array.
        if (jsonObject1.hasNonNull("screens")) {
            game.mScreens = new ArrayList<>();
            for (JsonNode screen : jsonObject1.get("screens")) {
                ScreenImage image = ApiService.getInstance().mapper.treeToValue(screen, ScreenImage.class);
                if (image != null && null != image.rawImage) {
                    game.mScreens.add(image.rawImage);
                }
            }
        }

        if (jsonObject1.hasNonNull("brief")) {
            // 热门游戏相关
            game.hotlist_brief = jsonObject1.get("brief").asText();
        }
        if (jsonObject1.hasNonNull("feature")) {
            // 热门游戏相关
            game.hotlist_feature = jsonObject1.get("feature").asText();
        }
        if (jsonObject1.hasNonNull("tag_img")) {
            // 热门游戏相关
            game.hotlist_tagimg = jsonObject1.get("tag_img").asText();
        }
        if (jsonObject1.hasNonNull("bg_img_url")) {
            game.BgImgUrl = jsonObject1.get("bg_img_url").asText();
        }
        if (jsonObject1.hasNonNull("publish_time")) {
            // 热门游戏相关
            game.hotlist_publist_time = jsonObject1.get("publish_time").asLong();
        }
        // "publish_time" (hot list) and "published_at" are separate keys stored in separate
        // fields.
        if (jsonObject1.hasNonNull("published_at")) {
            game.publish_time = jsonObject1.get("published_at").asLong();
        }
        if (jsonObject1.hasNonNull("comment_count")) {
            game.comment_count = jsonObject1.get("comment_count").asInt(0);
        }
        if (jsonObject1.hasNonNull("reserve_count")) {
            game.reservationCount = jsonObject1.get("reserve_count").asInt(0);
        }
        // hot_id is read from "id" even when the game id came from "gid". With {"gid":5,"id":9},
        // hot_id becomes 9.
        if (jsonObject1.hasNonNull("id")) {
            // 热门游戏相关
            game.hot_id = jsonObject1.get("id").asInt();
        }

        // Both poster lists are cleared only when the array is non-empty, so an empty "posters"
        // array keeps the previous posters. The lists are filled independently: a poster with only
        // a thumb adds to mHotImageList alone, so the two lists may differ in length.
        if (jsonObject1.hasNonNull("posters")) {
            // 热门游戏相关
            JsonNode jsonArray = jsonObject1.get("posters");
            if (jsonArray.size() > 0) {
                game.mHotImageDetailList.clear();
                game.mHotImageList.clear();
            }
            for (JsonNode posters : jsonArray) {
                PosterImages images = ApiService.getInstance().mapper.treeToValue(posters, PosterImages.class);
                if (images != null && null != images.rawImage) {
                    game.mHotImageDetailList.add(images.rawImage);
                }
                if (images != null && null != images.thumbImage) {
                    game.mHotImageList.add(images.thumbImage);
                }
            }
        }

        if (jsonObject1.hasNonNull("poster")) {
            game.mHotImage = jsonObject1.get("poster").asText();
        }

        if (jsonObject1.hasNonNull("big_poster")) {
            game.bigPoster = jsonObject1.get("big_poster").asText();
        }
        if (jsonObject1.hasNonNull("start_color")) {
            game.startColor = jsonObject1.get("start_color").asInt();
        }
        if (jsonObject1.hasNonNull("end_color")) {
            game.endColor = jsonObject1.get("end_color").asInt();
        }

        if (jsonObject1.hasNonNull("referrer")) {
            JsonNode jo = jsonObject1.get("referrer");
            game.recommendUser = ApiService.getInstance().mapper.treeToValue(jo, User.class);
        }
        if (jsonObject1.hasNonNull("share")) {
            game.mShareContent = jsonObject1.get("share").asText();
        }
        if (jsonObject1.hasNonNull("editor")) {
            JsonNode jo = jsonObject1.get("editor");
            game.editor = ApiService.getInstance().mapper.treeToValue(jo, User.class);
        }
        if (jsonObject1.hasNonNull("editor_words")) {
            game.editorComment = jsonObject1.get("editor_words").asText();
        }
        if (jsonObject1.hasNonNull("published")) {
            game.isPublished = jsonObject1.get("published").asBoolean();
        }
        if (jsonObject1.hasNonNull("share_url")) {
            game.shareUrl = jsonObject1.get("share_url").asText();
        }
        // An existing rating map is reused, and all ten keys are rewritten on each parse. A
        // missing count is written as 0, as is a missing average.
        if (jsonObject1.hasNonNull("rating")) {
            if (game.ratingMap == null) {
                game.ratingMap = new HashMap<>();
            }
            JsonNode jo = jsonObject1.get("rating");
            int rate1 = jo.hasNonNull("rate1") ? jo.get("rate1").asInt() : 0;
            int rate2 = jo.hasNonNull("rate2") ? jo.get("rate2").asInt() : 0;
            int rate3 = jo.hasNonNull("rate3") ? jo.get("rate3").asInt() : 0;
            int rate4 = jo.hasNonNull("rate4") ? jo.get("rate4").asInt() : 0;
            int rate5 = jo.hasNonNull("rate5") ? jo.get("rate5").asInt() : 0;
            game.ratingMap.put(1, rate1);
            game.ratingMap.put(2, rate2);
            game.ratingMap.put(3, rate3);
            game.ratingMap.put(4, rate4);
            game.ratingMap.put(5, rate5);

            game.ratingAvarage = jo.hasNonNull("average") ? jo.get("average").floatValue() : 0.0f;

            int pro_rate1 = jo.hasNonNull("pro_rate1") ? jo.get("pro_rate1").asInt() : 0;
            int pro_rate2 = jo.hasNonNull("pro_rate2") ? jo.get("pro_rate2").asInt() : 0;
            int pro_rate3 = jo.hasNonNull("pro_rate3") ? jo.get("pro_rate3").asInt() : 0;
            int pro_rate4 = jo.hasNonNull("pro_rate4") ? jo.get("pro_rate4").asInt() : 0;
            int pro_rate5 = jo.hasNonNull("pro_rate5") ? jo.get("pro_rate5").asInt() : 0;

            // 11~15 存放专业评分
            game.ratingMap.put(11, pro_rate1);
            game.ratingMap.put(12, pro_rate2);
            game.ratingMap.put(13, pro_rate3);
            game.ratingMap.put(14, pro_rate4);
            game.ratingMap.put(15, pro_rate5);

            game.expertRatingAvarage = jo.hasNonNull("pro_average") ? jo.get("pro_average").floatValue() : 0.0f;
        }

        // Packs are keyed by priority in a TreeMap. On duplicate priorities the first pack in the
        // array wins, and the lowest priority becomes the default. For example, priorities [2,1,2]
        // keep the first 2 and the 1, and the default is the priority-1 pack.
        if (jsonObject1.hasNonNull("packs") && jsonObject1.get("packs").isArray()) {
            game.mPacks = new TreeMap<>();
            for (JsonNode jo : jsonObject1.get("packs")) {
                GamePack p = ApiService.getInstance().mapper.treeToValue(jo, GamePack.class);
                if (p != null && !game.mPacks.containsKey(p.mPriority)) {
                    game.mPacks.put(p.mPriority, p);
                }
            }
            if (game.mPacks.size() > 0) {
                game.m_defaultPack = game.mPacks.firstEntry().getValue();
            } else if (game.isPublished && !game.mIsIOS && game.mBetaStatus == Game.BETA_STATUS_NOT_TEST) {
                TraceManager.getInstance().tracePackage(game.id, CommentRequestCodes.COMMENT_SORT, "未找到安装包");
            }
        }

        // Videos replace the previous list, with one entry per array element in order.
        if (jsonObject1.hasNonNull("video")) {
            game.mVideos = new ArrayList<>();
            for (JsonNode jo : jsonObject1.get("video")) {
                GameVideo v = ApiService.getInstance().mapper.treeToValue(jo, GameVideo.class);
                game.mVideos.add(v);
            }
        }

        if (jsonObject1.hasNonNull("download_type")) {
            game.downloadType = jsonObject1.get("download_type").asInt();
        }
        // Runs last so it sees every field written above, including download_type.
        game.initGameState();
        return game;
    }

    /**
     * ignoreUnknown lets a poster object carry extra keys without failing the mapping. Only "raw"
     * and "thumb" are read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class PosterImages {
        @JsonProperty("raw")
        public ImageFile rawImage;
        @JsonProperty("thumb")
        public ImageFile thumbImage;
    }

    /**
     * Screen entries likewise tolerate extra keys, and only "raw" is read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class ScreenImage {
        @JsonProperty("raw")
        public ImageFile rawImage;
    }
}
