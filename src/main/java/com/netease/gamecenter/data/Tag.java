/*
 * An id and label pair read from JSON; a fresh tag has id 0 (ID_TAG_UNKNOWN) and an empty label,
 * and three negative id constants sit beside it.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag implements Serializable {
    @JsonProperty("id")
    public Integer id = ID_TAG_UNKNOWN;

    @JsonProperty("tag")
    public String tag = "";

    public static final int ID_TAG_UNKNOWN = 0;
    public static final int ID_TAG_ALLGAME = -1;
    public static final int ID_TAG_ALLTAG = -2;
    public static final int ID_TAG_NEWTAG = -3;

    /**
     * Matches when ids are equal, two null ids counting as equal, and labels are equal.
     */
    public boolean equals(Tag other) { return (this.id == null ? other.id == null : this.id.equals(other.id)) && this.tag.equals(other.tag);}
}
