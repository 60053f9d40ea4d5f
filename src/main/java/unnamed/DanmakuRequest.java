package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A danmaku to post: its text, the video position (ms) it shows at and the video title.
 */
public class DanmakuRequest {
    @JsonProperty("content")
    public String content;
    @JsonProperty("position")
    public int position;
    @JsonProperty("title")
    public String title;
}
