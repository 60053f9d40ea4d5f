/*
 * Base for user JSON models. When keys are absent, id defaults to UNKNOWN_ID (-1) and nickname to
 * "". Unknown keys are ignored and null fields are omitted on write.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserBase implements Serializable {
    public static final int UNKNOWN_ID = -1;
    @JsonProperty("id")
    public int id = UNKNOWN_ID;
    @JsonProperty("nickname")
    public String nickname = "";
}
