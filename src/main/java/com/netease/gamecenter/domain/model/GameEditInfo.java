/*
 * A game attached to rich-edit content, holding its id, name and icon. name starts as an empty
 * string, so under NON_NULL it is always written, while a null icon is omitted.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 编辑游戏的实体类，可发布
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GameEditInfo implements Serializable {

    @JsonProperty("id")
    public int id = -1;

    @JsonProperty("name_cn")
    public String name = "";

    @JsonProperty("icon")
    public String icon;
}
