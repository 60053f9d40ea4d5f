/*
 * Jackson-mapped record of the user's role and rights in a team.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TeamSetting {

    @JsonProperty("member_type")
    public int memberType;

    @JsonProperty("rights")
    public int rights;

    @JsonProperty("review_ts")
    public long reviewTs;

    /**
     * memberType 1 is admin and 2 owner; both can manage, while canPost is true only for 0 or 1.
     */
    public boolean canManage(){
        return memberType == 1 || memberType == 2;
    }

    public boolean canPost(){
        return memberType == 0 || memberType == 1;
    }

    public boolean isOwner(){
        return memberType == 2;
    }

    public boolean isAdmin(){
        return memberType == 1;
    }
}
