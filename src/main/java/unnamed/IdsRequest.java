package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The ids of the messages to delete; all deletes every message instead.
 */
public class IdsRequest {
    @JsonProperty("ids")
    public List<Integer> ids;
    @JsonProperty("all")
    public boolean all;

    public static IdsRequest create(List<Integer> ids, boolean all) {
        IdsRequest request = new IdsRequest();
        request.ids = ids;
        request.all = all;
        return request;
    }
}
