/*
 * A comment as read from JSON, with its author, rating, like and reply counts, and nested replies
 * that are themselves CommentInfo objects. The text comes from the legacy comment field for
 * version 1 and below, and from the inherited rich content otherwise. The extra block decides
 * whether a detail view can be opened.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.Identifiable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommentInfo extends RichViewInfo implements Identifiable {
    @JsonProperty("id")
    public int id;

    @JsonProperty("type")
    public String type;

    @JsonProperty("sub_type")
    public String subType;

    @JsonProperty("uid")
    public int uid; // 发布者ID

    @JsonProperty("gid")
    public int gid; // 游戏ID

    @JsonProperty("reply_user")
    public User replyUser; // 回复对象

    @JsonProperty("reply_comment")
    public CommentInfo replyComment;

    @JsonProperty("user")
    public User user; // 发布者信息

    @JsonProperty("comment")
    public String comment; // 评论文本，仅用于版本1及以下

    @JsonProperty("exact_rate")
    public float rate; // 评分

    @JsonProperty("like")
    public int likeCount; // 点赞数

    @JsonProperty("reply_count")
    public int replyCount; // 回复数

    @JsonProperty("is_liked")
    public boolean isLiked; // 是否点过赞

    /**
     * Starts empty, so a payload without a replies key leaves an empty list rather than null.
     */
    @JsonProperty("replies")
    public List<CommentInfo> replies = new ArrayList<>(); // 回复

    @JsonProperty("created_at")
    public long publishTime; // 发布时间

    @JsonProperty("updated_at")
    public long updateTime; // 更新时间

    @JsonProperty("is_pro")
    public int isExpert; // 是否资深玩家

    /**
     * Defaults to 1, so a payload without this key is treated as the legacy format and getContent
     * returns comment.
     */
    @JsonProperty("version")
    public int version = 1; // 对象版本号

    @JsonProperty("comment_type")
    public String messageType; // 消息类型

    /**
     * Created eagerly, so canDetail returns false when the key is absent; the null check in
     * canDetail covers an explicit JSON null.
     */
    @JsonProperty("extra")
    public Extra extra = new Extra();

    @JsonIgnore
    @Override
    public String getContent() {
        // Chooses by version: for example, version 0 or 1 returns comment, while version 2 returns
        // the rich content held by RichViewInfo.
        return version <= 1 ? comment : super.getContent();
    }

    @JsonIgnore
    public boolean canDetail() {
        // True only when extra is present and its published flag is set.
        return extra != null && extra.published;
    }

    @Override
    public Object getId() {
        // Boxes the int id to satisfy Identifiable.
        return id;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Extra implements Serializable {
        @JsonProperty("id")
        public int id;

        @JsonProperty("name")
        public String name;

        @JsonProperty("uri")
        public String uri;

        @JsonProperty("icon")
        public ImageFile icon;

        @JsonProperty("published")
        public boolean published; // 是否可以跳往详情页
    }
}
