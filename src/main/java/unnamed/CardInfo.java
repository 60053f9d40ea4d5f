/*
 * Holds the title, description, picture, style, jump target, reward and button label of one card
 * as strings, each mapped from the JSON key of the same name.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped on read, and any field left null is omitted when the object is
 * written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CardInfo {
    @JsonProperty("title")
    public String title;

    @JsonProperty("desc")
    public String desc;

    @JsonProperty("pic")
    public String pic;

    @JsonProperty("css")
    public String css;

    @JsonProperty("jump")
    public String jump;

    @JsonProperty("reward")
    public String reward;

    @JsonProperty("btnDesc")
    public String btnDesc;
}
