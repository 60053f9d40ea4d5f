/*
 * Jackson model of a positioned text item; requestSetting picks a settings key by rank, and
 * unknown JSON keys are ignored.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankedTextItem {
    @JsonProperty("title")
    public String title;
    @JsonProperty("position")
    public String position;
    @JsonProperty("rank")
    public int rank;
    @JsonProperty("content")
    public String content;
}
