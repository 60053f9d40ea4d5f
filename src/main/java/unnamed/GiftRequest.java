/*
 * JSON body that pairs a gift id with a recipient uid; create fills both fields.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sends gift giftId to user uid.
 */
public class GiftRequest {
    @JsonProperty("gift_id")
    public int giftId;
    @JsonProperty("uid")
    public int uid;

    public static GiftRequest create(int giftId, int uid) {
        GiftRequest request = new GiftRequest();
        request.giftId = giftId;
        request.uid = uid;
        return request;
    }
}
