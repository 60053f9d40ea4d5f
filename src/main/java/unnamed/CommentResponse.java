/*
 * Jackson holder for a single comment; unknown keys are ignored and null fields are omitted on
 * output.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.domain.model.CommentInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommentResponse {

    @JsonProperty("comment")
    public CommentInfo comment;

    /**
     * Jackson skips this field in both directions, so it never comes from or goes into JSON.
     */
    @JsonIgnore
    public QualifyResult extra;
}
