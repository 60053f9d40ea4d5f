package com.netease.gamecenter.api;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain status reply: "ret_code" (0 on success) and "message"; any other key is kept for
 * getAdditionalProperties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {
    @JsonProperty("ret_code")
    public int retCode;
    @JsonProperty("message")
    public String mMessage;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    public Object getAdditionalProperties(String key) {
        return additionalProperties.get(key);
    }
}
