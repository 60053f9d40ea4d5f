/*
 * Jackson model of one thread as it appears in feed data, with text, media, counters, author and
 * classification fields. Unknown JSON fields are ignored and null fields are dropped on output.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.data.Video;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ThreadInfo2 {
    @JsonProperty("id")
    public int id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("desc")
    public String desc;
    @JsonProperty("images")
    public List<ImageFile> images;
    @JsonProperty("videos")
    public List<Video> videos;
    @JsonProperty("comment_count")
    public int commentCount;
    /**
     * FeedAdapter sets this to 0 when the thread is opened from the feed, before the comment
     * display is rebound.
     */
    @JsonProperty("inc_count")
    public int incCount;
    @JsonProperty("support_count")
    public int supportCount;
    @JsonProperty("browse_count")
    public int browseCount;
    @JsonProperty("created_at")
    public long createdAt;
    @JsonProperty("score")
    public int score;
    @JsonProperty("abstract")
    public String abstractText;
    @JsonProperty("type")
    public int type;
    /**
     * Stays -1 when the JSON omits it. FeedAdapter treats only an index inside videos as a cover
     * video, so -1 leads to the plain detail launch.
     */
    @JsonProperty("cover_video_index")
    public int coverVideoIndex = -1;
    /**
     * FeedAdapter routes user clicks by this value; for example, 19 together with a group opens
     * the team page.
     */
    @JsonProperty("source")
    public int source;
    @JsonProperty("category")
    public int category = 0;
    @JsonProperty("tags")
    public List<RecommendedUser> tags;
    @JsonProperty("seconds")
    public long seconds;

    @JsonProperty("user")
    public User user;
}
