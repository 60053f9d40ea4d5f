/*
 * Activity data for a thread: the candidate list and its count, the viewer's rank and score, life
 * limits and remaining life in seconds. Remaining time is anchored to the device clock:
 * setLeftLife turns the relative seconds into an end time, and getLeftLife then counts down from
 * it. setLeftLife must therefore run after parsing, because before that the end time is 0.
 */
package com.netease.gamecenter.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.User;

import java.util.List;

import unnamed.QuestionnaireItem;

/**
 * 活动帖
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThreadLifeInfo {

    @JsonProperty("type")
    public int lifeType = 1;

    @JsonProperty("n")
    public int topUserNumber = 0; // 候选人总数目

    @JsonProperty("topk")
    public List<User> topUserList; // 候选人

    @JsonProperty("ranking")
    public int rank = -1; // 自己的排名

    @JsonProperty("score")
    public int score = 0; // 自己的得分

    @JsonProperty("inc_score")
    public int scoreInc = 0; // 得分增量

    @JsonProperty("turning_point")
    public int immortalLife = 0; // 永生的限值

    @JsonProperty("total")
    public int totalLife = 0; // 生命

    @JsonProperty("exchange_rate")
    public int exchange = 0; // 兑换率

    @JsonProperty("seconds")
    public long life = 0; // 生命，单位秒

    @JsonIgnore
    public long lifeEndTimestamp = 0L;

    @JsonProperty("event")
    public QuestionnaireItem event;

    @JsonIgnore
    public int getTopUserListSize() {
        // Null-safe size: 0 when topk was absent.
        return topUserList == null ? 0 : topUserList.size();
    }

    @JsonIgnore
    public void setLeftLife() {
        // For example, life 90 at 1,000,000 ms sets the end to 1,090,000 ms; calling it again
        // restarts the countdown from now.
        lifeEndTimestamp = System.currentTimeMillis() + life * 1000L;
    }

    @JsonIgnore
    public long getLeftLife() { // 秒
        // Integer division truncates toward zero, so 1,500 ms left reads as 1, and the result goes
        // negative once the end time has passed.
        return (lifeEndTimestamp - System.currentTimeMillis()) / 1000L;
    }
}
