package com.netease.ypw.android.business.data.dto;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import java.util.HashMap;
import java.util.Map;

/**
 * A request body written as a flat JSON object of the added properties.
 */
public class Request {
    private Map<String, Object> properties = new HashMap<>();

    public void addProperties(String key, Object value) {
        properties.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }
}
