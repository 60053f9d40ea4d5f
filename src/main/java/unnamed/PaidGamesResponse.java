/*
 * Reads which games a user has paid for and which they hold permission for. Each list is keyed by
 * game id.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaidGamesResponse {

    @JsonProperty("paid_games")
    public List<PaidGame> paidGames = new ArrayList<PaidGame>();

    @JsonProperty("permission_games")
    public List<PermissionGame> permissionGames = new ArrayList<PermissionGame>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PermissionGame {

        @JsonProperty("gid")
        public int gid;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PaidGame {

        @JsonProperty("gid")
        public int gid;

        @JsonProperty("gift_num")
        public int giftNum;

        @JsonProperty("num")
        public int num;

    }

}
