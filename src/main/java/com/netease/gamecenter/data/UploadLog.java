/*
 * A log record made of a type, a sub type, and two open key/value bags, data and ext, that Jackson
 * writes as plain objects. Both constructors create an empty data, while ext is set only by the
 * three-argument constructor and is left out of the JSON when null.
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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UploadLog {

    /**
     * log 主类别
     */
    @JsonProperty("type")
    public String type;
    /**
     * log 子类别
     */
    @JsonProperty("sub_type")
    public String childType;

    @JsonProperty("data")
    public Data data;

    @JsonProperty("ext")
    public Data ext;

    /**
     * Holds top-level keys beyond the named ones; unknown keys read from JSON land here instead of
     * being dropped, and are written back at the top level.
     */
    @JsonIgnore
    public Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public UploadLog() {
        initData();
    }

    public UploadLog(String type, String childType, Data ext) {
        initData();
        this.type = type;
        this.childType = childType;
        this.ext = ext;
    }

    private void initData() {
        data = new Data();
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Has no fixed fields: entries put through setAdditionalProperty or the returned map become
     * the object's keys when written.
     */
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
    }

}
