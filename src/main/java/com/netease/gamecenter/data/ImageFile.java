/*
 * Holds one image's metadata and can be filled either by Jackson through the annotated fields or
 * by hand from an org.json object via fromJson; nulls are left out on output and unknown keys
 * ignored on input.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageFile implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 1L;
    @JsonProperty("url")
    public String url;
    @JsonProperty("width")
    public int width;
    @JsonProperty("height")
    public int height;
    @JsonProperty("size")
    public long size;
    @JsonProperty("id")
    public int id;
    @JsonProperty("mime")
    public String mime;

    @JsonIgnore
    public String getUrl() {
        return url;
    }

    /**
     * Reads only url, width and height; size, id and mime keep 0 or null, and a missing or null
     * key leaves its field unchanged.
     */
    @JsonIgnore
    public static ImageFile fromJson(JSONObject json) {
        ImageFile image = new ImageFile();
        try {
            if (!json.isNull("url")) {
                image.url = json.getString("url");
            }

            if (!json.isNull("width")) {
                image.width = json.getInt("width");
            }

            if (!json.isNull("height")) {
                image.height = json.getInt("height");
            }
            return image;
        } catch (JSONException e) {
            // On a wrongly typed value the partly filled image is still returned.
            e.printStackTrace();
        }
        return image;
    }

}
