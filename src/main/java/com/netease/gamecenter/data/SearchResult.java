/*
 * Holds one page of search hits across games, tags, users and groups, plus paging metadata used to
 * decide whether another page exists.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.api.ListResponse;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupInfo2;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResult {

    @JsonProperty("games")
    public List<Game> games = new ArrayList<>();
    @JsonProperty("tags")
    public List<Tag> tags = new ArrayList<>();
    @JsonProperty("users")
    public List<User> users = new ArrayList<>();
    /**
     * Filled from the JSON key groups despite the field name.
     */
    @JsonProperty("groups")
    public List<GroupInfo2> teams = new ArrayList<>();
    @JsonProperty("meta")
    public SearchMeta meta = new SearchMeta();
    @JsonProperty("found")
    public Boolean found;

    /**
     * Finished only when meta is null or its next cursor is null; because both start non-null, a
     * response that omits next leaves isFinish false, and only an explicit null next, or a null
     * meta, ends paging.
     */
    @JsonIgnore
    public boolean isFinish() {
        return meta == null || meta.next == null;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PageCursor {
        @JsonProperty("offset")
        public int offset;
        @JsonProperty("start")
        public int start;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SearchMeta {
        @JsonProperty("next")
        public PageCursor next = new PageCursor();
        @JsonProperty("paging")
        public ListResponse.Paging paging;
        @JsonProperty("pagination")
        public ListResponse.Paging pagination;
    }
}
