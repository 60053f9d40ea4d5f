/*
 * Carries a review comment and its score as JSON.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentRating {

    @JsonProperty("comment")
    public String comment;

    @JsonProperty("rate")
    public int rate;

    @JsonProperty("v")
    public int value;

    public CommentRating(String comment, float rate) {
        this.comment = comment;
        // Scales the float rating by ten and truncates it, so 4.5 gives 45 and 3.99 gives 39.
        this.rate = (int) (rate * 10);
        this.value = 1;
    }

}
