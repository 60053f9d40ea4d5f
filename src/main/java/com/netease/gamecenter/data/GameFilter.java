/*
 * Jackson-mapped filter made of a description and a size range. Unknown JSON keys are ignored and
 * null fields are left out when writing.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GameFilter implements Serializable {

	@JsonProperty("description")
	public String description;

	@JsonProperty("params")
	public GameFilterParam params = new GameFilterParam();

	/**
	 * True only when both size bounds are unset; setting either one makes it false.
	 */
	public boolean isNull(){
		return params.sizeGt == null && params.sizeLt == null;
	}
}
