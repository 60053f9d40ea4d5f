package unnamed;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * The page of a chat session: says which messages it shows and is told when the session starts
 * and ends.
 */
public interface MessageHandler {
    boolean canHandle(IMMessage message);

    void onPrepare();

    void onRelease();
}
