/*
 * Jackson model of one recommended user. JSON id maps to userId and recommend_weight maps to
 * recommendWeight. Unknown keys are skipped, and a null name is left out when the object is
 * written.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecommendedUser {

    @JsonProperty("name")
    public String name;

    @JsonProperty("id")
    public int userId;

    @JsonProperty("recommend_weight")
    public int recommendWeight;
}
