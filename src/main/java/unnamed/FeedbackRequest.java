/*
 * JSON body of a game problem report, written by Jackson under the property names shown. create
 * fills every field in one call.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A problem report on a game: the text, a contact phone and the problems ticked.
 */
public class FeedbackRequest {
    @JsonProperty("content")
    public String content;
    @JsonProperty("phone")
    public String phone;
    @JsonProperty("extra")
    public boolean extra;
    @JsonProperty("blurred")
    public boolean blurred;
    @JsonProperty("crash")
    public boolean crash;
    @JsonProperty("install")
    public boolean install;
    @JsonProperty("download")
    public boolean download;
    @JsonProperty("old")
    public boolean old;
    @JsonProperty("hanization")
    public boolean hanization;
    @JsonProperty("video")
    public boolean video;

    /**
     * The arguments follow the field order. Two of the eight booleans that are swapped at a call
     * site still compile, so keep callers aligned with this list.
     */
    public static FeedbackRequest create(String content, String phone, boolean extra, boolean blurred, boolean crash,
            boolean install, boolean download, boolean old, boolean hanization, boolean video) {
        FeedbackRequest request = new FeedbackRequest();
        request.content = content;
        request.phone = phone;
        request.extra = extra;
        request.blurred = blurred;
        request.crash = crash;
        request.install = install;
        request.download = download;
        request.old = old;
        request.hanization = hanization;
        request.video = video;
        return request;
    }
}
