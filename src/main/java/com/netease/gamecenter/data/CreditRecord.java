package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * One change of the user's credit: its event text, the signed amount and the time in seconds.
 * Other keys, such as "father_type", are kept in the additional properties.
 */
public class CreditRecord {
    @JsonProperty("id")
    private int id;
    @JsonProperty("credit")
    private int credit;
    @JsonProperty("event")
    private String event;
    @JsonProperty("created_at")
    private long createdAt;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public int getId() {
        return id;
    }

    public int getCredit() {
        return credit;
    }

    public String getEvent() {
        return event;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
}
