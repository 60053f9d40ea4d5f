package unnamed;

import com.netease.gamecenter.data.GAMessage;

import java.util.List;

/**
 * The list is kept by reference, not copied, together with its offset and limit.
 */
public class MessageList {

    public List<GAMessage> messages = null;
    public int offset = 0;
    public int limit = 0;

    public MessageList(List<GAMessage> list, int offset, int limit) {
        messages = list;
        this.offset = offset;
        this.limit = limit;

    }


}
