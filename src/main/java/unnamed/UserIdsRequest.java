/*
 * Builds a JSON body with a list of user ids and one game id.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserIdsRequest {

    @JsonProperty("uids")
    public List<Integer> uids;

    @JsonProperty("gid")
    public Integer gid;

    public static UserIdsRequest create(List<Integer> uids, int gid) {
        UserIdsRequest request = new UserIdsRequest();
        // The caller's list is stored, not copied, so later changes to it appear when serialized.
        // A null list is left out under NON_NULL.
        request.uids = uids;
        request.gid = gid;
        return request;
    }

}
