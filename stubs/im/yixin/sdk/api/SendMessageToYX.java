// Stand-in for the Yixin share SDK: a share request (scene 0 chat, 1 timeline).
package im.yixin.sdk.api;

public class SendMessageToYX {
    public static class Req {
        public String transaction;
        public YXMessage message;
        public int scene;
    }
}
