/*
 * Keeps the tag groups, the user's own tag ids with their resolved Tag objects, and the tag
 * currently used for the game request. updateMineTags rebuilds an id-to-Tag index from every group
 * and resolves the ids through it; updateTagIds then compares new ids against the set that last
 * resolve produced. getRequestTagId finds the request tag's id by matching its name against that
 * index. Two change flags record tag-list and request-tag changes until init() clears them.
 */
package com.netease.gamecenter.model;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Tag;
import com.netease.gamecenter.data.TagGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelTagGroupAndMineTags implements Serializable {

    public List<TagGroup> mTagGroup = new ArrayList<>();          // 标签组
    public List<Tag> mMineTags = new ArrayList<>();               // 我的标签

    public Tag mGameRequestTag = null;                          // 游戏请求标签
    public List<Integer> mMineTagIds = new ArrayList<>();         // 我的标签ＩＤ

    private Map<Integer, Tag> mTagMaps = new HashMap<>();
    private Map<Integer, Tag> mMyTagMaps = new HashMap<>();
    public boolean mIsChangeTag = false;
    public boolean mIsChangeTagList = false;


    public ModelTagGroupAndMineTags() {
        // The request tag starts as the all-games tag, with its display name read from string
        // resources.
        mGameRequestTag = new Tag();
        mGameRequestTag.id = Tag.ID_TAG_ALLGAME;
        mGameRequestTag.tag = AppContext.getInstance().getString(R.string.category_tag_allgame);
    }


    public boolean isExistMineTags() {
        return mMineTagIds != null && !mMineTagIds.isEmpty();
    }

    /**
     * Matches by name, not id, and writes the match back into mGameRequestTag.id; when several
     * tags share the name, the last in HashMap iteration order wins. With no match, the existing
     * id is kept. It returns 0 only when mGameRequestTag is null.
     */
    public int getRequestTagId() {
        int tagid = 0;
        //根据标签名找到相关标签ID
        if (mTagMaps != null && mGameRequestTag != null) {
            for (Map.Entry<Integer, Tag> entry : mTagMaps.entrySet()) {
                if (entry.getValue().tag.equals(mGameRequestTag.tag)) {
                    mGameRequestTag.id = entry.getKey();
                }
            }
            tagid = mGameRequestTag.id;
        }
        return tagid;
    }

    public boolean isTagInMineTags(int tagId) {
        // Negative ids are never treated as the user's tags.
        if (tagId < 0) {
            return false;
        }

        boolean ret = false;
        // Checks mMyTagMaps, which holds only ids that resolved in the last updateMineTags call.
        if (mMyTagMaps.containsKey(tagId)) {
            ret = true;
        }
        return ret;
    }


    public void updateMineTags(List<Integer> sysTags) {
        mMineTagIds = sysTags;
        // The index is rebuilt from mTagGroup, so the groups must be loaded before this call or no
        // ids resolve.
        mTagMaps.clear();
        Tag tag;

        for (TagGroup tagGroup : mTagGroup) {
            for (Tag tagInTagGroup : tagGroup.tags) {
                mTagMaps.put(tagInTagGroup.id, tagInTagGroup);
            }
        }

        mMineTags = new ArrayList<>();
        mMyTagMaps.clear();
        // Ids not found in any group are left out of mMineTags and mMyTagMaps but stay in
        // mMineTagIds.
        for (Integer integer : sysTags) {
            tag = mTagMaps.get(integer);
            if (tag != null) {
                mMineTags.add(tag);
                mMyTagMaps.put(tag.id, tag);
            }
        }
    }


    public ModelTagGroupAndMineTags init() {
        mIsChangeTag = false;
        mIsChangeTagList = false;
        return this;
    }


    public void updateTagIds(List<Integer> mine) {
        // A change between null and non-null always counts. For two lists, a size difference
        // counts, and otherwise any id missing from mMyTagMaps counts. Example: the same ids in a
        // different order are not a change.
        if (mMineTagIds == null) {
            if (mine != null) {
                mMineTagIds = mine;
                mIsChangeTagList = true;
            }
        } else if (mine == null) {
            mMineTagIds = mine;
            mIsChangeTagList = true;
        } else {
            if (mMineTagIds.size() != mine.size()) {
                mMineTagIds = mine;
                mIsChangeTagList = true;
            } else {
                for (int tid : mine) {
                    if (!isTagInMineTags(tid)) {
                        mMineTagIds = mine;
                        mIsChangeTagList = true;
                        break;
                    }
                }
            }
        }

        //如果我的标签有修改且请求标签ID为-2，标记请求标签已改变
        if (mIsChangeTagList && getRequestTagId() == -2) {
            mIsChangeTag = true;
        }

    }


    public void update(Tag tag) {
        // Equality goes through Tag.equals, so an equal tag leaves both the stored object and
        // mIsChangeTag untouched.
        if (mGameRequestTag == null) {
            if (tag != null) {
                mIsChangeTag = true;
                mGameRequestTag = tag;
            }
        } else if (tag == null) {
            mIsChangeTag = true;
            mGameRequestTag = tag;
        } else {
            if (!mGameRequestTag.equals(tag)) {
                mIsChangeTag = true;
                mGameRequestTag = tag;
            }
        }
    }


}
