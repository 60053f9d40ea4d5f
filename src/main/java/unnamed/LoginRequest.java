/*
 * Builds the JSON body for a login call. It carries an account id and token, a login type, and a
 * new payment password sent as Base64 of its MD5 digest string.
 */
package unnamed;

import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginRequest {

    @JsonProperty("urs_id")
    public String ursId;

    @JsonProperty("urs_token")
    public String ursToken;

    @JsonProperty("login_type")
    public int loginType;

    @JsonProperty("new_pay_password")
    public String newPayPassword;

    public static LoginRequest create(String ursId, String ursToken, int loginType, String payPassword) {
        LoginRequest request = new LoginRequest();
        request.ursId = ursId;
        request.ursToken = ursToken;
        request.loginType = loginType;
        String md5Str = SignUtils.md5(payPassword);
        // Encodes the digest string's bytes in the platform default charset. NO_WRAP keeps the
        // result on one line with no line breaks.
        request.newPayPassword = Base64.encodeToString(md5Str.getBytes(), Base64.NO_WRAP);
        return request;
    }

}
