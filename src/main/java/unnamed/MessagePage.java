package unnamed;

import com.netease.gamecenter.data.GAMessage;

import java.util.List;

/**
 * One page of messages with the totals the server sent along.
 */
public class MessagePage {
    public final List<GAMessage> messages;
    public final int total;
    public final int unread;

    public MessagePage(List<GAMessage> messages, int total, int unread) {
        this.messages = messages;
        this.total = total;
        this.unread = unread;
    }
}
