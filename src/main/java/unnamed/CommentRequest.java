/*
 * Builds the JSON body for posting a comment, with Jackson mapping the content and score fields.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A new comment; score -1 leaves the rating out.
 */
public class CommentRequest {
    @JsonProperty("content")
    public String content;
    @JsonProperty("score")
    public int score;

    /**
     * Sets both fields as given, passing the score through unchanged.
     */
    public static CommentRequest create(String content, int score) {
        CommentRequest request = new CommentRequest();
        request.content = content;
        request.score = score;
        return request;
    }
}
