/*
 * Shows a paged list of recommended games fetched from the API, ten per request, with one row per
 * game for its banner, icon, name, brief, publish day and month, optional rating and a gradient
 * info strip. onCreate wires both the bottom-refresh listener and the loading view's load listener
 * to requestGames, then issues the first request itself. Each response moves the shared page
 * cursor forward and appends only games whose ids are not yet in gameIds. It then either shows the
 * blank view or asks GameHistoryAdapter to rebind. The adapter and view holder read gameList
 * directly, so gameList and gameIds are the state shared between fetching and display.
 */
package com.netease.gamecenter.activity

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.gamecenter.R
import com.netease.gamecenter.api.ApiService
import com.netease.gamecenter.data.Game
import com.netease.gamecenter.view.KzBlankView
import com.netease.gamecenter.view.XRecyclerView
import com.netease.ypw.android.business.activity.SecondaryBaseActivity
import com.netease.ypw.android.business.data.dto.ResponseList
import com.netease.ypw.android.business.view.LoadingView
import java.util.Calendar
import java.util.Date
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import unnamed.DensityUtils
import unnamed.ErrorDispatcher
import unnamed.IconUtils
import unnamed.ImageHelper
import unnamed.ImageLoader
import unnamed.PullRefreshListener

class GameRecommendHistoryActivity: SecondaryBaseActivity() {
    private lateinit var recyclerView: XRecyclerView
    private lateinit var loadingView9: LoadingView
    private lateinit var emptyView: KzBlankView
    private lateinit var adapter: GameHistoryAdapter
    /**
     * Cursor for the next request. It starts at 0 and is only ever replaced by the server's
     * next-page value, never incremented here.
     */
    private var page: Int = 0
    private val gameList: ArrayList<Game> = ArrayList()
    /**
     * Ids already present in gameList, used as a constant-time duplicate check. It must change
     * together with gameList.
     */
    private val gameIds: HashSet<Int> = HashSet()

