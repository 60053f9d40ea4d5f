/*
 * Holds the server's answer to a team-name check; unknown JSON fields are skipped, and "available"
 * fills the flag.
 */
package com.netease.gamecenter.team.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCheckTeamName {
    @JsonProperty("available")
    public boolean available;

    public boolean isAvailable() {
        return available;
    }
}
