package com.netease.gamecenter.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A plain status reply: "ret_code" (0 on success) and "message"; any other key is kept for
 * getAdditionalProperties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response extends CommonResponse {
    @JsonProperty("ret_code")
    public int retCode;
    @JsonProperty("message")
    public String mMessage;
}
