package unnamed;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** The chat list's side of a message row: whether the row shows its time, the upload progress of an attachment, and the row listener. */
public interface MessageActionHandler extends ChatEventHandler {
    boolean shouldShowTime(IMMessage message);

    float getTransferProgress(IMMessage message);

    ItemListener getItemListener();

    interface ItemListener {
        void onAlertClick(IMMessage message);

        void onAvatarClick(View avatar, View item, IMMessage message);

        void onContentLongClick(View content, View item, IMMessage message);
    }
}
