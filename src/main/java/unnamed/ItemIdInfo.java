/*
 * Jackson holder that maps the JSON "id" key to itemId, which stays 0 when the key is absent.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ItemIdInfo {
    @JsonProperty("id")
    public int itemId = 0;
}
