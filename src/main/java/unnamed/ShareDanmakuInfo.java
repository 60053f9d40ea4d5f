/*
 * Holds an id, a user and share and danmaku flags mapped from JSON; id is an Integer, so a missing
 * id stays null and is omitted when written.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.User;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShareDanmakuInfo {
    @JsonProperty("id")
    public Integer id;

    /**
     * Starts as a new User, so it stays non-null unless the JSON sets it to null.
     */
    @JsonProperty("user")
    public User user = new User();

    @JsonProperty("is_share")
    public boolean isShare = false;

    @JsonProperty("is_danmaku")
    public boolean isDanmaku = false;
}
