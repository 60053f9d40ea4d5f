/*
 * Trace record serialized with Jackson: screen and from_zone are written in the listed order, and
 * null fields are omitted. JSON keys with no declared field are collected by the any-setter into a
 * map and written back as top-level entries by the any-getter. previois is kept only in memory.
 * isExtra and getExtra both scan the screen zone's properties for the first key in extraKeys.
 */
package com.netease.gamecenter.trace;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.HashMap;
import java.util.Map;

@JsonPropertyOrder({"screen", "game_id", "from_zone"})
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceScreenInfo {

    @JsonProperty("screen")
    public TraceZone screen;

    @JsonProperty("from_zone")
    public TraceZone fromZone;

    //此字段不参与序列化
    @JsonIgnore
    public TraceZone previois;

    // Order matters: the first key present wins, so a screen holding both game_id and uid reports
    // the game_id value.
    public static final String[] extraKeys = new String[]{"game_id", "topic_id", "thread_id", "group_id", "comment_id", "uid", "tag", "product_id"};

    @JsonIgnore
    public boolean isExtra() {
        for (String key : extraKeys) {
            // Requires screen to be non-null, since its properties are read directly.
            if (screen.getProperties().containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public Object getExtra() {
        for (String key : extraKeys) {
            if (screen.getProperties().containsKey(key)) {
                return screen.getProperties().get(key);
            }
        }
        return null;
    }

    @JsonIgnore
    private Map<String, Object> mProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return this.mProperties;
    }

    @JsonAnySetter
    public void addProperties(String name, Object value) {
        this.mProperties.put(name, value);
    }
}
