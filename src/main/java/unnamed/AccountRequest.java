package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Signs in to the server with the id and token that the sign-in SDK gave for the login type.
 */
public class AccountRequest {
    @JsonProperty("urs_id")
    public String ursId;
    @JsonProperty("urs_token")
    public String ursToken;
    @JsonProperty("login_type")
    public int loginType;

    public static AccountRequest create(String ursId, String ursToken, int loginType) {
        AccountRequest request = new AccountRequest();
        request.ursId = ursId;
        request.ursToken = ursToken;
        request.loginType = loginType;
        return request;
    }
}
