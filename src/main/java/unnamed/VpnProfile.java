package unnamed;

/**
 * A Shadowsocks server to run the VPN through.
 */
public class VpnProfile {
    public int id;
    public String host;
    public int port;
    public String password;
    public String method;
}
