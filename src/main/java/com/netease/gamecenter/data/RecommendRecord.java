/*
 * Bean for one recommendation record whose five known JSON keys map to private fields through
 * annotated getter and setter pairs. Any other key is caught by the any-setter into
 * additionalProperties and emitted again by the any-getter, so unknown keys survive a read and
 * write cycle instead of failing the read.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Known keys are written in this order; additional keys follow them.
 */
@JsonPropertyOrder({"create_time", "id", "name", "rec_type", "stat"})
public class RecommendRecord {

    @JsonProperty("create_time")
    private int createTime;
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("rec_type")
    private String recType;
    @JsonProperty("stat")
    private int stat;
    // Collects keys beyond the five named ones; it is excluded as a property itself so it is not
    // written as a nested object.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The createTime
     */
    @JsonProperty("create_time")
    public int getCreateTime() {
        return createTime;
    }

    /**
     *
     * @param createTime
     * The create_time
     */
    @JsonProperty("create_time")
    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    /**
     *
     * @return
     * The id
     */
    @JsonProperty("id")
    public int getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The recType
     */
    @JsonProperty("rec_type")
    public String getRecType() {
        return recType;
    }

    /**
     *
     * @param recType
     * The rec_type
     */
    @JsonProperty("rec_type")
    public void setRecType(String recType) {
        this.recType = recType;
    }

    /**
     *
     * @return
     * The stat
     */
    @JsonProperty("stat")
    public int getStat() {
        return stat;
    }

    /**
     *
     * @param stat
     * The stat
     */
    @JsonProperty("stat")
    public void setStat(int stat) {
        this.stat = stat;
    }

    // Returns the live map, so changes made by the caller show up in the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated unknown key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
