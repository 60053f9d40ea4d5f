/*
 * Game role record read from JSON through Jackson and passed between Android components as a
 * Parcelable. Unknown JSON keys are ignored, and null fields are left out when written. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and getId builds the
 * role's identity from role id and server id.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GameRole implements Parcelable, Identifiable {

    @JsonProperty("role_id")
    public String roleId;

    @JsonProperty("role_name")
    public String roleName;

    @JsonProperty("kill")
    public int killCount;

    @JsonProperty("rank")
    public int rank;

    @JsonProperty("create_time")
    public long createTime;

    @JsonProperty("sid")
    public String serverId;

    @JsonProperty("avatar")
    public String avatarUrl;

    @JsonProperty("total")
    public int totalGames;

    @JsonProperty("total_wins")
    public int totalWins;

    /**
     * No-argument constructor for Jackson, which then fills the public fields.
     */
    public GameRole() {}

    /**
     * Must read in writeToParcel's order: roleId, roleName, killCount, rank, createTime, serverId,
     * avatarUrl, totalGames, totalWins; a new field must be added at the same place in both.
     */
    protected GameRole(Parcel in) {
        roleId = in.readString();
        roleName = in.readString();
        killCount = in.readInt();
        rank = in.readInt();
        createTime = in.readLong();
        serverId = in.readString();
        avatarUrl = in.readString();
        totalGames = in.readInt();
        totalWins = in.readInt();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild GameRole objects and arrays from a
     * parcel.
     */
    public static final Creator<GameRole> CREATOR = new Creator<GameRole>() {
        @Override
        public GameRole createFromParcel(Parcel in) {
            return new GameRole(in);
        }

        @Override
        public GameRole[] newArray(int size) {
            return new GameRole[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeInt(killCount);
        dest.writeInt(rank);
        dest.writeLong(createTime);
        dest.writeString(serverId);
        dest.writeString(avatarUrl);
        dest.writeInt(totalGames);
        dest.writeInt(totalWins);
    }

    @Override
    public Object getId() {
        // Role id, prefixed by its length, plus server id, so the same role id on two servers gives
        // two ids. Java string concatenation turns a null part into "null".
        String role = String.valueOf(roleId);
        // Example: roleId "42" on server "s1" gives "2:42s1"; the prefix keeps "1" + "23" and "12"
        // + "3" apart as "1:123" and "2:123".
        return role.length() + ":" + role + serverId;
    }
}
