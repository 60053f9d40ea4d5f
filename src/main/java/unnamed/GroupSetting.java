/*
 * Jackson model pairing a group with its team settings; unknown JSON fields are ignored and null
 * fields are left out when serialized.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupSetting {
    @JsonProperty("group")
    public GroupInfo2 group;

    @JsonProperty("setting")
    public TeamSetting setting;
}
