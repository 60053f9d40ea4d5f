/*
 * Reads a login reply: a return code, a token and the user.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.User;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginResponse {

    @JsonProperty("ret_code")
    public int retCode;

    @JsonProperty("token")
    public String token;

    @JsonProperty("user")
    public User user = new User();

}
