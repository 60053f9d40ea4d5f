/*
 * Pairs a game id with its creation time, read from gid and created_at; being primitives, both
 * read as zero when absent and are always written.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GidTimestamp {
    @JsonProperty("gid")
    public int gid;
    @JsonProperty("created_at")
    public long createdAt;
}
