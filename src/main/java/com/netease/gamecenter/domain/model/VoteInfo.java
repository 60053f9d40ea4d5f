/*
 * A poll as read from JSON: its type, validity, whether the user has voted, the total votes, and
 * its options, each with its own count, selection flag and rate. Both classes are Serializable
 * because RichViewInfo holds a list of VoteInfo and is itself Java-serialized.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子或评论的投票信息
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VoteInfo implements Serializable {
    @JsonProperty("id")
    public int id;

    @JsonProperty("title")
    public String title;

    @JsonProperty("vote_type")
    public int type;

    /**
     * No default, so this is null when the key is absent; check before iterating.
     */
    @JsonProperty("vote_items")
    public List<VoteItem> items;

    @JsonProperty("is_vote")
    public boolean isVote; // 用户是否投过票了

    @JsonProperty("is_effective")
    public boolean isActive; // 投票是否有效

    @JsonProperty("vote_num")
    public int voteTotal; // 该投票总票数

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VoteItem implements Serializable {
        @JsonProperty("id")
        public int id;

        @JsonProperty("title")
        public String title;

        @JsonProperty("is_select")
        public boolean selected; // 选择

        @JsonProperty("vote_num")
        public int voteNum; // 投票数

        @JsonProperty("rate")
        public float rate; // 百分比
    }
}
