package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.domain.model.CommentInfo;

/**
 * The user's last comment on a game, with the user's rating of it when the caller adds one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LastCommentResponse {
    @JsonProperty("comment")
    public CommentInfo comment;
    @JsonProperty("extra")
    public QualifyResult extra;
}
