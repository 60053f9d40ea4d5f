/*
 * Maps a response whose "data" holds a Game and whose "meta" carries a type; getMetaType returns 0
 * when meta or its type is absent.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.Game;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameResponse {
    @JsonProperty("data")
    public Game game;

    @JsonProperty("meta")
    private Meta meta = new Meta();

    public int getMetaType() {
        return meta.type;
    }

    public class Meta {
        @JsonProperty("type")
        int type = 0;

        public Meta() {}
    }
}