    override fun getScreenName(): String? {
        return "game_recommend_history"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_recommend_history)
        initAppBar(R.id.appbar, IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "往期游戏", null, null, null, null)
        appBarIcon.setOnClickListener(object : View.OnClickListener {
             override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        recyclerView = findViewById(R.id.recycler_view) as XRecyclerView
        loadingView9 = findViewById(R.id.loading) as LoadingView
        emptyView = findViewById(R.id.blank) as KzBlankView
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.addItemDecoration(TopSpaceDecoration())
        adapter = GameHistoryAdapter()
        recyclerView.setAdapter(adapter)
        recyclerView.setOnBottomRefreshListener(object: XRecyclerView.OnBottomRefreshListener {
            override fun onLoadMore() {
                requestGames()
            }
        })
        loadingView9.setOnLoadListener(object : PullRefreshListener {
            override fun onLoad() {
                requestGames()
            }

        })
        loadingView9.restartLoading()
        // The first page is requested directly here; the listeners above only re-request on bottom
        // scroll or when the loading view fires onLoad.
        requestGames()
    }

    private fun requestGames() {
        // Asks for page `page` with a page size of 10 on the IO scheduler and delivers results on
        // the main thread, so both callbacks may touch views. The subscription is passed through
        // bindToLifecycle.
        ApiService.getInstance().api.getRecommendGames(page, 10)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : Action1<ResponseList<Game>> {
                    override fun call(t: ResponseList<Game>) {
                        recyclerView.loadComplete()
                        loadingView9.finishLoading()
                        // When the server reports the end, bottom refresh is switched off and page
                        // keeps its value. Otherwise page takes paging.next, so a response whose
                        // next is 2 makes the following load ask for page 2.
                        if (t.isFinish) {
                            recyclerView.setBottomRefreshable(false)
                        } else {
                            page = t.meta.paging.next
                        }
                        // skip games that are already in the list
                        for(g in t.data) {
                            if (!gameIds.contains(g.id)) {
                                gameList.add(g)
                                gameIds.add(g.id)
                            }
                        }
                        // The check is on the accumulated list, not on this response. An empty
                        // later page leaves existing rows visible, and the blank view appears only
                        // if nothing has loaded yet. In that branch the adapter is not refreshed.
                        if (gameList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE)
                        } else {
                            adapter.refresh()
                        }
                    }
                }, object : ErrorDispatcher(this, loadingView9) {
                    override fun onErrorFinished(errorMessageId: Int) {
                        recyclerView.loadFailed()
                    }
                } as Action1<Throwable>)
    }

    class TopSpaceDecoration(): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the first view gets a 6dp top offset; every other view keeps a
            // zero rect.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, DensityUtils.dpToPx(6), 0, 0)
            }
        }
    }

    /**
     * Holds no data of its own and reads the activity's gameList, so any change to that list needs
     * refresh to appear.
     */
    inner class GameHistoryAdapter: RecyclerView.Adapter<GameViewHolder>() {
        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            holder.bind(gameList.get(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val view: View = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.history_recommend_game,
                    parent,
                    false)
            return GameViewHolder(view)
        }

        override fun getItemCount(): Int {
            return gameList.size
        }

        fun refresh() {
            // Rebinds every row rather than only the newly appended range.
            notifyDataSetChanged()
        }
    }

    inner class GameViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private var banner: SimpleDraweeView
        private val nameView : TextView
        private val dayView: TextView
        private val monthView: TextView
        private val iconView: SimpleDraweeView
        private val briefView: TextView
        private val scoreGroup: View
        private val scoreView: TextView
        private val infoGroup: View
        /**
         * One gradient drawable per holder, reused across binds; only its colors change per game.
         */
        private val background = GradientDrawable()

        init {
            this.banner = itemView.findViewById(R.id.banner) as SimpleDraweeView
            this.nameView = itemView.findViewById(R.id.name) as TextView
            this.dayView = itemView.findViewById(R.id.day) as TextView
            this.monthView = itemView.findViewById(R.id.month) as TextView
            this.iconView = itemView.findViewById(R.id.icon) as SimpleDraweeView
            this.briefView = itemView.findViewById(R.id.brief) as TextView
            this.scoreGroup = itemView.findViewById(R.id.score_group)
            this.scoreView = itemView.findViewById(R.id.score) as TextView
            this.infoGroup = itemView.findViewById(R.id.info_group)
            ImageHelper.tintWithMask(banner)
            ImageHelper.tintWithMask(iconView)
            this.background.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
            this.background.setGradientType(GradientDrawable.LINEAR_GRADIENT)
            this.background.setShape(GradientDrawable.RECTANGLE)
            this.infoGroup.setBackground(this.background)
        }

        fun bind(game: Game) {
            this.nameView.setText(game.name)
            this.briefView.setText(game.hotlist_brief)
            if (game.isShowRating) {
                scoreGroup.setVisibility(View.VISIBLE)
                // The average is shown with one decimal place, so 7.46 becomes "7.5".
                scoreView.setText(String.format("%.1f", game.ratingAvarage))
            } else {
                scoreGroup.setVisibility(View.GONE)
            }
            val calendar: Calendar = Calendar.getInstance()
            // The publish time is multiplied by 1000 because Date takes milliseconds, so a value
            // of 60 becomes 60000 ms. The day and month come from the device's default time zone.
            calendar.setTime(Date(game.hotlist_publist_time * 1000))
            val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
            val month: Int = calendar.get(Calendar.MONTH)
            dayView.setText(day.toString())
            // Calendar.MONTH is zero-based, so a March date gives 2 and is shown as "/3" followed
            // by the suffix character.
            monthView.setText("/" + (month + 1) + "月")
            ImageLoader.loadImage(iconView, game.GetIconURI())
            ImageLoader.loadImage(banner, game.bigPoster)
            // The mask color is drawn over the gradient with SRC_ATOP, which tints only the
            // drawable's painted pixels.
            background.setColorFilter(PorterDuffColorFilter(infoGroup.getResources().getColor(R.color.ColorImageMask), PorterDuff.Mode.SRC_ATOP))
            background.setColors(intArrayOf(game.startColor, game.endColor))
            infoGroup.setBackground(background)
            // A new listener is set on each bind and captures this row's game, so a recycled view
            // opens the detail page of the game it currently shows, together with the current
            // zone.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    GameDetailActivity.start(v!!.context as Activity, game.id, false, getZone());
                }
            })
        }
    }
}
