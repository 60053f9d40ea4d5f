/*
 * Jackson model of one questionnaire entry. The JSON keys desc, eid, pic, title and choices map
 * onto the fields; unknown keys are ignored when reading, and null fields are left out when
 * writing. Each choice carries its own cid and desc under the same rules.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QuestionnaireItem {
    @JsonProperty("desc")
    public String description;
    @JsonProperty("eid")
    public int questionId;
    @JsonProperty("pic")
    public String picUrl;
    @JsonProperty("title")
    public String title;
    @JsonProperty("choices")
    public List<QuestionChoice> choices;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class QuestionChoice {
        @JsonProperty("cid")
        public int choiceId;
        @JsonProperty("desc")
        public String description;
    }
}
