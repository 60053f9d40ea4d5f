/*
 * Request body for submitting votes: a list of VoteChoice entries, each pairing a vote id with the
 * chosen item ids. create builds a body holding one choice for the given vote with an empty item
 * list, ready to be filled in.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 向服务器投票的实体
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RequestVoteInfo {

    @JsonProperty("votes")
    public ArrayList<VoteChoice> votes = new ArrayList<>();

    @JsonIgnore
    public static RequestVoteInfo create(int voteMainId) {
        RequestVoteInfo info = new RequestVoteInfo();
        VoteChoice choice = new VoteChoice();
        choice.voteMainId = voteMainId;
        info.votes.add(choice);
        return info;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class VoteChoice {
        @JsonProperty("vote_main_id")
        public int voteMainId;

        @JsonProperty("vote_item_list")
        public ArrayList<Integer> voteItemList = new ArrayList<>();
    }
}
