/*
 * Maps the JSON reply to a create-team request through Jackson. The keys "desc", "ret_code" and
 * "id" fill the public fields. Any other key goes through the any-setter into a map, and the
 * any-getter writes it back out, so unknown keys survive being read and then written.
 */
package com.netease.gamecenter.team.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Null fields are left out when writing. retCode and teamId are primitives, so they are always
 * written, and a missing "ret_code" leaves retCode at 0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponseCreateTeam {
    @JsonProperty("desc")
    public String errorDesc;

    @JsonProperty("ret_code")
    public int retCode = 0;

    @JsonProperty("id")
    public int teamId;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonIgnore
    public Object getAdditionalProperties(String key) {
        return this.additionalProperties.get(key);
    }
}
