/*
 * Carries one game's qualification verdict and its rate, read from gid, qualified and exact_rate.
 * Being primitives, they read as 0, false and 0 when absent.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QualifyResult {
    @JsonProperty("gid")
    public int gid;

    @JsonProperty("qualified")
    public boolean qualified;

    @JsonProperty("exact_rate")
    public float exactRate;

    /**
     * Jackson creates the object through this no-argument constructor and then fills in the
     * fields.
     */
    public QualifyResult() {

    }

    public QualifyResult(int gid, boolean qualified, float exactRate) {
        this.gid = gid;
        this.qualified = qualified;
        this.exactRate = exactRate;
    }
}
