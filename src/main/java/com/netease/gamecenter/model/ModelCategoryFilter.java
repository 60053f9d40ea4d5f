/*
 * Holds a category screen's filter choices: a set of boolean tag keys and an optional file-size
 * range taken from a GameFilter. Both update methods raise the change flag only when the stored
 * value actually differs, and init() clears it once a caller has acted on the change. isDefault
 * reports whether neither tags nor size bounds are set.
 */
package com.netease.gamecenter.model;

import com.netease.gamecenter.data.GameFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelCategoryFilter implements Serializable {

    // 过滤标签ＫＥＹ
    public static final String FILTER_NO_NET = "no_need_net";             // 支持离线游戏
    public static final String FILTER_NO_VPN = "no_vpn";
    public static final String FILTER_CONTROLLER = "controller";   // 支持游戏手柄
    public static final String FILTER_CHINESE = "is_chinese";               // 中文游戏
    public static final String FILTER_NO_GA = "no_google_account";  //不需要谷歌账号
    public static final String FILTER_NO_GF = "no_google_frame";    //不需要谷歌框架

    public List<GameFilter> mDataFilterSize;          // 游戏文件大小列表
    public GameFilter mGameRequestSize;                  // 游戏文件大小请求

    /**
     * Only true values are stored, because clearing a key removes it; getValue therefore returns
     * true or null.
     */
    private Map<String, Boolean> mFilter = new HashMap<>();    // ＵＩ显示的列表

    private boolean mIsChange = false;


    public void init() {
        mIsChange = false;
    }


    public ModelCategoryFilter() {

    }


    public void update(String key, boolean val) {//更新选择后的筛选标签
        // Compares the wanted state with whether the key is present, so repeating the current
        // state leaves mIsChange untouched.
        if (val != isKey(key)) {
            mIsChange = true;
            if (val) {
                mFilter.put(key, true);
            } else {
                mFilter.remove(key);
            }
        }
    }

    public void update(GameFilter r) {
        // A filter without params counts as no size range. Going from none to a range, or from a
        // range to none, marks a change. When both sides have ranges, only a different description
        // counts, so two filters with equal descriptions but different bounds keep the old one.
        if (mGameRequestSize == null || mGameRequestSize.params == null) {
            if (r != null && r.params != null) {
                mIsChange = true;
                mGameRequestSize = r;
            }
        } else {
            if (r == null || r.params == null) {
                mIsChange = true;
                mGameRequestSize = r;
            } else {
                if (!mGameRequestSize.description.equals(r.description)) {
                    mIsChange = true;
                    mGameRequestSize = r;
                }
            }
        }
    }


    public boolean isKey(String key) {
        return mFilter.containsKey(key);
    }

    public Boolean getValue(String key) {
        return mFilter.get(key);
    }

    public Integer getsizeLt() {
        // Returns null when no range is set, which isDefault treats as no lower or upper bound.
        return (mGameRequestSize == null || mGameRequestSize.params == null) ? null : mGameRequestSize.params.sizeLt;
    }


    public Integer getsizeGt() {
        return (mGameRequestSize == null || mGameRequestSize.params == null) ? null : mGameRequestSize.params.sizeGt;
    }

    public boolean isChange() {
        return mIsChange;
    }

    public boolean isDefault() {
        // Any selected tag key or any size bound makes the filter non-default.
        if (!mFilter.isEmpty() || getsizeGt() != null || getsizeLt() != null) {
            return false;
        }

        return true;
    }
}
