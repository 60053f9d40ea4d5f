/*
 * A video attached to a game, mapped from JSON with unknown keys ignored: its URL, preview image,
 * size, dimensions and play count. mMime defaults to video/mp4, mId is readable only through
 * getId, and mCurrentPlayingPos starts at -1.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameVideo implements Serializable{

    private static final long serialVersionUID = -4376033907550765154L;

	@JsonProperty("id")
	private int mId;

	@JsonProperty("url")
	public String mVideoUri;

	@JsonProperty("pre_image")
	public ImageFile mPreImage;

	@JsonProperty("height")
	public int mHeight;

	@JsonProperty("width")
	public int mWidth;

	public String mMime = "video/mp4";

	@JsonProperty("size")
	public int mSize;

	@JsonProperty("play_count")
	public int mPlayCount;

	public String uuid;//数据结构定义预留字段

	public int mCurrentPlayingPos = -1;



	public int getId() {
		return mId;
	}
}
