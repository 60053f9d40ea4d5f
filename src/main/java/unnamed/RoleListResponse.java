/*
 * Jackson model for a response wrapping server info: id, name and type, with unknown keys ignored.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleListResponse {

    @JsonProperty("data")
    public ServerInfo data;

    {
        // Gives data an empty ServerInfo before Jackson fills it, so a response with no data key
        // still yields a non-null data.
        data = new ServerInfo();
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ServerInfo {
        @JsonProperty("sid")
        public String serverId;

        @JsonProperty("sname")
        public String serverName;

        @JsonProperty("stype")
        public int serverType;
    }
}
