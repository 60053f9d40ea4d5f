/*
 * Jackson model of a paged message list: data holds the messages, and meta holds totals, unread
 * counts, the next-page cursor and per-category unread counts. Unknown JSON keys are ignored at
 * every level.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.GAMessage;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageListResponse {

    @JsonProperty("data")
    public List<GAMessage> messages;
    /**
     * Nested objects start as empty instances, so when a key is absent from the JSON, reading meta
     * or its parts needs no null check; messages has no default and stays null.
     */
    @JsonProperty("meta")
    public MessageMeta meta = new MessageMeta();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageMeta {
        @JsonProperty("total")
        public int totalCount;

        @JsonProperty("unread")
        public int unreadCount;

        @JsonProperty("next")
        public ResponseList.Cursor2 nextPage = new ResponseList.Cursor2();

        @JsonProperty("info")
        public UnreadCountInfo infoNotice = new UnreadCountInfo();

        @JsonProperty("notify")
        public UnreadCountInfo notifyNotice = new UnreadCountInfo();

        @JsonProperty("message")
        public UnreadCountInfo messageNotice = new UnreadCountInfo();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UnreadCountInfo {
        @JsonProperty("nread")
        public int newCount;
    }
}
