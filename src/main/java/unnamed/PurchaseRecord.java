/*
 * Jackson model of one purchase record with creation and update times, an id, counts and the
 * nested product details; unknown keys are ignored and nulls are omitted on output.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PurchaseRecord {
    @JsonProperty("created_at")
    public long createdAt;
    @JsonProperty("updated_at")
    public long updatedAt;
    @JsonProperty("id")
    public String id;
    @JsonProperty("total_yo_num")
    public int totalYoNum;
    @JsonProperty("num")
    public int num;
    /**
     * Starts as an empty object, so productDetail is non-null when the JSON has no product_detail
     * key.
     */
    @JsonProperty("product_detail")
    public ProductDetail productDetail = new ProductDetail();
}
