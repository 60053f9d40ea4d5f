package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import unnamed.CollectionUtils;

/**
 * One obb file entry. Unknown JSON keys are ignored, and null fields are left out when writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Expansion {

    @JsonProperty("size")
    public Long size;

    @JsonProperty("md5")
    public String md5;

    @JsonProperty("version")
    public Integer version;
    //obb文件的路径
    public String path;
    @JsonProperty("url")
    public String url;
    @JsonProperty("cdn_url")
    public String url_cdn;
    //obb文件的类型
    @JsonProperty("mimetype")
    public String mimetype;
    //obb文件在SD卡上的存放名字
    @JsonProperty("name")
    public String name;

    /**
     * The server's origin_name is stored only as the list produced by CollectionUtils.split.
     */
    @JsonProperty("origin_name")
    public void setOriginName(String origin_name) {
        originNames = CollectionUtils.split(origin_name);
    }

    //obb文件最终在SD卡上存放的路的名字，可能是多个用逗号分割
    public ArrayList<String> originNames;

    //obb下载的大小
    public long downloadedSize = -1;

    public long downloadId = -1;
    public String localUri;
    public ArrayList<String> exname;

    /**
     * An entry with a positive size stands for an obb file of the pack.
     */
    public boolean isExist() {
        return size != null && size > 0;
    }

    /**
     * Needs a non-empty url and a positive size. size is a boxed Long, so a missing size counts as
     * not available.
     */
    public boolean isAvailable() {
        return url!=null && !url.isEmpty() && size != null && size>0;
    }
}
