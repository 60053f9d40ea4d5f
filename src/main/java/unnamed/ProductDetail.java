/*
 * Jackson data holder for a product's details, in which gid maps to gameId and extra holds a Game;
 * unknown JSON keys are ignored and null fields are left out when written.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.Game;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductDetail {
    @JsonProperty("extra")
    public Game game;
    @JsonProperty("desc")
    public String desc;
    @JsonProperty("gid")
    public int gameId;
    @JsonProperty("name")
    public String name;
}
