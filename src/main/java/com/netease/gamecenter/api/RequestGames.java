/*
 * Jackson-mapped request body that carries a list of tag ids under the JSON key tag_ids, empty by
 * default.
 */
package com.netease.gamecenter.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RequestGames {

    @JsonProperty("tag_ids")
    public List<Integer> tagIds = new ArrayList<Integer>();

}
