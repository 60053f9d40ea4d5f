// Stand-in for the Yixin share SDK: the share API.
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(SendMessageToYX.Req request);
}
