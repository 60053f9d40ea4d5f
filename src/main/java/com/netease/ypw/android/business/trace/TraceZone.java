/*
 * Models one node in a trace zone hierarchy: name, slash-separated path, type, display name, a
 * link to the parent, and a list of game entries, serialized to JSON through Jackson. Null fields
 * are left out of the JSON. Unknown JSON keys are collected into a map on read and written back as
 * top-level keys. create derives path from the parent's path, copy makes a copy with its own game
 * list, and toString renders the node as JSON.
 */
package com.netease.ypw.android.business.trace;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.JsonMapperHolder;

/**
 * @description 区域信息
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TraceZone implements Serializable {
    /**
     * 区域名称
     */
    @JsonProperty("name")
    public String name;

    /**
     * 区域路径
     */
    @JsonProperty("path")
    public String path;

    /**
     * 区域类型
     */

    @JsonProperty("type")
    public String type;


    /**
     * 区域显示名称
     */
    @JsonProperty("dispaly")
    public String displayName;


    /**
     * Kept out of JSON, so only this node's own fields are written. The ancestry still shows in
     * string form through path.
     */
    @JsonIgnore
    public TraceZone parent;


    /**
     * 游戏列表
     */
    @JsonProperty("gametaglist")
    public List<TraceGameInfo> gamelist;


    /**
     * Not part of the JSON form. copy does not carry it over either.
     */
    @JsonIgnore
    public String uuid;


    /**
     * Jackson writes each map entry as a top-level key next to the named fields, so extra
     * properties read earlier are written back out.
     */
    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return mProperties;
    }

    /**
     * Jackson calls this for every JSON key that matches no declared property. A repeated key
     * replaces the earlier value.
     */
    @JsonAnySetter
    public void addProperties(String name, Object value) {
        mProperties.put(name, value);
    }

    /**
     * Created eagerly, so addProperties never finds a null map. A copy starts with an empty map
     * because copy does not transfer these entries.
     */
    @JsonIgnore
    private Map<String, Object> mProperties = new HashMap<>();


    @Override
    @JsonIgnore
    public String toString() {
        String result;
        try {
            // Uses the shared mapper, so NON_NULL applies. On a serialization failure the method
            // returns the literal "error" instead of throwing.
            result = JsonMapperHolder.getInstance().getMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            result = "error";
        }

        return result;
    }


    /**
     * 复制一个新的区域对象
     *
     * @return 区域对象
     */
    @JsonIgnore
    public TraceZone copy() {
        TraceZone zone = new TraceZone();
        zone.name = name;
        zone.path = path;
        zone.type = type;
        zone.displayName = displayName;
        // The parent is shared by reference, not copied.
        zone.parent = parent;
        if (gamelist != null) {
            // The copy gets a fresh list, so clearList on the copy leaves the original's list
            // alone. The TraceGameInfo elements themselves are still shared.
            zone.gamelist = new ArrayList<>();
            zone.gamelist.addAll(gamelist);
        }
        return zone;
    }

    /**
     * 创建一个新区域
     *
     * @param name 区域名称
     * @return 区域
     */
    @JsonIgnore
    public static TraceZone createWithName(String name) {
        // Only the name is set. path stays null and is therefore omitted from the JSON.
        TraceZone zone = new TraceZone();
        zone.name = name;
        return zone;
    }

    /**
     * 创建一个区域
     *
     * @param name 区域名称
     * @param type 区域类型
     * @return 区域
     */
    public static TraceZone create(String name, TraceZone parent, String type, String displayName) {
        TraceZone zone = new TraceZone();
        zone.name = name;
        zone.type = type;
        zone.displayName = displayName;
        zone.parent = parent;
        // A parent with path "/home" and name "list" gives "/home/list". With no parent, the same
        // name gives "/list".
        zone.path = (parent == null ? "" : parent.path) + "/" + name;
        return zone;
    }

    /**
     * 清空列表
     */
    @JsonIgnore
    public void clearList() {
        // Empties the existing list in place. Other holders of the same list see the change, and a
        // null list stays null.
        if (gamelist != null) {
            gamelist.clear();
        }
    }

    /**
     * Unknown JSON keys are skipped here instead of failing the read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TraceGameInfo implements Serializable {
        @JsonProperty("tag")
        public Integer tag;

        @JsonProperty("id")
        public Integer id;
    }
}
