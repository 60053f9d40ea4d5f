/*
 * Reads an order reply. Defaults mean a reply missing any key still gives code 0, an empty message
 * and an empty order.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderResponse {

    @JsonProperty("ret_code")
    public int retCode = 0;

    @JsonProperty("message")
    public String message = "";

    @JsonProperty("order")
    public PurchaseRecord order = new PurchaseRecord();

}
