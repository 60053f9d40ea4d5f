/*
 * Jackson-mapped member of a group with a numeric state: 1 joined, 2 pending, 3 rejected; any
 * other value, such as the default 0, matches none of the checks. The setters change only this
 * local copy.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.User;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupMember {
    @JsonProperty("user")
    public User user;
    @JsonProperty("desc")
    public String description;
    @JsonProperty("state")
    public int state;
    @JsonProperty("member_type")
    public int memberType;

    public boolean isJoined() {
        return state == 1;
    }

    public boolean isPending(){
        return state == 2;
    }

    public boolean isRejected(){
        return state == 3;
    }

    public void setPending(){
        state = 2;
    }

    public void setRejected(){
        state = 3;
    }
}
