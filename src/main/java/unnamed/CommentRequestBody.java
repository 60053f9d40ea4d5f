package unnamed;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Body of an older-style comment post: the text and, for a reply, the id of the comment answered. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommentRequestBody {
    @JsonProperty("content")
    public String content;
    @JsonProperty("reply_id")
    public Integer replyId;

    public static CommentRequestBody create(String content, int replyId) {
        CommentRequestBody b = new CommentRequestBody();
        b.content = content;
        b.replyId = replyId > 0 ? replyId : null;
        return b;
    }
}
