/*
 * Holds one comment as Jackson reads it from JSON, with unknown fields skipped. A comment can nest
 * the comment it replies to through replyComment, and it carries an Extra block that describes
 * what the comment is attached to.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameComment implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public User user;
    public String logo;
    public String nick;
    public String postTime;
    public String content;
    /**
     * Filled from the JSON key "like". This is the like count and has no link to the TYPE_LIKE
     * constant below.
     */
    @JsonProperty("like")
    public int likeCount;
    @JsonProperty("is_liked")
    public boolean isLiked;
    @JsonProperty("created_at")
    public long publishTime;
    @JsonProperty("reply_comment")
    public GameComment replyComment;
    public static final String TYPE_GAME = "game";
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_LIKE = "like";
    public String type;
    /**
     * Starts non-null, so a payload without "extra" leaves an empty Extra. An explicit JSON null
     * still replaces it, which is why canDetail checks for null.
     */
    public Extra extra = new Extra();
    public String messageType;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Extra  implements Serializable {
        @JsonProperty("id") public int id;
        @JsonProperty("name") public String name;
        @JsonProperty("icon") public ImageFile icon;
        @JsonProperty("uri") public String uri;
        /**
         * Boxed so that an absent value stays null. NON_NULL leaves such fields out when the
         * object is written back to JSON.
         */
        @JsonProperty("published") public Boolean published;
    }

    public boolean canDetail()
    {
        // Boolean.TRUE.equals avoids unboxing a null flag, so a missing "published" counts as
        // false.
        return extra!=null && Boolean.TRUE.equals(extra.published);
    }
}
