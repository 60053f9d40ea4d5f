/*
 * Jackson holder for a group's owner and admin id lists, rights bitmask, display mode, role titles
 * and group id; unknown keys are ignored and null fields are omitted on output.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupInfo {
    /**
     * The JSON key is "owner", singular. Both id lists start empty, so they are not null when
     * their keys are absent.
     */
    @JsonProperty("owner")
    public List<Integer> owners = new ArrayList<>();

    @JsonProperty("admins")
    public List<Integer> admins = new ArrayList<>();

    /**
     * The rights bitmask starts at BitFlags.FLAG_NONE when the key is absent.
     */
    @JsonProperty("rights")
    public int rights = BitFlags.FLAG_NONE;

    @JsonProperty("display_mode")
    public int displayMode = 1;

    @JsonProperty("admin_title")
    public String adminTitle;

    @JsonProperty("owner_title")
    public String ownerTitle;

    @JsonProperty("gid")
    public int gid = 0;
}
