/*
 * Holds one server entry as Jackson binds it from JSON. Each public field is filled from the key
 * of the same name, and keys without a matching field are skipped rather than failing the parse.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Shadowsocks server to run the VPN through.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VpnProfile {
    @JsonProperty("id")
    public int id;
    @JsonProperty("host")
    public String host;
    @JsonProperty("port")
    public int port;
    @JsonProperty("password")
    public String password;
    @JsonProperty("method")
    public String method;
}
