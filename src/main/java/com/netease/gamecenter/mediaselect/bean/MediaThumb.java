/*
 * Serializable thumbnail record with its own path, uri, id and size, tied to a media item through
 * mediaId.
 */
package com.netease.gamecenter.mediaselect.bean;

import java.io.Serializable;

public class MediaThumb implements Serializable {

    public String path;

    public String uri;

    public long id;

    public long mediaId;

    public int width;

    public int height;

    public int kind;

}
