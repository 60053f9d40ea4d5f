package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A recharge order made before paying; payInfo is handed to the payment channel. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrepayOrder {
    @JsonProperty("order_no")
    public String orderId;
    @JsonProperty("pay_info")
    public String payInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
