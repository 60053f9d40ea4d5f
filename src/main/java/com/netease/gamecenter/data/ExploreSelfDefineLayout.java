/*
 * Holds the explore page's section order. explore is read from the JSON "explore" property, while
 * the constructor fills in built-in defaults: a map from section key to position and an ordered
 * default list. Unknown JSON properties are ignored, and null fields are left out when writing.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExploreSelfDefineLayout implements Serializable{

    /**
     * Starts empty, so a response without "explore" leaves an empty list rather than null.
     */
    @JsonProperty("explore")
    public List<String> explore = new ArrayList<>();

    //key转成value是这个HashMap的大小，也就是layout的视图在LinearLayout中的实际顺序
    public HashMap<String, Integer> mDefaultLayout = new HashMap<>();
    //这个存放默认的视图显示视图的顺序
    public List<String> mDefaultList = new ArrayList<String>();

    /**
     * The map gives each of the first eight keys its index in mDefaultList; for example,
     * explore_beta is 3 in both. explore_topiclist and explore_promotion appear only in the list,
     * so a map lookup for either returns null.
     */
    public ExploreSelfDefineLayout() {
        mDefaultLayout.put("explore_latest",0);
        mDefaultLayout.put("explore_guess",1);
        mDefaultLayout.put("explore_latesttopic",2);
        mDefaultLayout.put("explore_beta",3);
        mDefaultLayout.put("explore_gamereservation",4);
        mDefaultLayout.put("explore_hotest",5);
        mDefaultLayout.put("explore_special",6);
        mDefaultLayout.put("explore_user",7);

        mDefaultList.add("explore_latest");
        mDefaultList.add("explore_guess");
        mDefaultList.add("explore_latesttopic");
        mDefaultList.add("explore_beta");
        mDefaultList.add("explore_gamereservation");
        mDefaultList.add("explore_hotest");
        mDefaultList.add("explore_special");
        mDefaultList.add("explore_user");
        mDefaultList.add("explore_topiclist");
        mDefaultList.add("explore_promotion");
    }

}
