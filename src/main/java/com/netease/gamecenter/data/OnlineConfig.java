/*
 * Models a configuration entry: a type string plus a free-form conf object whose keys are not
 * fixed, so Data keeps every key Jackson meets in a map and writes them back out as plain
 * properties of conf.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OnlineConfig {

    @JsonProperty("conf_type")
    public String confType;

    /**
     * Initialized so config is non-null even when the JSON has no conf key.
     */
    @JsonProperty("conf")
    public Data config = new Data();

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Data {

        @JsonIgnore
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        @JsonAnyGetter
        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        @JsonAnySetter
        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

        /**
         * Looks up one stored key; returns null both for an absent key and for a key sent as null.
         */
        @JsonIgnore
        public Object getAdditionalPropertie(String name) {
            return additionalProperties.get(name);
        }

    }
}
