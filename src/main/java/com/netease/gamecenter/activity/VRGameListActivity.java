/*
 * Lists the games of one topic under a banner image: the topic is fetched first, and its games are
 * then loaded 20 at a time as the list reaches its bottom. Pages are merged into one list, with
 * duplicate game ids skipped, and this list is shared with the adapter. As the app bar collapses,
 * the title, divider and toolbar colors blend smoothly, and the back icon switches tint past a
 * fixed offset. Tapping a comment count opens the comment screen for a result, and the returned
 * count is written back into the matching row.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.video.VideoPreview;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.DateUtils;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.ImageUtils;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.LogManager;

public class VRGameListActivity extends SecondaryBaseActivity implements LoadingCallbacks.LoadListener,AppBarLayout.OnOffsetChangedListener {

    private List<Game> games;
    private KzBlankView emptyView;
    private XRecyclerView recyclerView;
    private GameListAdapter adapter;
    private SimpleDraweeView bannerView;
    private AppBarLayout appBarLayout;
    private Topic topic;
    /**
     * Offset of the next page to request. Zero marks the first page, which replaces the list
     * instead of being appended to it.
     */
    private int nextOffset = 0;
    /**
     * Holds the id of every game in games, so a game repeated across pages is added only once.
     */
    private HashSet<Integer> gameIds;
    /**
     * Stays false until the first page arrives, so the empty view is not shown while loading.
     */
    private boolean gamesLoaded = false;


    /**
     * Tracks which tint the back icon has now, so the drawable is swapped only when the offset
     * crosses the threshold.
     */
    private boolean backIconInverted = true;
    private int selectedTitleColor;
    private int titleColor;

    private int dividerColorRgb;
    private int dividerColor;
    private int toolbarColorRgb;
    private int toolbarColor;

    @Override
    public String getScreenName() {
        return "game_vr";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_gamelist);
        initAppBar(R.id.activity_vr_gamelist_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert), "YO视频", null, null, null, null);
        appBarTitle.setTextColor(getResources().getColor(R.color.ColorTextMedalToolBar));

        selectedTitleColor = getResources().getColor(R.color.ColorTextMedalToolBar);
        titleColor = getResources().getColor(R.color.ColorTextToolBar);
        // Masking with 0xFFFFFF keeps the RGB and drops alpha to zero. For example, 0xFFEEEEEE
        // becomes 0x00EEEEEE, a transparent version of the same color, which blendColor then fades
        // into the opaque value.
        dividerColorRgb = getResources().getColor(R.color.ColorBgDivider) & 0xFFFFFF;
        dividerColor = getResources().getColor(R.color.ColorBgDivider);
        toolbarColorRgb = getResources().getColor(R.color.ColorBgToolBar) & 0xFFFFFF;
        toolbarColor = getResources().getColor(R.color.ColorBgToolBar);


        appBarIcon.setOnClickListener(backClickListener);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        bannerView = (SimpleDraweeView) findViewById(R.id.banner);
        ImageUtils.tintWithMask(bannerView);
        emptyView = (KzBlankView) findViewById(R.id.empty);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        adapter = new GameListAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Each bottom refresh asks for the page at the current nextOffset.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadTopicGames();
            }
        });

        recyclerView.setAdapter(adapter);
        appBarLayout.addOnOffsetChangedListener(this);

        games = new ArrayList<>();
        gameIds = new HashSet<Integer>();
        // The loading view covers the screen until the topic arrives; loading the games does not
        // wait on it.
        showLoadingView(VRGameListActivity.this, loadingView, true);


        loadVrTopic();
        // With games empty and gamesLoaded false, this shows the list and hides the empty view.
        refreshViews();
    }


    /**
     * Reacts only to the app bar icon, even though the listener is a shared field.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {

                onBackPressed();

            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is the one used by GameClickListener. The id and count fall back to -1
        // when missing, and updateCommentCount ignores those values.
        switch (requestCode) {
            case 4:
                int gameId = data.getIntExtra("id", -1);
                int commentCount = data.getIntExtra("commentNum", -1);
                updateCommentCount(gameId, commentCount);

                break;
        }
    }


    private void loadTopicGames() {
        // Until a topic has loaded, load-more requests do nothing.
        if (topic == null) {
            return;
        }

        ApiService.getInstance().api.getTopicGames(topic.id, 20, nextOffset)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<Game>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(
                        new rx.functions.Action1<ResponseList<Game>>() {
                            @Override
                            public void call(ResponseList<Game> gameResponseList) {
                                // Set before onGamesLoaded so that refreshViews may show the empty
                                // view for an empty first page.
                                gamesLoaded = true;
                                onGamesLoaded(gameResponseList);
                            }
                        },
                        new ActivityErrorHandler(VRGameListActivity.this) {
                            @Override
                            public void onErrorFinished(int errorCode) {
                                // Ends the bottom-loading state. nextOffset is unchanged, so the
                                // next load-more asks for the same page again.
                                recyclerView.loadComplete();
                            }
                        }
                );



    }


    private void updateCommentCount(int gameId, int commentCount) {
        if (gameId == -1||adapter==null) {
            return;
        }
        adapter.updateCommentCount(gameId, commentCount);
    }

    private void loadVrTopic() {

        // Fetches the topic first, because the game request needs the topic id. Errors go to the
        // loading view's handler, and onRetry starts over from here.
        ApiService.getInstance().api.getVRTopic()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .compose(this.<Topic>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new rx.functions.Action1<Topic>() {
                               @Override
                               public void call(Topic topic) {
                                   closeLoadingView();
                                   VRGameListActivity.this.topic = topic;
                                   // A null topic skips the banner image, but the views are still
                                   // shown and loadTopicGames then returns at once.
                                   if (topic != null) {
                                       FrescoImageLoader.loadImage(bannerView, topic.getContentImgUrl());

                                   }

                                   bannerView.setVisibility(View.VISIBLE);
                                   recyclerView.setVisibility(View.VISIBLE);
                                   loadTopicGames();
                               }
                           },
                        new LoadingErrorHandler(loadingView)
                );

    }

    private void onGamesLoaded(ResponseList<Game> gameResponseList) {
        // A null response or null data only ends the loading indicator, and the list stays as it
        // was.
        if (gameResponseList == null || gameResponseList.data == null) {
            recyclerView.loadComplete();
            return;
        }
        // 第一页时清空已有数据，其他情况追加
        if (nextOffset == 0) {
            games.clear();
            gameIds.clear();
        }

        // Keeps the first copy of each id. If game 7 ends page one and starts page two, the second
        // copy is dropped.
        for (Game g : gameResponseList.data) {
            if (!gameIds.contains(g.id)) {
                games.add(g);
                gameIds.add(g.id);
            }
        }
        recyclerView.loadComplete();

        // Once the server reports the last page, bottom refresh is turned off so no more pages are
        // requested.
        if (gameResponseList.isFinish()) {
            recyclerView.setBottomRefreshable(false);
        }
        // The offset moves only when paging meta is present; otherwise the next load-more repeats
        // the same offset.
        if (gameResponseList.meta != null && gameResponseList.meta.paging != null) {
            nextOffset = gameResponseList.meta.paging.nextOffset;
        }
        refreshViews();
    }

    /**
     * Hands the adapter the same list object rather than a copy, then shows the empty view only
     * once games have loaded and the list is still empty.
     */
    private void refreshViews() {
        if (adapter != null) {
            adapter.setGames(games);
        }
        if (games != null && (!games.isEmpty() || !gamesLoaded)) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset i is 0 when fully expanded and grows more negative as the bar collapses.
        // Dividing by the negative 172dp in pixels gives a fraction from 0 upward; for example, an
        // offset of -86dp in pixels gives 0.5, halfway between the start and end colors.
        float offset = (float) i / DensityUtil.dpToPx(-172);
        //处理标题

        appBarTitle.setTextColor(blendColor(selectedTitleColor, titleColor, offset));
        // The divider and the toolbar background go from transparent at fraction 0 to their full
        // colors at fraction 1.
        appBarLine.setBackgroundColor(blendColor(dividerColorRgb, dividerColor, offset));
        appBar.setBackgroundColor(blendColor(toolbarColorRgb, toolbarColor, offset));
        // Past 150 pixels of collapse the icon uses the secondary tint; at or above -150 it goes
        // back to the inverted tint. The flag makes each swap happen once per crossing.
        if (i < -150) {
            if (backIconInverted) {
                backIconInverted = false;
                appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
            }

        }
        if (i >= -150) {
            if (!backIconInverted) {
                backIconInverted = true;
                appBarIcon.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert));
            }
        }


    }


    /**
     * Its games field points to the activity's list after setGames, so merged pages and
     * comment-count edits are visible here.
     */
    class GameListAdapter extends RecyclerView.Adapter {
        List<Game> games;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGameViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            bindGame(((GameViewHolder) holder), position);


        }

        public void setGames(List<Game> games) {
            this.games = games;
            notifyDataSetChanged();

        }

        /**
         * Ignores negative ids or counts, then updates the first row whose id matches and redraws
         * only that row.
         */
        private void updateCommentCount(int gameId, int commentCount) {
            if (gameId < 0 || commentCount < 0) {
                return;
            }
            for (int i = 0; i < games.size(); i++) {
                if (games.get(i).id == gameId) {
                    games.get(i).comment_count = commentCount;
                    notifyItemChanged(i);
                    break;

                }
            }

        }


        @Override
        public int getItemCount() {
            return games == null ? 0 : games.size();
        }


        /**
         * Inflates with a null parent, so the item view is not attached here.
         */
        public GameViewHolder createGameViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_vr, null);
            return new GameViewHolder(view);
        }

        public void bindGame(GameViewHolder holder, int position) {
            Game item = games.get(position);


            if (item != null) {
                FrescoImageLoader.loadImage(holder.iconView, item.GetIconURI());
                holder.nameView.setText(item.getName());
                // publish_time is in seconds. Multiplying by 1000L makes the product a long, so a
                // value like 1500000000 does not overflow int when it becomes milliseconds.
                holder.dateView.setText(DateUtils.formatDate(new Date(item.publish_time* 1000L), "yyyy.MM.dd"));
                // The detail text is treated as HTML.
                holder.descView.setText(Html.fromHtml(item.detail));
                holder.commentCountView.setText("评论 " + item.comment_count);
                // Stores the bound game on the comment view, so the one listener made per holder
                // always opens the current row's game.
                holder.commentCountView.setTag(item);
                // The video preview is shown only when the game has at least one video.
                if (item.mVideos!=null&&item.mVideos.size()>0){
                    holder.videoPreview.setVisibility(View.VISIBLE);
                    holder.videoPreview.setGame(item,getZone());
                }else {
                    holder.videoPreview.setVisibility(View.GONE);
                }



            }

        }


    }

    class GameViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iconView;
        TextView nameView;
        TextView dateView;
        TextView descView;
        TextView commentCountView;
        VideoPreview videoPreview;

        private GameViewHolder(View itemView) {
            super(itemView);

            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            ImageUtils.tintWithMask(iconView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
            descView = (TextView) itemView.findViewById(R.id.desc);
            videoPreview = (VideoPreview) itemView.findViewById(R.id.video_preview);
            // The listener is set once, when the holder is created, and reads the game from the
            // view's tag at click time.
            commentCountView.setOnClickListener(new GameClickListener());


        }

    }

    class GameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A view that has not been bound yet has no tag, and a click on it does nothing.
            Game game = (Game) v.getTag();
            if (game != null) {
                Intent intent = new Intent(AppContext.getInstance(), UniformCommentActivity.class);
                intent.putExtra("title", game.getName());
                intent.putExtra("id", game.id);
                intent.putExtra("type", 4);
                // Request code 4 brings the updated comment count back through onActivityResult.
                startActivityForResult(intent, 4);
            }
        }
    }


    @Override
    public void onRetry() {
        // Retrying restarts from the topic request, which then loads the first page of games.
        loadVrTopic();
    }

    /**
     * Interpolates each ARGB channel linearly: fraction 0 gives source and 1 gives target. For
     * example, alpha from 0 to 255 at 0.5 is (int) 127.5, which is 127. Each call also logs the
     * input and output channels.
     */
    private int blendColor(int source, int target, float fraction) {

        int sr = Color.red(source);
        int sg = Color.green(source);
        int sb = Color.blue(source);


        int tr = Color.red(target);
        int tg = Color.green(target);
        int tb = Color.blue(target);


        int sa = Color.alpha(source);
        int ta = Color.alpha(target);


        int a = (int) (sa + (ta - sa) * fraction);
        int r = (int) (sr + (tr - sr) * fraction);
        int g = (int) (sg + (tg - sg) * fraction);
        int b = (int) (sb + (tb - sb) * fraction);


        int color = Color.argb(a, r, g, b);

        LogManager.logInfo(source + " " + target);
        LogManager.logInfo(sr + " " + tr + "  " + r + "  " + fraction);
        LogManager.logInfo(sg + " " + tg + "  " + g + "  " + fraction);
        LogManager.logInfo(sb + " " + tb + "  " + b + "  " + fraction);
        return color;
    }
}
