package com.netease.ypw.android.business.data.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A report of illegal content: what is reported ("game", "thread" or "album"), its id and the
 * reason (for an album, the image url).
 */
public class RequestReportInfo {
    @JsonProperty("type")
    public String type;
    @JsonProperty("id")
    public int id;
    @JsonProperty("content")
    public String content;

    private static RequestReportInfo create(String type, int id, String content) {
        RequestReportInfo info = new RequestReportInfo();
        info.type = type;
        info.id = id;
        info.content = content;
        return info;
    }

    public static RequestReportInfo createGame(int id, String content) {
        return create("game", id, content);
    }

    public static RequestReportInfo createThread(int id, String content) {
        return create("thread", id, content);
    }

    public static RequestReportInfo createAlbum(int id, String url) {
        return create("album", id, url);
    }
}
