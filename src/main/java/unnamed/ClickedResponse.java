/*
 * Jackson model for a response whose data object carries an is_clicked flag; data starts as an
 * empty instance, so clicked reads false when the body has no data field.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClickedResponse {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClickedData {

        @JsonProperty("is_clicked")
        public boolean clicked;
    }

    @JsonProperty("data")
    public ClickedData data = new ClickedData();

}
