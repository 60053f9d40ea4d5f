/*
 * Holds a named group of game id and tag pairs that Jackson reads from and writes to JSON, with
 * the list under the key "gametaglist". A zone usually starts empty through createWithName, is
 * filled by addfromListResponse or addfromGame, and is emptied with clearList. The list stays null
 * until the first add creates it. toString renders the zone as JSON through the mapper held by
 * ApiService.
 */
package com.netease.gamecenter.trace;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON keys are skipped on reading, and null fields such as a list that was never created
 * are left out on writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TraceZone implements Serializable{

    @JsonProperty("name")
    public String name;

    @JsonProperty("gametaglist")
    public List<TraceGameInfo> gamelist;


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TraceGameInfo implements Serializable {

        @JsonProperty("id")
        public Integer id;
        @JsonProperty("tag")
        public Integer tag;
    }

    @Override
    @JsonIgnore
    public String toString() {
        // Returned when serialization throws, so callers get a non-null string either way.
        String info = "error";
        try {
            info = ApiService.getInstance().mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return info;

    }

    @JsonIgnore
    public TraceZone copy() {
        // The new list holds the same TraceGameInfo objects, so changing an element through the
        // copy also changes it in the original; a null list stays null in the copy.
        TraceZone c = new TraceZone();
        c.name = this.name;
        if (gamelist != null) {
            c.gamelist = new ArrayList<>();
            for (TraceGameInfo g : gamelist) {
                c.gamelist.add(g);
            }
        }
        return c;
    }

    @JsonIgnore
    public static TraceZone createWithName(String name) {
        TraceZone traceZone = new TraceZone();
        traceZone.name = name;
        return traceZone;
    }

    @JsonIgnore
    public void clearList() {
        // Keeps the list object and only empties it, and does nothing while the list is still
        // null.
        if (gamelist != null) gamelist.clear();
    }

    @JsonIgnore
    public void addfromListResponse(ListResponse<Game> response) {
        // Appends and never replaces, with no duplicate check, and does nothing when response,
        // meta or data is null. Every game gets the single tag from response.meta, so three games
        // with meta.tag 5 add three entries tagged 5.
        if (response == null || response.meta == null || response.data == null) return;

        if (gamelist == null) gamelist = new ArrayList<>();

        for ( Game g : response.data) {
            TraceGameInfo game = new TraceGameInfo();
            game.id = g.id;
            game.tag = response.meta.tag;
            gamelist.add(game);
        }
    }

    @JsonIgnore
    public void addfromGame(Game game , int tag) {
        if (game ==null) return;
        if (gamelist == null) gamelist = new ArrayList<>();
        TraceGameInfo traceGame = new TraceGameInfo();
        traceGame.id = game.id;
        traceGame.tag = tag;
        gamelist.add(traceGame);
    }
}
