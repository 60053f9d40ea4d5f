/*
 * Jackson model of one recommendation: display texts, an image URL, a type string, a list of game
 * entries and a phone number. Unknown JSON keys are ignored, and absent fields stay null.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecommendInfo {
    @JsonProperty("name")
    public String name;

    @JsonProperty("intro")
    public String intro;

    @JsonProperty("short_review")
    public String shortReview;

    @JsonProperty("img_url")
    public String imgUrl;

    @JsonProperty("rec_type")
    public String recType;

    @JsonProperty("description")
    public String description;

    @JsonProperty("games")
    public List<String> games;

    @JsonProperty("phone_number")
    public String phoneNumber;
}
