/*
 * Gives Jackson a place for any JSON key that no field claims. setAdditionalProperty stores it by
 * name, and getAdditionalProperties reads it back, returning null when the key is absent.
 */
package com.netease.gamecenter.api;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every key of the reply, "ret_code" included, for getAdditionalProperties.
 */
public class CommonResponse {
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
