package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's rating of a game, as the game_ratings endpoint returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RatingInfo {
    @JsonProperty("gid")
    public int gameId;
    @JsonProperty("qualified")
    public boolean rated;
    @JsonProperty("exact_rate")
    public int score;

    public RatingInfo() {
    }

    public RatingInfo(int gameId, boolean rated, int score) {
        this.gameId = gameId;
        this.rated = rated;
        this.score = score;
    }
}
