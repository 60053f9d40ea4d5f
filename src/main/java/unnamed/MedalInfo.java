package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** One level of an achievement medal: reached once the user's count of its type reaches threshold. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedalInfo {
    @JsonProperty("type")
    public String type;
    @JsonProperty("level")
    public int level;
    @JsonProperty("threshold")
    public int threshold;
    @JsonProperty("icon_url")
    public String iconUrl;
}
