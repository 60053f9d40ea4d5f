/*
 * JSON body holding one user id under the key uid, built through create.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LogoutRequest {
    @JsonProperty("uid")
    public int uid;

    public static LogoutRequest create(int uid) {
        LogoutRequest request = new LogoutRequest();
        request.uid = uid;
        return request;
    }
}
