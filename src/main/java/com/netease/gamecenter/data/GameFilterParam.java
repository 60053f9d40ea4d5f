/*
 * Optional size bounds read from size_gt and size_lt for GameFilter. A null value means that bound
 * is absent, and it is omitted when serialized.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GameFilterParam implements Serializable {

	@JsonProperty("size_gt")
	public Integer sizeGt;

	@JsonProperty("size_lt")
	public Integer sizeLt;

}
