package com.netease.ypw.android.business.data.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * "code" 0 means success; any other code comes with a "msg".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseV3<T> {
    @JsonProperty("code")
    public int code;
    @JsonProperty("msg")
    public String msg;
    @JsonProperty("data")
    public T data;
    @JsonProperty("meta")
    public ResponseList.Meta meta;
}
