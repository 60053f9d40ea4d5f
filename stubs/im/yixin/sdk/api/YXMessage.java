// Stand-in for the Yixin share SDK: the content of a share.
package im.yixin.sdk.api;

public class YXMessage {
    public YXMessageData messageData;
    public String title;
    public String description;
    public byte[] thumbData;

    public interface YXMessageData {
    }
}
