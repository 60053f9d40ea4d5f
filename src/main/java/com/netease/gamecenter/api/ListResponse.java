/*
 * Maps a paged list reply for Jackson and exposes it through PageResult. getList returns data and
 * isFinish returns the finish flag. getTotal and getNextOffset read meta and fall back to 0 when
 * meta, or its next block, is absent. Keys that no field claims go to CommonResponse's map.
 */
package com.netease.gamecenter.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import unnamed.PageResult;

/**
 * A page of items: "data", the paging "meta" and "finish", set on the last page. Other top-level
 * keys are kept for getAdditionalProperties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListResponse<T> extends CommonResponse implements PageResult<T> {
    @JsonProperty("data")
    public List<T> data;
    @JsonProperty("meta")
    public Meta meta;
    @JsonProperty("finish")
    public boolean finish;

    public boolean isFinish() {
        return finish;
    }

    /**
     * JsonIgnore keeps these derived getters from being treated as JSON properties.
     */
    @JsonIgnore
    public int getTotal() {
        // For example, a reply without meta gives 0, and so does a meta without total.
        return meta == null ? 0 : meta.total;
    }

    @JsonIgnore
    public int getNextOffset() {
        // Only meta.next is read; an offset carried in paging, pagination or any other block isn't
        // used here.
        return meta == null || meta.next == null ? 0 : meta.next.offset;
    }

    @JsonIgnore
    public List<T> getList() {
        // Null when the reply has no data key.
        return data;
    }

    /**
     * Each list reads its own paging block; a block the server leaves out stays null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Meta {
        @JsonProperty("total")
        public int total;
        @JsonProperty("current")
        public int current;
        @JsonProperty("tag")
        public int tag;
        @JsonProperty("comment_num")
        public int commentNum;
        @JsonProperty("page_count")
        public int pageCount;
        @JsonProperty("next")
        public Cursor2 next;
        @JsonProperty("paging")
        public Paging paging;
        @JsonProperty("pagination")
        public Paging pagination;
        @JsonProperty("page")
        public Paging page;
        @JsonProperty("pager")
        public Paging pager;
        @JsonProperty("page_info")
        public Paging pageInfo;
        @JsonProperty("cursor")
        public Cursor cursor;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Paging {
        @JsonProperty("next")
        public int next;
        @JsonProperty("offset")
        public int offset;
        @JsonProperty("cursor")
        public int cursor;
        @JsonProperty("next_offset")
        public int nextOffset;
        @JsonProperty("next_cursor")
        public int nextCursor;
        @JsonProperty("next_page")
        public int nextPage;
        @JsonProperty("next_start")
        public int nextStart;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Cursor2 {
        @JsonProperty("offset")
        public int offset;
        @JsonProperty("limit")
        public int limit;
        @JsonProperty("total")
        public int total;
        @JsonProperty("page")
        public int page;
        @JsonProperty("start")
        public int start;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Cursor {
        @JsonProperty("id")
        public long id;
        @JsonProperty("type")
        public int type;
    }
}
