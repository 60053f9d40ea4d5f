/*
 * Fallback item for messages with no registered view: it inflates a fixed layout, binds nothing,
 * and hides the avatar in chat-room sessions.
 */
package unnamed;

import com.netease.gamecenter.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class UnknownMessageItem extends BaseMessageItem {

    @Override
    protected int getContentLayoutRes() {
        return R.layout.nim_message_item_unknown;
    }

    @Override
    protected boolean shouldShowAvatar() {
        // Reads the bound message, so this is valid only while bind is running or after it.
        return (message.getSessionType() != SessionTypeEnum.ChatRoom);
    }

    @Override
    protected void initContentViews() {
    }

    @Override
    protected void bindContent() {
    }

}
