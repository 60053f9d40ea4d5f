/*
 * Jackson model of a splash screen with an image url, a jump target and a display duration;
 * duration keeps 3800 when the JSON omits it.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SplashInfo {
    @JsonProperty("url")
    public String url;
    @JsonProperty("jump_url")
    public String jumpUrl;
    @JsonProperty("duration")
    public int duration = 3800;
}
