/*
 * Jackson model of content to share (title, description, icon image and link), with getters and a
 * check for a usable link.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.ImageFile;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShareInfo {
    @JsonProperty("title")
    public String title;
    @JsonProperty("desc")
    public String desc;
    @JsonProperty("icon")
    public ImageFile icon;
    @JsonProperty("url")
    public String url;

    /**
     * True only for a non-null, non-empty url; a string of spaces still counts as present.
     */
    public boolean hasUrl() {
        return url != null && !url.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns null when no icon was given, instead of reading url from a missing image.
     */
    public String getIconUrl() {
        return icon != null ? icon.url : null;
    }
}
