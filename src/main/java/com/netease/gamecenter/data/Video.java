/*
 * Holds a video's size, URL, MIME type, preview image, width and height as read from JSON by
 * Jackson. Unknown keys are ignored, and the class is Serializable with a fixed serialVersionUID.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video implements Serializable {
    private static final long serialVersionUID = -4376033907550765154L;
    @JsonProperty("size")
    public long size;
    @JsonProperty("url")
    public String url;
    @JsonProperty("mime")
    public String mime;
    @JsonProperty("pre_image")
    public ImageFile previewImage;
    @JsonProperty("width")
    public int width;
    @JsonProperty("height")
    public int height;
}
