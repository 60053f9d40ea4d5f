/*
 * Builds the JSON body carrying a payment password. It is encoded like LoginRequest's new
 * password: the MD5 digest string, then Base64 of its bytes on a single line.
 */
package unnamed;

import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PayPasswordRequest {

    @JsonProperty("pay_password")
    public String payPassword;

    public static PayPasswordRequest create(String password) {
        PayPasswordRequest request = new PayPasswordRequest();
        String md5Str = SignUtils.md5(password);
        request.payPassword = Base64.encodeToString(md5Str.getBytes(), Base64.NO_WRAP);
        return request;
    }

}
