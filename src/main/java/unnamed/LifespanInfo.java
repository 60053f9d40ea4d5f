/*
 * Jackson holder for a turning point, a list of lifespan integers and a rights bitmask. Absent
 * keys leave 0, an empty list and BitFlags.FLAG_NONE.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LifespanInfo {

    @JsonProperty("turning_point")
    public int turningPoint = 0;

    @JsonProperty("lifespan")
    public ArrayList<Integer> lifespans = new ArrayList<>();

    @JsonProperty("rights")
    public int rights = BitFlags.FLAG_NONE;

}
