/*
 * Drives a RecyclerView over one flat list, displayItems, that mixes FeedItem rows with up to four
 * section objects: a PromotionBanner header, a HotPostsView block, a RegionRecommendFragment block
 * and a DigView load-more row. rebuildItems lays that list out from items. getItemViewType maps
 * each entry to a type code from 0 to 4, by class or by identity, and onCreateViewHolder and
 * onBindViewHolder turn those codes into holders. Post rows share one ClickListener, built in the
 * constructor, which opens thread detail or a user, team or uri page, or reports a not-interested
 * action to the presenter and TraceManager. Any change to items needs rebuildItems before a notify
 * call so positions match displayItems.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.square.HotFeedsFragment;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 动态流Adapter
 */
public class FeedAdapter extends RecyclerView.Adapter {


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        RecommendViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Source post list as passed to setItems; rebuildItems only reads it to place posts around the
     * sections.
     */
    protected List<FeedItem> items;
    private HotPostsView firstExtra;
    protected PromotionBanner headerItem;
    protected RegionRecommendFragment footerItem;
    private DigView loadMoreItem;
    /**
     * What the RecyclerView shows, in position order: FeedItem entries plus the section objects.
     * It is a raw List, so entries are cast when read, and sections are recognised by reference in
     * getItemViewType.
     */
    protected List displayItems;

    protected ThreadViewHolder.ClickListener itemCallback;
    private boolean showFooter = false;

    /**
     * Optional; when null, detail screens are opened with a null zone.
     */
    private TraceZoneProvider zoneProvider;

