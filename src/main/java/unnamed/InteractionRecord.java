/*
 * Jackson model of one interaction: game id, acting user, creation time and target user. Unknown
 * keys are ignored and missing numbers stay 0.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InteractionRecord {
    @JsonProperty("gid")
    public int gameId;
    @JsonProperty("uid")
    public int userId;
    @JsonProperty("created_at")
    public long createdAt;
    @JsonProperty("to_uid")
    public int toUserId;
}
