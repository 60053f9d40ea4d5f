/*
 * Jackson model of upload settings: method defaults to POST and url to an empty string when the
 * JSON omits them, while token and projectName stay null.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UploadConfig {
    @JsonProperty("method")
    public String method = "POST";
    @JsonProperty("url")
    public String url = "";
    @JsonProperty("token")
    public String token;
    @JsonProperty("project_name")
    public String projectName;
}
