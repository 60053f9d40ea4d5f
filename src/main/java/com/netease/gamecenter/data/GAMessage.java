package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A message of the user's inbox. type is "message", "info", "notify", "comment" or "credit". The
 * static counters hold the unread counts per type and in total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GAMessage implements Serializable {
    public static int unreadNumber;
    public static int unreadMessageNum;
    public static int unreadInfoNum;
    public static int unreadNotifyNum;

    @JsonProperty("id")
    public int id;
    @JsonProperty("type")
    public String type;
    @JsonProperty("title")
    public String title;
    @JsonProperty("content")
    public String content;
    @JsonProperty("raw_content")
    public String rawContent;
    @JsonProperty("is_read")
    public boolean isRead;
    @JsonProperty("created_at")
    public long createTime;
    @JsonProperty("game_name")
    public String gameName;
    @JsonProperty("comment")
    public GameComment comment;
    @JsonProperty("quote")
    public Quote quote;
    @JsonProperty("credit")
    public Credit credit;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Quote implements Serializable {
        @JsonProperty("content")
        public String content;
        @JsonProperty("created_at")
        public long created_at;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Credit implements Serializable {
        @JsonProperty("credit")
        public int credit;
    }

    /**
     * Lowers the total and the type's counter by count, neither below zero.
     */
    public static void MinuseUnreadNum(String type, int count) {
        unreadNumber = Math.max(0, unreadNumber - count);
        if ("message".equals(type)) {
            unreadMessageNum = Math.max(0, unreadMessageNum - count);
        } else if ("info".equals(type)) {
            unreadInfoNum = Math.max(0, unreadInfoNum - count);
        } else if ("notify".equals(type)) {
            unreadNotifyNum = Math.max(0, unreadNotifyNum - count);
        }
    }

    /**
     * "all" clears every counter; a single type clears its own and leaves the rest in the total.
     */
    public static void clearUnreadNum(String type) {
        if ("all".equals(type)) {
            unreadNumber = unreadMessageNum = unreadInfoNum = unreadNotifyNum = 0;
        } else {
            MinuseUnreadNum(type, "message".equals(type) ? unreadMessageNum : "info".equals(type) ? unreadInfoNum : "notify".equals(type) ? unreadNotifyNum : 0);
        }
    }
}
