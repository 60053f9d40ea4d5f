/*
 * Holds one danmaku record read by Jackson from JSON, where each field comes from a one-letter key
 * such as "d" for startTime; keys not mapped here are ignored rather than rejected.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DanmakuInfo implements Serializable {
    @JsonProperty("d")
    public int startTime;
    @JsonProperty("t")
    public String content;
    @JsonProperty("m")
    public int mode;
    @JsonProperty("c")
    public int fontColor;
    @JsonProperty("s")
    public int fontSize;
    @JsonProperty("u")
    public int userId;
    @JsonProperty("i")
    public int id;
    @JsonProperty("p")
    public int poolId;
}
