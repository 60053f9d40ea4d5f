/*
 * A thread draft that adds title, videos, cover video, tags, category and life to the rich-edit
 * fields, sending its id under the pid key. Unlike the base class, isEmpty also requires an empty
 * title.
 */
package com.netease.gamecenter.domain.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.Video;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 编辑状态的帖子发布信息
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ThreadEditInfo extends RichEditInfo implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 1L;

    @JsonProperty("pid")
    public int id = 0;

    @JsonProperty("title")
    public String title;

    @JsonProperty("videos")
    public ArrayList<Video> videos;

    @JsonProperty("cover_video_index")
    public int coverVideoIndex = -1; // 没有封面

    @JsonProperty("life")
    public int life = 0;

    @JsonProperty("tag_ids")
    public ArrayList<Integer> tag_ids;

    @JsonProperty("category")
    public int category = 0;

    @Override
    public boolean isEmpty() {
        // Both must be empty: for example, a draft with only a title and null content is not
        // empty.
        return super.isEmpty() && TextUtils.isEmpty(title);
    }
}
