/*
 * Jackson-mapped request body holding tag ids under tag_ids; unknown JSON properties are skipped
 * when reading.
 */
package com.netease.gamecenter.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestTags {

    @JsonProperty("tag_ids")
    public List<Integer> tagIds = new ArrayList<Integer>();

    /**
     * Stores the given list reference as is, so a null argument leaves tagIds null instead of the
     * default empty list.
     */
    public static RequestTags create(List<Integer> tagIds) {
        RequestTags tags = new RequestTags();
        tags.tagIds = tagIds;
        return tags;
    }

}
