/*
 * Describes one topic as read from JSON: title, brief, publish time, recommender, games and
 * several images. Each image arrives both as an ImageFile and as a plain url string, and the three
 * url getters prefer the string, falling back to the ImageFile. Unknown keys are ignored on
 * reading.
 */
package com.netease.gamecenter.data;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 专题
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Topic implements Serializable {

    public static final String TOPIC_TYPE_NORMAL = "normal";
    public static final String TOPIC_TYPE_SPECIAL = "special";

    public static final String DIRECTION_LEFT = "left";
    public static final String DIRECTION_RIGHT = "right";


    /**
     * 专题ID
     */
    @JsonProperty("id")
    public int id;
    /**
     * 名字
     */
    @JsonProperty("title")
    public String name;
    /**
     * 发布时间
     */
    @JsonProperty("publish_time")
    public long publish_time;
    /**
     * 简介
     */
    @JsonProperty("brief")
    public String brief;

    /**
     * 推荐人信息
     */
    @JsonProperty("referrer")
    public User recommendUser = new User();
    /**
     * 在专题列表页显示的图片
     */
    @JsonProperty("banner")
    public ImageFile banner = new ImageFile();

    /**
     * 在专题列表页显示图片方向
     */
    @JsonProperty("banner_position")
    public String direction;

    /**
     * Takes precedence over banner in getBannerUrl when non-empty.
     */
    @JsonProperty("banner_url")
    public String bannerUrl;


    /**
     * 通知文字
     */
    @JsonProperty("notice")
    public String notice;

    @JsonProperty("content_img_href")
    public String contentImageHref;

    /**
     * 在item显示的大图
     */
    @JsonProperty("content_img")
    public ImageFile image = new ImageFile();

    /**
     * Takes precedence over image in getContentImgUrl, as raw_img_url does over imageRaw in
     * getRawImgUrl.
     */
    @JsonProperty("content_img_url")
    public String imageUrl;

    @JsonProperty("raw_img")
    public ImageFile imageRaw = new ImageFile();

    @JsonProperty("raw_img_url")
    public String imageRawUrl;


    /**
     * 活动包含的游戏
     */
    @JsonProperty("games")
    private ArrayList<Game> games;

    /**
     * 类型 Topic::TOPIC_TYPE_NORMAL 或Topic::TOPIC_TYPE_SPECIAL
     */
    @JsonProperty("coll_type")
    public String type = TOPIC_TYPE_NORMAL;

    /**
     * 更新时间
     */
    @JsonProperty("updated_at")
    private int updateAt = 0;

    private boolean isNeedUpdate = true;

    @JsonIgnore
    public Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    /**
     * Jackson fills the private games field through its annotation; this returns that list itself,
     * null when the JSON had no games.
     */
    public ArrayList<Game> GetGames() {
        return games;
    }

    /**
     * publish_time is in seconds, so it is multiplied by 1000 in long arithmetic for Date; the
     * pattern gives unpadded month and day, such as 3 rather than 03, in the default time zone.
     */
    public String getPublishTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d");
        return sdf.format(new Date(publish_time * 1000));
    }

    /**
     * Empty and null strings both count as absent; with no string and no banner object the result
     * is null.
     */
    public String getBannerUrl() {
        if(!TextUtils.isEmpty(bannerUrl)){
            return bannerUrl;
        }
        return banner != null ? banner.getUrl() : null;
    }

    public String getContentImgUrl() {
        if(!TextUtils.isEmpty(imageUrl)){
            return imageUrl;
        }
        return image != null ? image.getUrl() : null;
    }

    public String getRawImgUrl() {
        if(!TextUtils.isEmpty(imageRawUrl)){
            return imageRawUrl;
        }
        return imageRaw != null ? imageRaw.getUrl() : null;
    }

}
