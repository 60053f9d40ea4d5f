/*
 * Reads a flash-sale reply and exposes its price, original price, type and remaining buyable
 * amount. Every getter returns -1 unless ret_code is 0 and data is non-null, so callers can treat
 * -1 as "no valid sale".
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlashSaleResponse {
    @JsonProperty("data")
    public FlashSaleItem data = new FlashSaleItem();
    /**
     * Defaults to -1 so a reply with no ret_code reads as a failure.
     */
    @JsonProperty("ret_code")
    public int retCode = -1;
    @JsonProperty("message")
    public String message = "";

    public int getPrice(){
        if(retCode == 0 && data != null)
            return data.price;
        return -1;
    }

    public int getOriginalPrice(){
        if(retCode == 0 && data != null)
            return data.originalPrice;
        return -1;
    }

    public int getType(){
        if(retCode == 0 && data != null)
            return data.type;
        return -1;
    }

    /**
     * Remaining is the smaller of the unused per-user quota and the stock. For example, quota 5,
     * owned 2 and stock 10 give min(3, 10) = 3. The result goes negative when ownedAmount exceeds
     * quota.
     */
    public int getRemaining(int ownedAmount){
        if(retCode == 0 && data != null)
            return Math.min(data.quota - ownedAmount, data.stock);
        return -1;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FlashSaleItem{
        @JsonProperty("price")
        public int price;
        @JsonProperty("original_price")
        public int originalPrice;
        @JsonProperty("gid")
        public int gameId;
        @JsonProperty("stock")
        public int stock;
        @JsonProperty("quota")
        public int quota;
        @JsonProperty("type")
        public int type;
        public FlashSaleItem(){}
    }
}
