/*
 * Jackson-mapped record of one group, filled from the JSON keys named in each annotation.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;

import java.util.List;

/**
 * Unknown JSON keys are skipped on read and null fields are left out on write; primitive fields
 * are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupInfo2 {
    /**
     * Stays 0 when the JSON has no id; the presenters use this value as the map key for
     * deduplication.
     */
    @JsonProperty("id")
    public int groupId = 0;
    @JsonProperty("name")
    public String name;
    @JsonProperty("avatar")
    public String avatar;
    @JsonProperty("intro")
    public String intro;
    @JsonProperty("score")
    public int score;
    @JsonProperty("type")
    public int type;
    @JsonProperty("verify")
    public boolean verified;
    @JsonProperty("permit")
    public int permit;
    @JsonProperty("population")
    public int population;
    @JsonProperty("member_type")
    public int memberType;
    @JsonProperty("post_count")
    public int postCount;
    @JsonProperty("incr_pc")
    public int newPostCount;
    @JsonProperty("game")
    public Game game;
    @JsonProperty("background")
    public String background;
    @JsonProperty("display_members")
    public List<User> displayMembers;
    @JsonProperty("owner_title")
    public String ownerTitle;
    @JsonProperty("admin_title")
    public String adminTitle;

    /**
     * Jackson needs this no-argument constructor to create the object before setting fields.
     */
    public GroupInfo2(){}

    public GroupInfo2(int id, String name, String avatar) {
        this.groupId = id;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Only type 1 counts as open; any other value, including the default 0, returns false.
     */
    public boolean isOpenType(){
        return type == 1;
    }

}
