/*
 * Editable rich-text draft: content plus mentioned games, mentioned users, images and a list image
 * index, all exchanged as JSON. Three @JsonIgnore maps hold editor-side bookkeeping, with images
 * keyed by string and mentions keyed by int, kept out of the JSON. isEmpty looks only at content,
 * and ThreadEditInfo widens it.
 */
package com.netease.gamecenter.domain.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.UserBase;
import com.netease.gamecenter.richwidget.item.RichItemContract;
import com.netease.ypw.android.common.SerializableSparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RichEditInfo implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 1L;

    @JsonProperty("content")
    public String content;

    @JsonProperty("at_games")
    public List<GameEditInfo> atGames = new ArrayList<>();

    @JsonProperty("at_users")
    public List<UserBase> atUsers = new ArrayList<>();

    /**
     * Starts at -1, outside any valid index into images.
     */
    @JsonProperty("list_index")
    public int listImageIndex = -1;

    @JsonProperty("images")
    public List<ImageFile> images = new ArrayList<>();

    /**
     * LinkedHashMap keeps insertion order, so iterating follows the order in which entries were
     * put.
     */
    @JsonIgnore
    public Map<String, RichItemContract.ImageEditInfo> imageMappings = new LinkedHashMap<>();

    @JsonIgnore
    public SerializableSparseArray<RichItemContract.RichEditItemInfo<UserBase>> atUserMappings = new SerializableSparseArray<>();

    @JsonIgnore
    public SerializableSparseArray<RichItemContract.RichEditItemInfo<GameEditInfo>> atGameMappings = new SerializableSparseArray<>();

    @JsonIgnore
    public boolean isEmpty() {
        // Only content counts: a draft with images or mentions but null or "" content is reported
        // empty.
        return TextUtils.isEmpty(content);
    }
}
