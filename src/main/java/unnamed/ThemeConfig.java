/*
 * Jackson model of a theme: a package name, icon variants, text fields and a tone pair for day and
 * night. The tone object starts non-null, so its fields can be read even when the JSON has no tone
 * key.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ThemeConfig {
    @JsonProperty("pname")
    public String packageName;
    @JsonProperty("roun_icon")
    public String roundIcon;
    @JsonProperty("desc")
    public String desc;
    @JsonProperty("declare")
    public String declare;
    @JsonProperty("shadow_round_icon")
    public String shadowRoundIcon;
    @JsonProperty("tone")
    @JsonSerialize(as = ToneConfig.class)
    public ToneConfig tone = new ToneConfig();

    /**
     * A non-static inner class, so each instance belongs to an enclosing ThemeConfig; dayTone and
     * nightTone are boxed Longs that stay null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public class ToneConfig {
        @JsonProperty("day_tone")
        public Long dayTone;
        @JsonProperty("night_tone")
        public Long nightTone;
    }
}
