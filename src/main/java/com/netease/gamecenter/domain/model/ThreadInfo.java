/*
 * A thread as read from JSON, extending the rich view content with title, author, videos, group,
 * counters, tags and share data. permission starts at BitFlags.FLAG_NONE and isTopped at false, so
 * those keys may be absent. Activity details sit in the nested life object, while the top-level
 * type key lands in lifeType.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.data.Video;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitFlags;
import unnamed.GroupInfo2;
import unnamed.RecommendedUser;
import unnamed.ShareInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThreadInfo extends RichViewInfo {

    @JsonProperty("id")
    public int id = 0;

    @JsonProperty("title")
    public String title; // 标题

    @JsonProperty("user")
    public User user; // 发布者信息

    @JsonProperty("videos")
    public ArrayList<Video> videos;

    @JsonProperty("created_at")
    public long created_at;

    @JsonProperty("rights")
    public int permission = BitFlags.FLAG_NONE; // 权限位

    @JsonProperty("group")
    public GroupInfo2 group; // 小组信息

    @JsonProperty("support_count")
    public int supportCount; // 赞

    @JsonProperty("is_topped")
    public boolean isTopped = false; // 是否置顶

    @JsonProperty("is_collect")
    public boolean isCollect;

    /**
     * Same default as ThreadEditInfo.coverVideoIndex, so both read an absent key the same way.
     */
    @JsonProperty("cover_video_index")
    public int coverVideoIndex = -1; // 没有封面

    @JsonProperty("tags")
    public List<RecommendedUser> tags; // 标签

    @JsonProperty("category")
    public int category = 0; // 帖子类型

    @JsonProperty("browse_count")
    public int browseCount = 0; // 浏览数

    /**
     * Defaults to 1, the same default as ThreadLifeInfo.lifeType.
     */
    @JsonProperty("type")
    public int lifeType = 1;

    /**
     * Created eagerly, so shareInfo is non-null when the share key is absent.
     */
    @JsonProperty("share")
    public ShareInfo shareInfo = new ShareInfo();

    /**
     * No default, unlike shareInfo, so this is null when the key is absent; check before use.
     */
    @JsonProperty("life")
    public ThreadLifeInfo life;
}
