/*
 * Shows a full-screen drawer where the user picks one tag to filter games by, and chooses which
 * tags show up in each tag group. The tag groups and the user's own tags arrive as the "tags"
 * intent extra. They are loaded into the shared tagGroups list when the drawer opens, and two
 * adapters over that list stay in step. The right-hand list shows each group's tags. The left-hand
 * index highlights the group currently scrolled to and scrolls the tag list when tapped. Selection
 * lives in selectedTags and selectedTagIds, the picked filter in currentTag, and editingPosition
 * marks the one group in edit mode. When the drawer settles closed, the activity returns the
 * updated data and finishes; back returns an empty intent.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.support.v7.widget.RecyclerViewScrollEvent;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Tag;
import com.netease.gamecenter.data.TagGroup;
import com.netease.gamecenter.model.ModelTagGroupAndMineTags;
import com.netease.gamecenter.view.KzFlowLayout;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

import unnamed.ImageHelper;
import unnamed.ToastHelper;
import unnamed.ImageLoader;
import unnamed.DensityUtils;
import unnamed.IconUtils;
import unnamed.Logger2;
import unnamed.TagGroupItemAnimator;
import unnamed.TagListItemAnimator;

public class CategoryTagsActivity extends SecondaryBaseActivity {
    private DrawerLayout drawerLayout;
    private RecyclerView tagList;
    private LinearLayoutManager tagLayoutManager;
    private RecyclerView taggroupList;
    private TagListAdapter tagListAdapter;
    private TagGroupAdapter taggroupAdapter;

    /**
     * Backing list for both adapters. It is empty until onDrawerOpened builds it, so both lists
     * show nothing before then. Index 0 is always the built-in default group.
     */
    private List<TagGroup> tagGroups = new ArrayList<>();
    /**
     * Ids of the user's chosen tags, in the order they were added. This is the list written back
     * into the result. It is kept in step with selectedTags by onTagClick and onDrawerOpened.
     */
    private ArrayList<Integer> selectedTagIds = new ArrayList<>();
    /**
     * The same chosen tags keyed by id, used for membership checks while binding and clicking.
     */
    private Map<Integer, Tag> selectedTags = new HashMap<>();
    /**
     * Stays null when the extra is missing or has no mMineTags. In that case the groups are never
     * built and the result carries no data.
     */
    ModelTagGroupAndMineTags mineTagsData;

    /**
     * The tag the caller will filter by. Views whose tag id equals it are drawn selected, and it
     * is written into the result by finishWithResult.
     */
    Tag currentTag;

    /**
     * Handles clicks on tags inside the group being edited by toggling their membership. Example:
     * with {5, 7} chosen, tapping 5 leaves {7}; tapping 7 then only shows the error toast, because
     * the last tag cannot be removed.
     */
    View.OnClickListener onTagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tag tag = (Tag) v.getTag(R.id.category_tag_tag);
            if(tag != null){
                if (selectedTags.containsKey(tag.id)) {
                    // at least one tag must stay selected
                    if(selectedTagIds.size()>1){
                        selectedTags.remove(tag.id);
                        // tag.id is an Integer, so this calls remove(Object) and drops the id by
                        // value, not by index.
                        selectedTagIds.remove(tag.id);
                        v.setSelected(false);
                    }else{
                        ToastHelper.showError(CategoryTagsActivity.this, getBaseContext().getResources().getString(R.string.category_mytag_error));
                    }

                } else {
                    selectedTagIds.add(tag.id);
                    selectedTags.put(tag.id, tag);
                    v.setSelected(true);
                }
            }
        }
    };
    /**
     * -1 means no group is in edit mode; otherwise it holds the adapter position of the group
     * being edited. currentPosition is the group index shown as selected in the left-hand list.
     */
    private int editingPosition = -1;
    private int currentPosition = 0;

    /**
     * Leaves edit mode and rebinds the list. It is attached to every group container and to the
     * edit button, so tapping anywhere outside a tag ends editing.
     */
    View.OnClickListener onEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editingPosition >= 0) {
                int position = editingPosition;
                editingPosition = -1;
                tagListAdapter.refreshAt(position);
            }
        }
    };

    /**
     * Handles tag clicks outside edit mode. The view carries its tag and group position under the
     * two category_tag keys set in onBindViewHolder.
     */
    View.OnClickListener onTagItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tag tag = (Tag) v.getTag(R.id.category_tag_tag);
            int pos = (int) v.getTag(R.id.category_tag_index);
            Logger2.logPlain("pos=" + pos + " tag=" + tag.id);
            if (tag != null) {
                // While any group is being edited, a click on a normal tag does not pick it; it
                // only ends edit mode.
                if (editingPosition < 0) {
                    switch (tag.id) {
                        case Tag.ID_TAG_NEWTAG:
                            // the "+" tag switches its group into edit mode
                            editingPosition = pos;
                            tagListAdapter.refreshAt(pos);
                            break;
                        default:
                            currentTag = tag;
                            // Closing the drawer leads to onDrawerStateChanged reaching
                            // idle-and-closed, which returns the result. Picking any other tag
                            // only updates currentTag.
                            if(selectedTags.containsKey(tag.id) || tag.id==Tag.ID_TAG_ALLGAME || tag.id==Tag.ID_TAG_ALLTAG)
                                drawerLayout.closeDrawer(Gravity.START);
                            break;
                    }
                } else {
                    int position = editingPosition;
                    editingPosition = -1;
                    tagListAdapter.refreshAt(position);
                }
            }
        }
    };

    @Override
    public String getScreenName() {
        return "game_filter1";
    }

    /**
     * Must run after setContentView, since it looks up views in the inflated layout.
     */
    private void initViews(){
        drawerLayout =(DrawerLayout)findViewById(R.id.drawer_layout);
        tagList = (RecyclerView)findViewById(R.id.tag_list);
        taggroupList = (RecyclerView)findViewById(R.id.taggroup_list);
    }

    /**
     * Rebuilds tagGroups as one local default group holding the "all games" and "all tags" tags,
     * followed by the server groups in order. Example: three server groups give four entries, with
     * the server groups at positions 1 to 3.
     */
    private void buildTagGroups(List<TagGroup> serverTagGroups){
        tagGroups.clear();
        TagGroup defaultTagGroup = new TagGroup();
        defaultTagGroup.parentTag = getResources().getString(R.string.category_taggroup_default);
        defaultTagGroup.iconUrl = "res://"+AppContext.getInstance().getPackageName()+"/2130837985";
        defaultTagGroup.iconSelectedUrl = "res://"+AppContext.getInstance().getPackageName()+"/2130837986";
        Tag gameTag = new Tag();
        gameTag.id = Tag.ID_TAG_ALLGAME;
        gameTag.tag = getResources().getString(R.string.category_tag_allgame);
        defaultTagGroup.tags.add(gameTag);
        Tag allTag = new Tag();
        allTag.id = Tag.ID_TAG_ALLTAG;
        allTag.tag = getResources().getString(R.string.category_tag_alltag);
        defaultTagGroup.tags.add(allTag);
        tagGroups.add(defaultTagGroup);

        // The server group objects are modified in place: a "+" tag is appended to each one that
        // lacks it. The isExistTagId check keeps a later rebuild from adding a second one.
        for(TagGroup group: serverTagGroups){
            tagGroups.add(group);
            if(!group.isExistTagId(Tag.ID_TAG_NEWTAG)){
                Tag addTag = new Tag();
                addTag.id = Tag.ID_TAG_NEWTAG;
                addTag.tag = "  +  ";
                group.tags.add(addTag);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_tags);

        initViews();

        // The caller's data. Both it and its mMineTags list must be present before anything is
        // loaded.
        ModelTagGroupAndMineTags tagsData = (ModelTagGroupAndMineTags) getIntent().getSerializableExtra("tags");
        if (tagsData != null && tagsData.mMineTags != null) {
            mineTagsData = tagsData;
            currentTag = mineTagsData.mGameRequestTag;

            if(currentTag == null) {
                // tagGroups is only built once the drawer opens, so the default "all games" tag
                // is created here.
                currentTag = new Tag();
                currentTag.id = Tag.ID_TAG_ALLGAME;
                currentTag.tag = getResources().getString(R.string.category_tag_allgame);
            }
        }

        editingPosition = -1;

        // The predicate returns true, so drawing is never held back. first() takes only the first
        // pre-draw, so the drawer opens once after the layout is ready, and bindToLifecycle ties
        // the subscription to the activity's lifecycle.
        RxView.preDraws(drawerLayout, new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }).compose(this.<Void>bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .first()
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger2.logInfo(throwable.toString());
                    }
                });

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Data is loaded only once the drawer is fully open, so the groups appear through
                // the item animators' add animations. The range insert over the whole list works
                // because both adapters reported zero items before.
                currentPosition = 0;
                if(mineTagsData != null){
                    buildTagGroups(mineTagsData.mTagGroup);
                    for(Tag tag: mineTagsData.mMineTags){
                        selectedTagIds.add(tag.id);
                        selectedTags.put(tag.id, tag);
                    }
                    tagListAdapter.notifyItemRangeInserted(0, tagGroups.size());
                    taggroupAdapter.setSelectedPosition(currentPosition);
                    taggroupAdapter.notifyItemRangeInserted(0, tagGroups.size());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Any settled close, whether from picking a tag or from swiping the drawer shut,
                // ends the activity and returns the current data.
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                        finishWithResult(false);
                        finish();
                    }
                }
            }
        });

        // Group rows pop in over 200 ms with an overshoot. The remove duration of 0 keeps rebinds
        // from animating away.
        tagListAdapter = new TagListAdapter();
        tagList.setAdapter(tagListAdapter);
        tagList.setItemAnimator(new TagListItemAnimator(new OvershootInterpolator(1)));
        tagList.getItemAnimator().setAddDuration(200);
        tagList.getItemAnimator().setRemoveDuration(0);
        tagLayoutManager = new LinearLayoutManager(this);
        tagList.setLayoutManager(tagLayoutManager);
        // Keeps the left-hand index in step with scrolling: the first visible group becomes the
        // highlighted one. The tag list is rebound only when that index actually changes.
        RxRecyclerView.scrollEvents(tagList).subscribe(new Action1<RecyclerViewScrollEvent>() {
            @Override
            public void call(RecyclerViewScrollEvent recyclerViewScrollEvent) {
                int position = tagLayoutManager.findFirstVisibleItemPosition();
                if (position != currentPosition) {
                    currentPosition = position;
                    taggroupAdapter.setSelectedPosition(position);
                    tagListAdapter.notifyDataSetChanged();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger2.logInfo(throwable.toString());
            }
        });

        // The index list uses a slower 500 ms add animation, so it fills in after the tag rows.
        taggroupAdapter = new TagGroupAdapter();
        taggroupList.setAdapter(taggroupAdapter);
        taggroupList.setItemAnimator(new TagGroupItemAnimator(new OvershootInterpolator(
                1)));
        taggroupList.getItemAnimator().setAddDuration(500);
        taggroupList.getItemAnimator().setRemoveDuration(100);
        taggroupList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Passing true skips writing the selection into the result, so back returns an intent without
     * the "tags" extra.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(true);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        onBackPressed();
    }

    /**
     * Unless isBack is set, writes currentTag and selectedTagIds into mineTagsData and returns it
     * under the same "tags" key it was read from. The result code 4661 is set in both cases.
     */
    private void finishWithResult(boolean isBack){
        Intent intent = new Intent();
        if (!isBack && mineTagsData != null) {
            mineTagsData.update(currentTag);
            mineTagsData.updateTagIds(selectedTagIds);
            intent.putExtra("tags", mineTagsData);
        }
        setTransitionAnim(false);
        setResult(4661, intent);
    }

    /**
     * Builds one tag chip. The "+" tag becomes an image of the tinted add icon; any other tag
     * becomes single-line centered text, styled for edit mode when single is true. Every chip gets
     * 10 dp of horizontal padding and a fixed height of 32 dp.
     */
    private View createTagView(Tag tag, boolean single) {
        View view = null;
        switch (tag.id) {
            case Tag.ID_TAG_NEWTAG:
                ImageView addTab = new ImageView(getBaseContext());
                view = addTab;
                addTab.setBackgroundResource(R.drawable.state_bg_tag);
                addTab.setScaleType(ImageView.ScaleType.CENTER);
                addTab.setImageDrawable(IconUtils.getTintedDrawableById(R.drawable.icon_36_add, R.color.ColorIconPrimary));
                break;
            default:
                KzTextView ktb = new KzTextView(getBaseContext());
                view = ktb;
                ktb.setSingleLine();
                ktb.setGravity(Gravity.CENTER);
                if (single) {
                    ktb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeM));
                    ktb.setBackgroundResource(R.drawable.state_bg_newtag);
                    ktb.setTextColor(getResources().getColorStateList(R.color.text_tag_edit));
                } else {
                    ktb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeM));
                    ktb.setBackgroundResource(R.drawable.state_bg_tag);
                    ktb.setTextColor(getResources().getColorStateList(R.color.text_tag));
                }
                ktb.setText(tag.tag);
        }

        int paddingValue = DensityUtils.dpToPx(10);
        view.setPadding(paddingValue,0,paddingValue,0);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(32)));

        return view;
    }

    /**
     * Left-hand index of groups. Exactly one row, selectedPosition, is drawn selected with its
     * selected icon.
     */
    class TagGroupAdapter extends RecyclerView.Adapter<TagGroupAdapter.TagGroupViewHolder> {
        private int selectedPosition = -1;

        @Override
        public TagGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.view_category_taggroup, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set in onBindViewHolder. Tapping scrolls the
                    // tag list to that group and highlights the row right away, without waiting
                    // for the scroll listener.
                    Integer position = (Integer) v.getTag();
                    if (position != null) {
                        tagList.smoothScrollToPosition(position);
                        currentPosition = position;
                        setSelectedPosition(currentPosition);
                    }
                }
            });
            return new TagGroupViewHolder(view);
        }

        /**
         * Rebinds every row only when the selection really moves, which avoids reloading the icons
         * on every scroll event.
         */
        public void setSelectedPosition(int position) {
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(TagGroupViewHolder holder, int position) {
            TagGroup tagGroup = tagGroups.get(position);
            holder.groupName.setText(tagGroup.parentTag);
            holder.groupName.setSelected(position == selectedPosition);
            if (position == selectedPosition)
                ImageLoader.loadImage(holder.icon, tagGroup.iconSelectedUrl);
            else
                ImageLoader.loadImage(holder.icon, tagGroup.iconUrl);
            ImageHelper.tintWithMask(holder.icon);
            // Stores the position for the click listener attached in onCreateViewHolder.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return tagGroups.size();
        }

        public class TagGroupViewHolder extends RecyclerView.ViewHolder {
            KzTextView groupName;
            SimpleDraweeView icon;
            View itemView;

            public TagGroupViewHolder(View view) {
                super(view);
                itemView = view;
                groupName = (KzTextView) view.findViewById(R.id.group_name);
                icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            }
        }
    }

    /**
     * Right-hand list with one row per group, showing its name, a selected/total count and its tag
     * chips in a flow layout.
     */
    class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagListViewHolder> {
        private int selectedIndex = -1;

        public void refreshAt(int index) {
            notifyDataSetChanged();
        }

        @Override
        public TagListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.view_category_tags, null);
            TagListViewHolder holder = new TagListViewHolder(view);
            holder.groupName = (KzTextView)view.findViewById(R.id.group_name);
            holder.tagCount = (KzTextView)view.findViewById(R.id.tag_count);
            holder.tagsLayout = (KzFlowLayout)view.findViewById(R.id.tags);
            holder.container = view.findViewById(R.id.container);
            holder.editButton = (KzTextView)view.findViewById(R.id.tag_edit);
            return holder;
        }

        @Override
        public void onBindViewHolder(TagListViewHolder holder, int position) {
            Logger2.logPlain("onBindViewHolder:" + position);
            TagGroup dataItem = tagGroups.get(position);
            holder.groupName.setText(dataItem.parentTag);

            // The default group counts all of its tags; other groups count how many of their tags
            // are chosen. Example: a group with tags 3, 4 and "+" and chosen {4} shows "(1 / 2)".
            int tagNum=0;
            if (position == 0) {
                tagNum = dataItem.tags.size();
            } else {
                if (dataItem.tags != null) {
                    for (Tag tag : dataItem.tags) {
                        if (selectedTags.containsKey(tag.id)) {
                            tagNum++;
                        }
                    }
                }
            }

            // the "+" tag is not counted
            if(dataItem.isExistTagId(Tag.ID_TAG_NEWTAG))
                holder.tagCount.setText("(" + tagNum + " / " + (dataItem.tags.size()-1) + ")");
            else
                holder.tagCount.setText("(" + tagNum + " / " + dataItem.tags.size() + ")");

            // Recycled rows still hold chips from their last bind, so they are cleared before new
            // chips are added.
            holder.tagsLayout.removeAllViews();
            holder.container.setOnClickListener(onEditClick);

            // In the group being edited, every tag with a positive id is shown with the toggle
            // handler, and its selected state means "chosen". In every other group, only tags with
            // negative ids or chosen tags are shown, with the pick handler, and selected means
            // "current filter".
            for (Tag tag : dataItem.tags) {
                if (editingPosition >= 0) {
                    if (position == editingPosition) {
                        if (tag.id > 0) {
                            View view = createTagView(tag, true);
                            view.setTag(R.id.category_tag_index, position);
                            view.setTag(R.id.category_tag_tag, tag);
                            view.setSelected(selectedTags.containsKey(tag.id));

                            view.setOnClickListener(onTagClick);
                            holder.tagsLayout.addView(view);
                        }
                    } else {
                        if (tag.id < 0 || selectedTags.containsKey(tag.id)) {
                            View view = createTagView(tag, false);
                            view.setTag(R.id.category_tag_index, position);
                            view.setTag(R.id.category_tag_tag, tag);
                            // Tag ids are Integers, so they are compared by value and not by
                            // reference.
                            view.setSelected(tag.id.compareTo(currentTag.id) == 0);

                            view.setOnClickListener(onTagItemClick);
                            holder.tagsLayout.addView(view);
                        }
                    }
                } else {
                    if (tag.id < 0 || selectedTags.containsKey(tag.id)) {
                        View view = createTagView(tag, false);
                        view.setTag(R.id.category_tag_index, position);
                        view.setTag(R.id.category_tag_tag, tag);
                        view.setSelected(tag.id.compareTo(currentTag.id) == 0);

                        view.setOnClickListener(onTagItemClick);
                        holder.tagsLayout.addView(view);
                    }
                }
            }

            // Only the edited group shows the edit button and puts its flow layout into editing
            // mode; every other row is reset, because rows are recycled.
            if (editingPosition >= 0 && position == editingPosition) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setOnClickListener(onEditClick);
                holder.tagsLayout.setEditing(true);
            } else {
                holder.tagsLayout.setEditing(false);
                holder.editButton.setVisibility(View.GONE);
            }

            // the last group fills the list height so it can be scrolled to the top
            if(position == getItemCount()-1){
                // The height is read from tagList at bind time, so the last row is as tall as the
                // visible list.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tagList.getHeight());
                holder.container.setLayoutParams(params);
            }else{
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.container.setLayoutParams(params);
            }
            holder.container.requestLayout();
        }

        @Override
        public int getItemCount() {
            return tagGroups.size();
        }


        /**
         * The fields are filled in by onCreateViewHolder right after construction, not by this
         * constructor.
         */
        public class TagListViewHolder extends RecyclerView.ViewHolder {

            KzTextView groupName;
            KzTextView tagCount;
            KzFlowLayout tagsLayout;
            View container;
            KzTextView editButton;

            public TagListViewHolder(View view) {
                super(view);
            }
        }

    }
}
