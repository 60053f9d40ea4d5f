/*
 * Serializable record for one picked media item: names, paths and uri, ids, size, dimensions,
 * orientation, duration and thumbnail. The selection screens toggle an item by comparing
 * selectIndex with INDEX_NOT_SELECTED.
 */
package com.netease.gamecenter.mediaselect.bean;

import java.io.Serializable;

public class MediaInfo implements Serializable {

    public static final int INDEX_NOT_SELECTED = 0;

    public static final int INDEX_SELECTED = 1;

    public String name;

    public String title;

    public String description;

    public String mimeType;

    public String path;

    public String uri;

    public long size;

    public long id;

    public String bucketId;

    public long takenTime;

    public int width;

    public int height;

    public int orientation;

    public long duration = 0;

    public MediaThumb thumb;

    public int selectIndex = INDEX_NOT_SELECTED;

}