    /**
     * bottomView is stored as footerItem, the block placed after the fourth post, and footerView
     * as loadMoreItem, the last row. presenter may be null, in which case item clicks and
     * not-interested clicks do nothing.
     */
    public FeedAdapter(final HotPostsView extra, PromotionBanner headerView, DigView footerView, RegionRecommendFragment bottomView,
                       final FeedContract.FeedItemPresenter presenter, TraceZoneProvider zoneProvider) {
        this.firstExtra = extra;
        this.headerItem = headerView;
        this.footerItem = bottomView;
        this.loadMoreItem = footerView;
        this.displayItems = new ArrayList();
        this.zoneProvider = zoneProvider;
        this.itemCallback = new ThreadViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, FeedItem item, final ThreadViewHolder holder) {
                if (item != null && presenter != null) {
                    ThreadInfo2 tp = (ThreadInfo2) item.data;
                    // Clearing incCount before bindComments makes the row redraw its comment
                    // display with that count at zero as soon as the thread is opened.
                    tp.incCount = 0;
                    holder.bindComments(tp);

                    TraceZone zone = null;
                    if (FeedAdapter.this.zoneProvider != null){
                        zone = FeedAdapter.this.zoneProvider.getZone();
                    }

                    // The video route needs a cover video index inside videos and a video view on
                    // the holder. With the default coverVideoIndex of -1, the plain launch in the
                    // else branch runs.
                    if (tp.videos != null && tp.coverVideoIndex >= 0 && tp.coverVideoIndex < tp.videos.size() && holder.videoView != null){
                        // Position, url and playing state are captured before leaving, because the
                        // result handler compares the returned values against them.
                        final int videoPosition = holder.videoView.getCurrentPosition();
                        final String videoUrl = holder.videoView.getCurrentUrl();
                        final boolean wasPlaying = holder.videoView.isPlaying();
                        // Extras v, vp and vps carry the url, position and playing flag to the
                        // detail screen; onNext reads v and vp back from the Intent it receives.
                        ActivityResultHelper.builder(view.getContext())
                                .putInt("thread_id", tp.id)
                                .putString("v", videoUrl)
                                .putInt("vp", videoPosition)
                                .putBoolean("vps", wasPlaying)
                                .putString("source", "square_feed")
                                .putSerializable("zone", zone)
                                .startForResult(new Intent(view.getContext(), ThreadDetailActivity.class))
                                .subscribe(new Subscriber<Intent>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onNext(Intent intent) {
                                        int returnedPosition = intent.getIntExtra("vp", 0);
                                        String returnedUrl = intent.getStringExtra("v");
                                        // Seeks only when the same video came back at a new
                                        // position. For example, leaving at 12000 and getting
                                        // 30000 back sets seek-on-start to 30000, while an equal
                                        // position or a different url leaves the player alone.
                                        if (!TextUtils.isEmpty(returnedUrl) && returnedUrl.equals(videoUrl) && returnedPosition != videoPosition){
                                            holder.videoView.setSeekOnStart(returnedPosition);
                                            // wasPlaying is the state captured before launch, not
                                            // the player's current state.
                                            if (wasPlaying){
                                                holder.videoView.setBottomVisibility(View.GONE);
                                            }
                                        }
                                    }
                                });
                    }else{
                        // The view's context must be an Activity here and in onUserClick, or the
                        // cast fails.
                        ThreadDetailActivity.launch((Activity) view.getContext(), tp.id, zone);
                    }
                }
            }


            @Override
            public void onUserClick(View view, FeedItem item, ThreadViewHolder holder) {
                if (item != null) {
                    ThreadInfo2 tp = (ThreadInfo2) item.data;
                    // Checks run in order. Source 19 with a group opens the team page; a valid
                    // thread type with a user opens that user; otherwise a non-empty from.uri is
                    // routed. If none match, the click does nothing.
                    if (tp.source == 19 && item.group != null) {
                        TeamIndexActivity.start((Activity) view.getContext(), item.group.groupId);
                    } else if (ThreadUtils.isValidThreadType(tp.source) && item.user != null) {
                        OtherUserActivity.start(view.getContext(), item.user.id);
                    } else if (item.from != null && !TextUtils.isEmpty(item.from.uri)) {
                        UriRouter.openUri((Activity) view.getContext(), item.from.uri);
                    }
                }
            }


            @Override
            public void onUnlikeClick(View view, FeedItem item, ThreadViewHolder holder) {
                if (item != null && presenter != null) {
                    // The dislike goes to the presenter before the trace call is made.
                    presenter.dislikeFeed(item.id);
                    // The subclass check picks the second trace argument: 2 for
                    // HotFeedsFragment.HotFeedAdapter, 1 otherwise.
                    if (FeedAdapter.this instanceof HotFeedsFragment.HotFeedAdapter){
                        TraceManager.getInstance().traceNotInterested(1, 2, item.id, "");
                    }else{
                        TraceManager.getInstance().traceNotInterested(1, 1, item.id, "");
                    }
                }
            }
        };
    }

    /**
     * Replaces the source list and redraws every row, since section positions depend on the number
     * of posts.
     */
    public void setItems(List<FeedItem> items) {
        this.items = items;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the layout, then notifies only this item's row. FeedItem does not override equals,
     * so indexOf finds only the same instance, and an item missing from the list triggers no
     * notify.
     */
    public void updateItem(FeedItem item) {
        rebuildItems();
        int i = displayItems.indexOf(item);
        if (i >= 0) {
            notifyItemChanged(i);
        }
    }

    /**
     * Changes displayItems only and animates the removal; items is left as it is.
     */
    public void removeItem(Object item) {
        int i = displayItems.indexOf(item);
        if (i >= 0) {
            displayItems.remove(i);
            notifyItemRemoved(i);
        }
    }

    /**
     * Redraws one row without rebuilding the layout. It works for section objects as well as
     * FeedItem entries.
     */
    public void refreshItem(Object item) {
        int i = displayItems.indexOf(item);
        if (i >= 0) {
            notifyItemChanged(i);
        }
    }

    /**
     * Type codes match getItemViewType: 0 is a post row inflated from item_post, 1 the header, 2
     * HotPostsView, 3 the load-more row and 4 the RegionRecommendFragment block.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
            holder = new ThreadViewHolder(view, this.itemCallback);
        } else if (viewType == 1) {
            holder = new HeaderViewHolder(headerItem.inflate2(parent, false));
        } else if (viewType == 2 ) {
            holder = new RecommendViewHolder(firstExtra.inflate2(parent, false));
        } else if (viewType == 3) {
            // A View that already has a parent cannot be attached a second time, so a fresh one is
            // inflated when the existing view is missing or still attached.
            if (loadMoreItem.getView() != null && loadMoreItem.getView().getParent() == null){
                // reuse the existing footer view while it is not attached anywhere
                holder = new FooterViewHolder(loadMoreItem.getView());
            }else{
                holder = new FooterViewHolder(loadMoreItem.inflate2(parent, false));
            }

        } else if (viewType == 4){
            holder = new BottomViewHolder(footerItem.inflate2(parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only post rows and the type 4 block bind anything here; header, HotPostsView and
        // load-more holders stay as created. bind receives -1 as its second argument and bindVideo
        // the adapter position.
        if (getItemViewType(position) == 0) {
            ((ThreadViewHolder) holder).bind(((FeedItem) displayItems.get(position)), -1);
            ((ThreadViewHolder) holder).bindVideo(position);
        }else if (getItemViewType(position) == 4) {
            // The bottom block reloads its own items each time it is bound.
            footerItem.refreshItems();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // A payload of 1 is a partial rebind that runs only bindLife on a post row. No payload, or
        // any other value, falls back to a full bind. Only the first payload is read, and it must
        // be an Integer for the cast.
        if (CollectionUtils.isEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else {
            int payload = (int) payloads.get(0);
            if (payload == 1) {
                if (holder instanceof ThreadViewHolder) {
                    ((ThreadViewHolder) holder).bindLife(((FeedItem) displayItems.get(position)));
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }


    /**
     * FeedItem is tested first, then the section fields by reference, so a HotPostsView other than
     * firstExtra gets -1.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = displayItems.get(position);
        if (item instanceof FeedItem) {
            return 0;
        } else if (item == firstExtra){
            return 2;
        } else if (item == loadMoreItem){
            return 3;
        } else if (item == headerItem){
            return 1;
        } else if (item == footerItem){
            return 4;
        } else {
            return -1;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Only ThreadViewHolder rows take part; detaching calls unregister2 on the same holders.
        if (holder instanceof ThreadViewHolder) {
            ((ThreadViewHolder) holder).register2();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ThreadViewHolder) {
            ((ThreadViewHolder) holder).unregister2();
        }
    }

    /**
     * Order is: the header if it has promotions, else the first post; HotPostsView if it has
     * items; posts up to index 3; the bottom block if it has items; the remaining posts; the
     * load-more row when showFooter is set. With promotions, a HotPostsView, a bottom block and
     * six posts this gives header, extra, posts 0-3, bottom block, posts 4-5. Without promotions
     * it gives post 0, extra, posts 1-3, bottom block, posts 4-5.
     */
    public void rebuildItems() {
        int tmpIndex = 0;

        // Starts from empty on each call so the layout reflects only the current items and section
        // states.
        displayItems.clear();

        if (headerItem != null && headerItem.hasPromotions()){
                displayItems.add(headerItem);
        }else if (!CollectionUtils.isEmpty(items)){
            // tmpIndex marks the first post not yet placed, so post 0 is not added twice.
            displayItems.add(items.get(0));
            tmpIndex = 1;
        }

        if (firstExtra != null && firstExtra.hasItems()){
            displayItems.add(firstExtra);
        }

        if (items != null){
            // bound caps the first run at four posts. With one post and no promotions, tmpIndex
            // and bound are both 1 and subList(1, 1) is simply empty.
            int bound = items.size() <= 4 ? items.size() : 4;
            displayItems.addAll(items.subList(tmpIndex, bound));
            tmpIndex = bound;
        }

        if (footerItem != null && footerItem.hasItems()){
            displayItems.add(footerItem);
        }

        // Posts after the fourth follow the bottom block; with four or fewer posts this subList is
        // empty.
        if (items != null){
            displayItems.addAll(items.subList(tmpIndex, items.size()));
        }

        if (this.showFooter && loadMoreItem != null){
            displayItems.add(loadMoreItem);
        }
    }
}
