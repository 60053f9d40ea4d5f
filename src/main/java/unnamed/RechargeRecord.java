/*
 * Jackson maps one recharge order from JSON into this type and ignores unknown properties. Numeric
 * fields absent from the JSON stay 0, which is none of the listed status codes.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A recharge order. status: 1 created, 2 unpaid, 3 paying, 4 done, 5 closed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RechargeRecord {
    @JsonProperty("id")
    public String id;
    @JsonProperty("order_no")
    public String orderNo;
    @JsonProperty("amount")
    public int amount;
    @JsonProperty("quantity")
    public int quantity;
    @JsonProperty("status")
    public int status;
    @JsonProperty("payment")
    public int payment;
    @JsonProperty("created_at")
    public long createdAt;
}
