/*
 * Jackson model of a promotion entry: images, a nested extra with a url and pid, share settings,
 * and danmaku settings. Nested objects start as empty instances, so they stay non-null when the
 * JSON omits them. Two helpers derive values from the raw fields.
 */
package unnamed;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.ImageFile;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PromotionInfo {

    @JsonProperty("id")
    public int promotionId;

    @JsonProperty("promotion_type")
    public int promotionType;

    @JsonProperty("title")
    public String title;

    @JsonProperty("thumb")
    public ImageFile thumb = new ImageFile();

    @JsonProperty("banner")
    public ImageFile banner = new ImageFile();

    @JsonProperty("json_info")
    public PromotionExtra jsonInfo = new PromotionExtra();

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PromotionExtra {
        @JsonProperty("url")
        public String url;

        /**
         * Stays -1 when the JSON has no pid.
         */
        @JsonProperty("pid")
        public int pid = -1;
    }

    @JsonProperty("cooldown")
    public int cooldown;

    @JsonProperty("ad_type")
    public int adType;

    /**
     * Sharing and danmaku stay off unless the JSON turns them on.
     */
    @JsonProperty("is_share")
    public boolean shareEnabled = false;

    @JsonProperty("share_title")
    public String shareTitle;

    @JsonProperty("share_description")
    public String shareDescription;

    @JsonProperty("share_url")
    public String shareUrl;

    /**
     * True only for ad_type 0, which is also the value when the field is missing.
     */
    public boolean isNoAd() {
        return adType == 0;
    }

    @JsonProperty("is_danmaku")
    public boolean danmakuEnabled = false;

    @JsonProperty("danmaku_pid")
    public int danmakuPid;

    @JsonProperty("danmaku_source")
    public String danmakuSource;

    @JsonProperty("close_desc")
    public String closeDesc;

    /**
     * Falls back to a fixed built-in label when close_desc is null or empty.
     */
    public String getCloseText() {
        return TextUtils.isEmpty(closeDesc) ? "不再显示" : closeDesc;
    }
}
