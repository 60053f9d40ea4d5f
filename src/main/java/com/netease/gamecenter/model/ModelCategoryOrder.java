/*
 * Keeps the category sort choice: three display labels map to request sort keys, and the current
 * label and key are updated together. The list order defines the choices, with the first as the
 * default, and a change flag is cleared by init().
 */
package com.netease.gamecenter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelCategoryOrder implements Serializable {

    public String mOrderDisplay;                                 // 排序显示的标签,用于ＵＩ
    public List<String> mOrderDisplayList = new ArrayList<>();   // ＵＩ显示的列表用于选择
    public String mGameRequestSort;                        // 游戏请求排序

    private Map<String, String> mDataOrderMap = new HashMap<>();                 // 排序选择数据字典
    private boolean mIsChange = false;


    public ModelCategoryOrder() {
        // The labels here must match the entries added to mOrderDisplayList, or mGameRequestSort
        // becomes null for an unmatched label.
        mDataOrderMap.put("按新鲜度 (默认)", "publish_time");
        mDataOrderMap.put("按评分", "_score");
        mDataOrderMap.put("按下载量", "download_count");
        mOrderDisplayList.add("按新鲜度 (默认)");
        mOrderDisplayList.add("按评分");
        mOrderDisplayList.add("按下载量");
        mOrderDisplay = mOrderDisplayList.get(0);
        // Starts on the first list entry, which isDefault also treats as the default.
        mGameRequestSort = mDataOrderMap.get(mOrderDisplay);
    }


    public ModelCategoryOrder init() {
        mIsChange = false;
        return this;
    }


    /**
     * A label equal to the current one changes nothing; a label missing from the map still sets
     * mOrderDisplay but leaves mGameRequestSort null.
     */
    public void update(String value) {
        if (!value.equals(mOrderDisplay)) {
            mIsChange = true;
            mOrderDisplay = value;
            mGameRequestSort = mDataOrderMap.get(mOrderDisplay);
        }
    }


    public boolean isChange() {
        return mIsChange;
    }

    public boolean isDefault() {
        // Compared by label, not by sort key.
        return mOrderDisplay.equals(mOrderDisplayList.get(0));
    }
}
