/*
 * Reads a JSON object whose property names are not fixed. Every property becomes an entry in a map
 * from name to Feature, and the map is written back out as top-level properties.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeatureList {

    @JsonIgnore
    private Map<String, Feature> additionalProperties = new HashMap<String, Feature>();

    @JsonAnyGetter
    public Map<String, Feature> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * When a name repeats, the last value is kept.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Feature value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Returns null for a name that was not in the JSON.
     */
    @JsonIgnore
    public Feature getFeature(String id){
        return additionalProperties.get(id);
    }
}
