/*
 * Pricing extras for a paid game read from JSON. price is the amount shown, and originalPrice
 * stays -1 when the JSON omits it.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GamePayExtendInfo implements Serializable {
	@JsonProperty("price")
	public int price = 0; //作为价格显示

	@JsonProperty("original_price")
	public int originalPrice = -1; //原价

}
