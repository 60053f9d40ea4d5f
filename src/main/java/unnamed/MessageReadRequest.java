/*
 * JSON body with a read flag and an optional type; NON_NULL leaves type out when it is null, while
 * the boolean is_read is always written.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Marks one message, or every message of a type, as read or unread.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MessageReadRequest {
    @JsonProperty("type")
    public String type;
    @JsonProperty("is_read")
    public boolean isRead;

    /**
     * With no type, only is_read is sent.
     */
    public static MessageReadRequest create(boolean isRead) {
        return create(null, isRead);
    }

    public static MessageReadRequest create(String type, boolean isRead) {
        MessageReadRequest request = new MessageReadRequest();
        request.type = type;
        request.isRead = isRead;
        return request;
    }
}
