package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A reply to a comment, addressed to user toUid (-1 for none).
 */
public class ReplyRequest {
    @JsonProperty("content")
    public String content;
    @JsonProperty("to_uid")
    public int toUid;

    public static ReplyRequest create(String content, int toUid) {
        ReplyRequest request = new ReplyRequest();
        request.content = content;
        request.toUid = toUid;
        return request;
    }
}
