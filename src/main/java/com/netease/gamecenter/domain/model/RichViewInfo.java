/*
 * Read-side rich content: text plus attached images, mentioned games and users, and votes. Each
 * list starts empty, so a missing key yields an empty list. content is private behind getContent
 * so that subclasses such as CommentInfo can override where the text comes from.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.UserBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RichViewInfo implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 1L;

    @JsonProperty("content")
    private String content;

    @JsonProperty("images")
    public List<ImageFile> images = new ArrayList<>();

    @JsonProperty("at_games")
    public List<GameEditInfo> atGames = new ArrayList<>();

    @JsonProperty("at_users")
    public List<UserBase> atUsers = new ArrayList<>();

    @JsonProperty("votes")
    public List<VoteInfo> votes = new ArrayList<>();

    /**
     * CommentInfo overrides this to pick the legacy text by version, so read the text through this
     * method rather than the field.
     */
    @JsonIgnore
    public String getContent() {
        return content;
    }

    @JsonIgnore
    public void setContent(String content) {
        this.content = content;
    }
}
