/*
 * Jackson model for the game card response. The top-level data array becomes cards, and each card
 * has an int type and a data object with game, rating, rank, role and server fields. Unknown JSON
 * keys are skipped at every level. cards and data start non-null, so an absent key leaves an empty
 * list or an object with default fields.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameCardList {

    @JsonProperty("data")
    public List<GameCard> cards = new ArrayList<>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GameCard {

        @JsonProperty("type")
        public int type;             // 卡片类型
        @JsonProperty("data")
        public GameCardData data = new GameCardData();

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class GameCardData {

            /**
             * updatedAt is the value GameCardPresenter compares to put the newest card first.
             */
            @JsonProperty("updated_at")
            public int updatedAt;        // 更新时间

            @JsonProperty("copywriter")
            public String copywriter;   // 卡片描述

            @JsonProperty("id")
            public int gameId;           // 游戏id

            @JsonProperty("background")
            public String background;

            @JsonProperty("gname")
            public String gameName;

            @JsonProperty("avg_rating")
            public int avgRating;

            @JsonProperty("rank")
            public int rank;

            @JsonProperty("role_id")
            public String roleId;         // 角色id

            @JsonProperty("role_name")
            public String roleName;      // 角色名称

            @JsonProperty("sid")
            public String sid;            // 服务器id

            @JsonProperty("stype")
            public int stype;             // 服务器类型
        }
    }
}
