/*
 * Jackson holder for one "credit" integer, which stays 1 when the key is absent.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditInfo {

    @JsonProperty("credit")
    public int credit = 1;

}
