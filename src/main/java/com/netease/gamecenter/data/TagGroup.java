/*
 * A named group of tags with normal and selected icon urls, able to answer whether a given tag id
 * belongs to it.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagGroup implements Serializable {
    @JsonProperty("parent_tag")
    public String parentTag;

    @JsonProperty("tags")
    public List<Tag> tags = new ArrayList<>();

    @JsonProperty("icon")
    public String iconUrl;

    @JsonProperty("icon_selected")
    public String iconSelectedUrl;

    /**
     * Scans tags in order and stops at the first whose id unboxes to the given value; an empty
     * list gives false.
     */
    public boolean isExistTagId(int id) {
        for (Tag tag: tags) {
            if (tag.id == id) {
                return true;
            }
        }
        return false;
    }
}
