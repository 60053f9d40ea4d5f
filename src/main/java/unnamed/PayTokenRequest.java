/*
 * Builds a JSON body pairing a payment token with a game id and a count.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PayTokenRequest {

    @JsonProperty("pay_token")
    public String payToken;

    @JsonProperty("gid")
    public Integer gid;

    @JsonProperty("num")
    public Integer num;

    @JsonProperty("client_id")
    public String clientId;

    public static PayTokenRequest create(String token, int gameId, int count) {
        PayTokenRequest request = new PayTokenRequest();
        request.payToken = token;
        request.gid = gameId;
        request.num = count;
        // An empty string, unlike null, is not dropped by NON_NULL, so client_id is always sent.
        request.clientId = "";
        return request;
    }
}
