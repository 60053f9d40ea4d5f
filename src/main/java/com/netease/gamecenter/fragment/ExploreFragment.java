/*
 * Builds a scrollable game-discovery screen of sections: a promotion banner, horizontal game rows,
 * a featured topic, a topic list, three critic slots and four special entries. Each section has
 * its own data field and trace zone. onCreate starts the banner presenter and creates the zones.
 * onCreateView looks up each section, wires one shared click listener and registers sections in a
 * default order. onResume fetches the user's saved section order and rebuilds the container. When
 * an entering animation ends, loadData fires independent requests; each stores its result on the
 * main thread and calls a bind method that fills the section's row or hides it.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.AdjustExploreOrderActivity;
import com.netease.gamecenter.activity.GameCategoryActivity;
import com.netease.gamecenter.activity.GameListActivity;
import com.netease.gamecenter.activity.LikeListActivity;
import com.netease.gamecenter.activity.NewGameListActivity;
import com.netease.gamecenter.activity.SpecialTopicListActivity;
import com.netease.gamecenter.activity.TopicActivity;
import com.netease.gamecenter.activity.TopicListActivity;
import com.netease.gamecenter.activity.VRGameListActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.ExploreSelfDefineLayout;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.BriefGameInfoView;
import com.netease.gamecenter.view.BriefTopicInfoView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.PageTraceZones;
import unnamed.ErrorAction;
import unnamed.GameListResponse;
import unnamed.GameDataManager;
import unnamed.DpUtils;
import unnamed.PromotionContract;
import unnamed.PromotionService;
import unnamed.PromotionPresenterImpl;
import unnamed.PromotionBanner;
import unnamed.TraceManager;
import unnamed.NestedZone;
import unnamed.ImageHelper;
import unnamed.TraceZoneProvider;
import unnamed.ImageLoader;
import unnamed.DeviceInfo;
import unnamed.LogManager;

//游戏发现
public class ExploreFragment extends BaseTopFragment {

    /**
     * Created and started in onCreate and released in onDestroy, while its banner view is released
     * in onDestroyView, so the presenter outlives the view.
     */
    PromotionContract.PromotionPresenter promotionPresenter;
    /**
     * Each game list is replaced wholesale by its response and stays null until the first
     * response; bindGames hides the owning section while the list is null or empty.
     */
    List<Game> latestGames;
    List<Game> hotGames;
    List<Game> betaGames;
    List<Game> guessGames;
    List<Game> payGames;
    /**
     * Filled only by the second stage of the topic chain in loadData, so click handlers test it
     * for null in case the user taps before that request finishes.
     */
    Topic featuredTopic;
    /**
     * Allocated once in onCreate and then cleared and refilled, never reassigned, because
     * onTopicsLoaded calls clear() on it and needs a non-null list.
     */
    List<Topic> topics;
    List<User> hotCommentators;
    private List<Game> reservationGames;
    /**
     * Each zone wraps a child zone created in onCreate under this page's zone. It is handed to
     * item views when binding and set as the pending "from" zone before a list activity is
     * launched.
     */
    private TraceZoneProvider latestZone;
    private TraceZoneProvider betaZone;
    private TraceZoneProvider hotZone;
    private TraceZoneProvider criticZone;
    private TraceZoneProvider subjectZone;
    private TraceZoneProvider topicZone;
    private TraceZoneProvider reservationZone;
    private TraceZoneProvider guessZone;
    private TraceZoneProvider payZone;
    private TraceZoneProvider divisionZone;
    /**
     * Only used by onLoadMore to return the page to the top.
     */
    private NestedScrollView scrollView;
    private PromotionBanner promotionBanner;
    /**
     * Kept so applyExploreLayout can put the title back as the first child after it clears the
     * container.
     */
    private View titleLayout;

    private View paySection;
    private View latestSection;
    private View hotSection;
    private View specialNowView;

    private View topicsSection;
    private View reservationSection;
    private View guessSection;
    private View specialSection;
    private View popularCriticView;
    private LinearLayout hotGamesLayout;
    private LinearLayout reservationLayout;
    private LinearLayout guessLayout;
    private LinearLayout payLayout;
    private LinearLayout betaLayout;
    private View betaSection;
    private SimpleDraweeView topicBanner;
    private UserAvatarView topicAvatarView;

    /**
     * Three fixed slots that bindCriticUsers fills from the first three commentators, matching the
     * count of 3 asked for in loadData.
     */
    private UserItemHolder userSlot1;
    private UserItemHolder userSlot2;
    private UserItemHolder userSlot3;

    private LinearLayout topicGamesLayout;
    private TextView topicNameView;
    private TextView topicBriefView;
    /**
     * Five thumbnails for the featured topic's games; bindFeaturedTopic loops over this array's
     * length, and topicGameMoreView shows when the topic has more games than slots.
     */
    private SimpleDraweeView[] topicGameImages;
    private View topicGameMoreView;

    private View usersView;
    private View hotMoreButton;
    private View latestMoreButton;
    private View payMoreButton;
    private View reservationMoreButton;
    private View topicsMoreButton;
    private View guessMoreButton;

    private View betaMoreButton;

    /**
     * Always re-added as the last child of the container when a custom order is applied.
     */
    private View selfDefineOrderView;


    private ImageView specialImage0;
    private ImageView specialImage1;
    private ImageView specialImage2;
    private ImageView specialImage3;

    private LinearLayout topicsLayout;
    private TextView reservationTitleView;
    /**
     * Last layout returned by the server; a null response leaves the previous value in place, so a
     * failed refresh keeps the old order.
     */
    private ExploreSelfDefineLayout selfDefineLayout;
    private LinearLayout containerLayout;
    private TextView selfDefineButton;
    /**
     * Current section order. It starts as the registration order from onCreateView, is rebuilt by
     * applyExploreLayout, and is passed to AdjustExploreOrderActivity.
     */
    private ArrayList<String> sectionKeys;
    /**
     * A LinkedHashMap so iterating keySet follows insertion order; that order gives the default
     * section order and the order in which keys missing from the server's list are appended.
     */
    private Map<String, View> sectionViews = new LinkedHashMap<String, View>();
    private LinearLayout latestLayout;
    /**
     * Written inside the flatMap step of the topic chain, which runs on the io scheduler, not on
     * the main thread.
     */
    int featuredTopicId = 0;
    /**
     * One listener serves every tappable view and dispatches by comparing the clicked view's
     * identity with the stored fields. Each matching branch sets the pending trace zone before
     * starting the activity, so the next page can tell where the visit came from.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The integer passed as "type" selects which list GameListActivity shows; the same
            // activity serves the hot, latest, beta, pay, reservation and guess rows with
            // different values.
            if (v == hotMoreButton) {
                Intent intent = new Intent(getActivity(), GameListActivity.class);
                intent.putExtra("type", 2);
                TraceManager.getInstance().setPendingFromZone(hotZone.getZone());
                startActivity(intent);
            }
            if (v == latestMoreButton) {
                Intent intent = new Intent(getActivity(), GameListActivity.class);
                intent.putExtra("type", 1);
                TraceManager.getInstance().setPendingFromZone(latestZone.getZone());
                startActivity(intent);
            }
            if (v == betaMoreButton) {
                Intent intent = new Intent(getActivity(), GameListActivity.class);
                intent.putExtra("type", 3);
                TraceManager.getInstance().setPendingFromZone(betaZone.getZone());
                startActivity(intent);
            }
            if (v == payMoreButton) {
                Intent intent = new Intent(getActivity(), GameListActivity.class);
                intent.putExtra("type", 8);
                TraceManager.getInstance().setPendingFromZone(payZone.getZone());
                startActivity(intent);
            }
            if (v == reservationMoreButton) {
                Intent intent = new Intent(getActivity(), GameListActivity.class);
                intent.putExtra("type", 5);
                TraceManager.getInstance().setPendingFromZone(reservationZone.getZone());
                startActivity(intent);
            }
            // The topic list launch needs no extra; it is traced under subjectZone, the zone also
            // used to bind the topic row items.
            if (v == topicsMoreButton) {
                Intent intent = new Intent(getActivity(), TopicListActivity.class);
                TraceManager.getInstance().setPendingFromZone(subjectZone.getZone());
                startActivity(intent);
            }

            // Tapping the critics area as a whole opens the full list, while each user slot has
            // its own listener set in UserItemHolder.bindUser.
            if (v == usersView) {
                Intent intent = new Intent(getActivity(), LikeListActivity.class);
                TraceManager.getInstance().setPendingFromZone(criticZone.getZone());
                startActivity(intent);
            }
            // featuredTopic is null until the topic chain finishes, so an early tap does nothing
            // instead of launching without an id.
            if (v == topicBanner) {
                if (featuredTopic != null) {
                    Intent intent = new Intent(getActivity(), TopicActivity.class);
                    intent.putExtra("id", featuredTopic.id);
                    TraceManager.getInstance().setPendingFromZone(topicZone.getZone());
                    startActivity(intent);
                }
            }
            // Both the topic and its recommending user must be loaded, since the user's id is the
            // only extra the launched screen receives.
            if (v == topicAvatarView) {
                if (featuredTopic != null && featuredTopic.recommendUser != null) {
                    Intent intent = new Intent(getActivity(), OtherUserActivity.class);
                    intent.putExtra("uid", featuredTopic.recommendUser.id);
                    TraceManager.getInstance().setPendingFromZone(topicZone.getZone());
                    startActivity(intent);
                }
            }
            // Launched for a result with request code 1, which onActivityResult checks before
            // rebinding the guess row from the shared list.
            if (v == guessMoreButton) {
                Intent intent = new Intent(getActivity(), GameListActivity.class);
                intent.putExtra("type", 4);
                TraceManager.getInstance().setPendingFromZone(guessZone.getZone());
                startActivityForResult(intent, 1);
            }

            // The first two special entries open NewGameListActivity with different "type" values;
            // the other two open dedicated activities with no extras. All four share divisionZone.
            if (v == specialImage0) {
                Intent intent = new Intent(getActivity(), NewGameListActivity.class);
                intent.putExtra("type", 5);
                TraceManager.getInstance().setPendingFromZone(divisionZone.getZone());
                startActivity(intent);
            }
            if (v == specialImage1) {
                Intent intent = new Intent(getActivity(), NewGameListActivity.class);
                intent.putExtra("type", 6);
                TraceManager.getInstance().setPendingFromZone(divisionZone.getZone());
                startActivity(intent);
            }
            if (v == specialImage2) {
                Intent intent = new Intent(getActivity(), VRGameListActivity.class);
                TraceManager.getInstance().setPendingFromZone(divisionZone.getZone());
                startActivity(intent);
            }
            if (v == specialImage3) {
                Intent intent = new Intent(getActivity(), SpecialTopicListActivity.class);
                TraceManager.getInstance().setPendingFromZone(divisionZone.getZone());
                startActivity(intent);
            }
        }
    };

    @Override
    public String getTraceName() {
        // Name under which this page is recorded by the tracing code; isTrackable turns that
        // tracking on.
        return "game_library";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner is created first because the presenter takes it as its view. The banner's own
        // layout is attached later in onCreateView through bindView.
        promotionBanner = new PromotionBanner(PageTraceZones.createTraceZone("banner_game", getZone()));
        promotionPresenter = new PromotionPresenterImpl(promotionBanner, new PromotionService(), "collection");
        // Started here, before any view exists; the presenter works against the banner object,
        // which gets its view in onCreateView.
        promotionPresenter.start();

        topics = new ArrayList<Topic>();
        // Zones are created in onCreate so they exist before onCreateView wires listeners and
        // before any bind or click reads them.
        latestZone = new NestedZone(PageTraceZones.createTraceZone("region_game_new", getZone()));
        payZone = new NestedZone(PageTraceZones.createTraceZone("region_game_paid", getZone()));
        hotZone = new NestedZone(PageTraceZones.createTraceZone("region_game_hot", getZone()));
        topicZone = new NestedZone(PageTraceZones.createTraceZone("region_subject_new", getZone()));
        subjectZone = new NestedZone(PageTraceZones.createTraceZone("region_game_subject", getZone()));
        betaZone = new NestedZone(PageTraceZones.createTraceZone("region_game_test", getZone()));
        reservationZone = new NestedZone(PageTraceZones.createTraceZone("region_game_reserve", getZone()));
        criticZone = new NestedZone(PageTraceZones.createTraceZone("region_game_critic", getZone()));
        divisionZone = new NestedZone(PageTraceZones.createTraceZone("region_division", getZone()));
        guessZone = new NestedZone(PageTraceZones.createTraceZone("region_game_guess", getZone()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment machinery attaches the returned root itself.
        View view = inflater.inflate(R.layout.fragment_explore, null);
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);

        titleLayout = view.findViewById(R.id.title_layout);

        View promotionView = view.findViewById(R.id.fragment_explore_promotion);
        // Attaches the banner to its slot in this layout; the same view is later registered as the
        // "explore_promotion" section.
        promotionBanner.bindView(promotionView);

        // The category icon has its own listener and starts GameCategoryActivity without setting a
        // pending trace zone.
        View gameCategory = view.findViewById(R.id.game_icon);
        gameCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GameCategoryActivity.class);
                startActivity(intent);
            }

        });

        //最新入库
        latestSection = view.findViewById(R.id.fragment_explore_latest);
        ((TextView) latestSection.findViewById(R.id.title)).setText("最新入库");
        // Each game section reuses one item layout with title, btn_more and scroll_layout
        // children, so lookups are scoped to the section view to avoid matching another section's
        // child.
        latestMoreButton = latestSection.findViewById(R.id.btn_more);
        latestLayout = (LinearLayout) latestSection.findViewById(R.id.scroll_layout);

        //近期最热
        hotSection = view.findViewById(R.id.fragment_explore_hotest);
        ((TextView) hotSection.findViewById(R.id.title)).setText("近期最热");
        hotMoreButton = hotSection.findViewById(R.id.btn_more);
        hotGamesLayout = (LinearLayout) hotSection.findViewById(R.id.scroll_layout);


        specialNowView = view.findViewById(R.id.fragment_explore_special_now);
        topicBanner = (SimpleDraweeView) view.findViewById(R.id.fragment_explore_topic_banner);
        ImageHelper.tintWithMask(topicBanner);
        topicAvatarView = (UserAvatarView) view.findViewById(R.id.avatar_view);
        topicNameView = (TextView) view.findViewById(R.id.topic_name);
        topicBriefView = (TextView) view.findViewById(R.id.topic_description);
        topicGamesLayout = (LinearLayout) view.findViewById(R.id.topic_games);
        // Sized to the five thumbnail ids below; bindFeaturedTopic relies on the array length
        // rather than a separate count.
        topicGameImages = new SimpleDraweeView[5];
        topicGameImages[0] = (SimpleDraweeView) view.findViewById(R.id.topic_game_view1);
        topicGameImages[1] = (SimpleDraweeView) view.findViewById(R.id.topic_game_view2);
        topicGameImages[2] = (SimpleDraweeView) view.findViewById(R.id.topic_game_view3);
        topicGameImages[3] = (SimpleDraweeView) view.findViewById(R.id.topic_game_view4);
        topicGameImages[4] = (SimpleDraweeView) view.findViewById(R.id.topic_game_view5);
        topicGameMoreView = view.findViewById(R.id.topic_game_more);


        topicsSection = view.findViewById(R.id.fragment_explore_topics);
        ((TextView) topicsSection.findViewById(R.id.title)).setText("往期专题");
        topicsMoreButton = topicsSection.findViewById(R.id.btn_more);
        topicsLayout = (LinearLayout) topicsSection.findViewById(R.id.scroll_layout);

        betaSection = view.findViewById(R.id.fragment_explore_test);
        ((TextView) betaSection.findViewById(R.id.title)).setText("内测专区");
        betaMoreButton = betaSection.findViewById(R.id.btn_more);
        betaLayout = (LinearLayout) betaSection.findViewById(R.id.scroll_layout);

        //付费专区
        paySection = view.findViewById(R.id.fragment_explore_paid);
        ((TextView) paySection.findViewById(R.id.title)).setText("付费专区");
        payMoreButton = paySection.findViewById(R.id.btn_more);
        payLayout = (LinearLayout) paySection.findViewById(R.id.scroll_layout);

        //游戏预约
        reservationSection = view.findViewById(R.id.fragment_explore_game_reservation);
        reservationTitleView = (TextView) reservationSection.findViewById(R.id.title);
        reservationMoreButton = reservationSection.findViewById(R.id.btn_more);
        reservationLayout = (LinearLayout) reservationSection.findViewById(R.id.scroll_layout);
        // The reservation title is kept in a field, unlike the other section titles, which are set
        // through a one-off cast.
        reservationTitleView.setText("新游预约");

        //猜你喜欢
        guessSection = view.findViewById(R.id.fragment_explore_individual);
        ((TextView) guessSection.findViewById(R.id.title)).setText("猜你喜欢");
        guessMoreButton = guessSection.findViewById(R.id.btn_more);
        guessLayout = (LinearLayout) guessSection.findViewById(R.id.scroll_layout);

        specialSection = view.findViewById(R.id.fragment_explore_special);
        specialImage0 = (ImageView) specialSection.findViewById(R.id.special_0);
        ImageHelper.tintWithMask(specialImage0);
        specialImage1 = (ImageView) specialSection.findViewById(R.id.special_1);
        ImageHelper.tintWithMask(specialImage1);
        specialImage2 = (ImageView) specialSection.findViewById(R.id.special_2);
        ImageHelper.tintWithMask(specialImage2);
        specialImage3 = (ImageView) specialSection.findViewById(R.id.special_3);
        ImageHelper.tintWithMask(specialImage3);


        popularCriticView = view.findViewById(R.id.fragment_explore_popular_critic);

        usersView = view.findViewById(R.id.fragment_explore_users);
        // Each holder looks up its children inside its own included item, so the three slots can
        // share child ids.
        userSlot1 = new UserItemHolder(view, R.id.user1);
        userSlot2 = new UserItemHolder(view, R.id.user2);
        userSlot3 = new UserItemHolder(view, R.id.user3);

        selfDefineOrderView = view.findViewById(R.id.explore_self_define_order);
        // All section buttons and entries route to the shared clickListener; the category icon and
        // the order button have their own listeners.
        reservationMoreButton.setOnClickListener(clickListener);
        hotMoreButton.setOnClickListener(clickListener);
        latestMoreButton.setOnClickListener(clickListener);
        topicsMoreButton.setOnClickListener(clickListener);
        betaMoreButton.setOnClickListener(clickListener);
        payMoreButton.setOnClickListener(clickListener);

        usersView.setOnClickListener(clickListener);
        specialNowView.setOnClickListener(clickListener);
        topicBanner.setOnClickListener(clickListener);
        topicAvatarView.setOnClickListener(clickListener);
        guessMoreButton.setOnClickListener(clickListener);
        specialImage0.setOnClickListener(clickListener);
        specialImage1.setOnClickListener(clickListener);
        specialImage2.setOnClickListener(clickListener);
        specialImage3.setOnClickListener(clickListener);
        // On a fresh fragment guessGames is still null, so this hides the guess row until data
        // arrives. If the field survived from an earlier load, the new view is filled at once.
        bindGuessGames();

        // Registration order here is the default section order and the fallback order for sections
        // absent from the server's layout.
        sectionViews.put("explore_promotion", promotionBanner.getView());
        sectionViews.put("explore_latest", latestSection);
        sectionViews.put("explore_guess", guessSection);
        sectionViews.put("explore_latesttopic", specialNowView);
        sectionViews.put("explore_topiclist", topicsSection);
        sectionViews.put("explore_beta", betaSection);
        sectionViews.put("explore_gamereservation", reservationSection);
        sectionViews.put("explore_hotest", hotSection);
        sectionViews.put("explore_pay", paySection);
        sectionViews.put("explore_special", specialSection);
        sectionViews.put("explore_user", popularCriticView);
        // Snapshot of the default order, handed to the order editor if no custom layout has been
        // applied yet.
        sectionKeys = new ArrayList<String>(sectionViews.keySet());
        containerLayout = (LinearLayout) view.findViewById(R.id.explore_container);
        selfDefineButton = (TextView) view.findViewById(R.id.explore_self_define_btn);
        // The order editor is started through the activity with no result expected. This fragment
        // reads the section order only through loadExploreLayout, which runs again in onResume
        // after the editor closes.
        selfDefineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdjustExploreOrderActivity.class);
                intent.putStringArrayListExtra("items", sectionKeys);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the saved section order on every resume, so changes made in the order editor
        // show up when the user returns.
        loadExploreLayout();
    }

    private void loadExploreLayout() {
        // The returned observable is checked for null; when it is null no request is made and the
        // current order stays.
        Observable<ExploreSelfDefineLayout> self = ApiService.getInstance().api.getMyExploreLayout();
        if (self != null) {
            self.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ExploreSelfDefineLayout>() {
                        @Override
                        public void call(ExploreSelfDefineLayout result) {
                            onLayoutLoaded(result);
                        }

                        public void onLayoutLoaded(ExploreSelfDefineLayout result) {
                            if (result != null) {
                                // A null result keeps the previously stored layout, and
                                // applyExploreLayout is still called, which redoes the last order
                                // or does nothing if none was ever stored.
                                selfDefineLayout = result;
                            }
                            applyExploreLayout();
                        }
                    }, new ErrorAction(getActivity()));
        }
    }

    private void applyExploreLayout() {
        // Without a server order list the container keeps the inflated layout's order untouched.
        if (selfDefineLayout != null && selfDefineLayout.explore != null) {

            // Every child is detached first so the sections can be re-added in the new order; the
            // title goes back first because removeAllViews also removed it.
            containerLayout.removeAllViews();
            containerLayout.addView(titleLayout);
            sectionKeys = new ArrayList<String>(selfDefineLayout.explore);
            // Appends any registered section the server did not list, in registration order. For
            // example, a server list of ["explore_hotest","explore_pay"] yields hotest, pay, then
            // promotion, latest, guess, latesttopic, topiclist, beta, gamereservation, special,
            // user.
            for (String key : sectionViews.keySet()) {
                if (!sectionKeys.contains(key)) {
                    sectionKeys.add(key);
                }
            }
            for (String key : sectionKeys) {
                View view = sectionViews.get(key);
                // Keys with no registered view are skipped. The parent check stops a view from
                // being added twice when a key repeats, since adding a child that already has a
                // parent throws IllegalStateException.
                if (view != null && view.getParent() == null) {
                    containerLayout.addView(view);
                }
            }
            // The order button always ends the list, after all sections.
            containerLayout.addView(selfDefineOrderView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the guess "more" launch in clickListener. The section is rebound
        // only when the shared list is non-empty; otherwise the current guesses are kept.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            List<Game> nGuesses = GameDataManager.getInstance().gameList;
            if (nGuesses != null && nGuesses.size() > 0) {
                guessGames = nGuesses;
                bindGuessGames();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the banner together with the view hierarchy it is bound to; the presenter is
        // released later in onDestroy.
        if (promotionBanner != null) {
            promotionBanner.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (promotionPresenter != null) {
            promotionPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // Within this file, loadData is called only when an entering animation ends, so data loads
        // only when a non-zero animation resource is given.
        if (nextAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (enter) {
                        // Listeners are notified as soon as the enter animation starts, while the
                        // network loading waits until it ends.
                        observers.notifyListeners();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        LogManager.logInfo("onAnimationEnd ExploreFragment updateData");
                        // Loading after the animation ends keeps view rebinding off the frames of
                        // the transition.
                        loadData();
                    }
                }
            });
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void onLoadMore() {
        // onLoadMore here only scrolls the page smoothly back to the top.
        scrollView.smoothScrollTo(0, 0);
    }


    private void loadData() {

        LogManager.logError("UpdateData ExploreFragment");

        // Each game row asks for 10 items at offset 0 and passes the device manufacturer and model
        // plus the "min" argument.
        ApiService.getInstance().api.getLatestGames(10, 0, DeviceInfo.getManufacturer(), DeviceInfo.getModel(), "min")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameListResponse>() {
                    @Override
                    public void call(GameListResponse result) {
                        onLatestLoaded(result);
                    }

                    public void onLatestLoaded(GameListResponse result) {
                        // The zone's list is cleared before being refilled so it mirrors only the
                        // latest response, then the row is rebuilt from latestGames.
                        latestGames = result.data;
                        latestZone.getZone().clearList();
                        result.fillZoneGames(latestZone.getZone());
                        bindLatestGames();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // Errors are dropped, so on failure the row keeps whatever it showed before,
                    // or stays hidden if it never loaded.
                    public void onError(Throwable throwable) {
                    }

                });

        // the first topic is shown as the featured topic, the rest in the topic list
        ApiService.getInstance().api.getTopicList(6, 0, "normal")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ResponseList<Topic>>() {
                    @Override
                    public void call(ResponseList<Topic> result) {
                        onTopicsLoaded(result);
                    }

                    public void onTopicsLoaded(ResponseList<Topic> result) {
                        // The list is refilled in place and the first entry, which becomes the
                        // featured topic, is dropped. With 6 topics returned, 1 is featured and 5
                        // go into the topic row.
                        topics.clear();
                        topics.addAll(result.data);
                        topics.remove(0);
                        bindTopics();
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<ResponseList<Topic>, Observable<Topic>>() {
                    @Override
                    public Observable<Topic> call(ResponseList<Topic> data) {
                        return onFeaturedIdLoaded(data);
                    }

                    public Observable<Topic> onFeaturedIdLoaded(ResponseList<Topic> topicList) {
                        // The featured id is the first topic of the same response whose remaining
                        // entries fill the topic row.
                        featuredTopicId = topicList.data.get(0).id;
                        return ApiService.getInstance().api.getTopic(featuredTopicId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Topic>() {
                    @Override
                    public void call(Topic topic) {
                        onFeaturedLoaded(topic);
                    }

                    public void onFeaturedLoaded(Topic result) {
                        featuredTopic = result;
                        bindFeaturedTopic();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        // This chain is the only one in loadData that logs its errors; the other
                        // requests ignore theirs.
                        LogManager.logInfo(throwable.getMessage());
                    }

                });

        ApiService.getInstance().api.getHotGames(10, 0, DeviceInfo.getManufacturer(), DeviceInfo.getModel(), "min")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameListResponse>() {
                    @Override
                    public void call(GameListResponse result) {
                        onHotLoaded(result);
                    }

                    public void onHotLoaded(GameListResponse result) {
                        hotGames = result.data;
                        hotZone.getZone().clearList();
                        result.fillZoneGames(hotZone.getZone());
                        bindHotGames();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                    }

                });
        // Asks for 3 commentators, one per user slot; fewer results leave the extra slots
        // invisible.
        ApiService.getInstance().api.getHotCommentators(3, 0)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<User>>() {
                    @Override
                    public void call(ResponseList<User> result) {
                        onCommentatorsLoaded(result);
                    }

                    public void onCommentatorsLoaded(ResponseList<User> result) {
                        hotCommentators = result.data;
                        bindCriticUsers();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                    }

                });

        //请求内测专属
        ApiService.getInstance().api.getBetaGames(10, 0, DeviceInfo.getManufacturer(), DeviceInfo.getModel(), "min")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameListResponse>() {
                    @Override
                    public void call(GameListResponse result) {
                        onBetaLoaded(result);
                    }

                    public void onBetaLoaded(GameListResponse result) {
                        betaGames = result.data;
                        betaZone.getZone().clearList();
                        result.fillZoneGames(betaZone.getZone());
                        bindBetaGames();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                    }

                });


        //付费专区
        ApiService.getInstance().api.getPayGames(10, 0, DeviceInfo.getManufacturer(), DeviceInfo.getModel(), "min")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameListResponse>() {
                    @Override
                    public void call(GameListResponse result) {
                        onPayLoaded(result);
                    }

                    public void onPayLoaded(GameListResponse result) {
                        payGames = result.data;
                        payZone.getZone().clearList();
                        result.fillZoneGames(payZone.getZone());
                        bindPayGames();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                    }

                });

        //游戏预约
        ApiService.getInstance().api.getReservationGames(10, 0, DeviceInfo.getManufacturer(), DeviceInfo.getModel(), "min")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameListResponse>() {
                    @Override
                    public void call(GameListResponse result) {
                        onReservationLoaded(result);
                    }

                    public void onReservationLoaded(GameListResponse result) {
                        reservationGames = result.data;
                        reservationZone.getZone().clearList();
                        result.fillZoneGames(reservationZone.getZone());
                        bindReservationGames();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                    }

                });

        //猜你喜欢
        List<Game> nGuesses = GameDataManager.getInstance().gameList;
        if (nGuesses != null && nGuesses.size() > 0) {
            guessGames = nGuesses;
            bindGuessGames();
        } else {
            // Unlike the other rows, this request takes an extra 0 argument before the device
            // fields.
            ApiService.getInstance().api.getGuessGames(10, 0, 0, DeviceInfo.getManufacturer(), DeviceInfo.getModel(), "min")
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<GameListResponse>() {
                        @Override
                        public void call(GameListResponse result) {
                            onGuessLoaded(result);
                        }

                        public void onGuessLoaded(GameListResponse result) {
                            guessGames = result.data;
                            guessZone.getZone().clearList();
                            result.fillZoneGames(guessZone.getZone());
                            bindGuessGames();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        public void onError(Throwable throwable) {
                        }

                    });
        }


    }

    private void bindLatestGames() {
        // Each thin wrapper passes one section's list, zone, section view and row layout to
        // bindGames.
        bindGames(latestGames, latestZone, latestSection, latestLayout);
    }

    private void bindHotGames() {
        bindGames(hotGames, hotZone, hotSection, hotGamesLayout);
    }

    private void bindTopics() {
        // Cleared first so repeated loads do not stack duplicate topic views.
        topicsLayout.removeAllViews();
        if (topics != null && !topics.isEmpty()) {
            topicsSection.setVisibility(View.VISIBLE);
            for (int i = 0; i < topics.size(); ++i) {
                BriefTopicInfoView topicView = new BriefTopicInfoView(getContext());
                topicView.bind(subjectZone, topics.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Outer items get 16dp edges and inner gaps are 12dp. For 3 topics the margins are
                // left 16, 12, 12, with right 16 on the last; a single topic gets 16 on both
                // sides.
                if (i == 0) {
                    params.leftMargin = DpUtils.dipToPx(16.0F);
                } else {
                    params.leftMargin = DpUtils.dipToPx(12.0F);
                }
                if (i == topics.size() - 1) {
                    params.rightMargin = DpUtils.dipToPx(16.0F);
                }
                topicsLayout.addView(topicView, params);
            }
        } else {
            topicsSection.setVisibility(View.GONE);
        }
    }

    /**
     * 内测专区
     */
    private void bindBetaGames() {
        bindGames(betaGames, betaZone, betaSection, betaLayout);
    }

    /**
     * 付费专区
     */
    private void bindPayGames() {
        bindGames(payGames, payZone, paySection, payLayout);
    }

    private void bindReservationGames() {
        bindGames(reservationGames, reservationZone, reservationSection, reservationLayout);
    }

    private void bindGuessGames() {
        bindGames(guessGames, guessZone, guessSection, guessLayout);
    }

    /**
     * Removes the old items first so rebinding never duplicates them, and hides the whole section
     * on null or empty input. Otherwise it builds one item view per game, tracing under the given
     * zone, with the same 16dp edge and 12dp gap margins as bindTopics.
     */
    private void bindGames(List<Game> games, TraceZoneProvider source, View view, LinearLayout layout) {
        layout.removeAllViews();
        if (games == null || games.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            for (int i = 0; i < games.size(); ++i) {
                // The second constructor argument is passed unchanged for every row item built
                // here.
                BriefGameInfoView briefGameInfoView = new BriefGameInfoView(getContext(), 2);
                briefGameInfoView.bind(source, games.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.leftMargin = DpUtils.dipToPx(16.0F);
                } else {
                    params.leftMargin = DpUtils.dipToPx(12.0F);
                }
                if (i == games.size() - 1) {
                    params.rightMargin = DpUtils.dipToPx(16.0F);
                }
                layout.addView(briefGameInfoView, params);
            }
        }
    }

    private void bindFeaturedTopic() {
        // With no featured topic nothing changes, so views keep any content from an earlier bind.
        if (featuredTopic != null) {
            ImageLoader.loadImage(topicBanner, featuredTopic.getBannerUrl());
            topicNameView.setText(featuredTopic.name);
            topicBriefView.setText(featuredTopic.brief);
            // The avatar is updated only when a recommending user exists; otherwise the previously
            // shown avatar stays.
            if (featuredTopic.recommendUser != null) {
                topicAvatarView.setAvatarIdentity(featuredTopic.recommendUser.avatar, featuredTopic.recommendUser.identityType);
            }
            ArrayList<Game> games = featuredTopic.GetGames();
            if (games == null || games.isEmpty()) {
                topicGamesLayout.setVisibility(View.GONE);
            } else {
                topicGamesLayout.setVisibility(View.VISIBLE);
                // Slots past the game count are hidden. With 3 games, slots 0 to 2 show and slots
                // 3 and 4 are gone; with 7 games, all 5 show and the "more" view appears.
                for (int i = 0; i < topicGameImages.length; ++i) {
                    if (i < games.size()) {
                        topicGameImages[i].setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(topicGameImages[i], games.get(i).mImageIcon);
                    } else {
                        topicGameImages[i].setVisibility(View.GONE);
                    }
                }
                if (games.size() > topicGameImages.length) {
                    topicGameMoreView.setVisibility(View.VISIBLE);
                } else {
                    topicGameMoreView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindCriticUsers() {

        // Slot n gets the user at index n−1 when the list is that long, and null otherwise. With 2
        // commentators, slots 1 and 2 show users and slot 3 is emptied and made invisible.
        if (hotCommentators == null || hotCommentators.size() < 1) {
            userSlot1.bindUser(null);
        } else {
            userSlot1.bindUser(hotCommentators.get(0));
        }

        if (hotCommentators == null || hotCommentators.size() < 2) {
            userSlot2.bindUser(null);
        } else {
            userSlot2.bindUser(hotCommentators.get(1));
        }

        if (hotCommentators == null || hotCommentators.size() < 3) {
            userSlot3.bindUser(null);
        } else {
            userSlot3.bindUser(hotCommentators.get(2));
        }
    }

    /**
     * Wraps one included user item and caches its child views; all lookups are scoped to itemView
     * so the three holders stay independent.
     */
    class UserItemHolder {
        View itemView;
        ImageView likeIconView;
        TextView likeCountView;
        TextView nameView;
        private UserAvatarView avatarView;
        UserIdentityView identityView;

        UserItemHolder(View parent, int resId) {
            itemView = parent.findViewById(resId);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            nameView = (TextView) itemView.findViewById(R.id.item_explore_usr_name);
            likeIconView = (ImageView) itemView.findViewById(R.id.item_explore_usr_like);
            likeCountView = (TextView) itemView.findViewById(R.id.item_explore_usr_like_count);
            identityView = (UserIdentityView) itemView.findViewById(R.id.item_explore_user_identity);
        }

        public void bindUser(final User user) {
            // An empty slot is made INVISIBLE rather than GONE, so it keeps its space and the
            // other slots do not shift. Its listener is cleared so a tap opens nothing.
            if (user == null) {
                nameView.setText(null);
                identityView.setVisibility(View.GONE);
                likeCountView.setText("0");
                itemView.setOnClickListener(null);
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // The listener captures this user, which is why the parameter is final; this
                // launch sets no pending trace zone, unlike the section buttons.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OtherUserActivity.class);
                        intent.putExtra("uid", user.id);
                        startActivity(intent);
                    }
                });
                avatarView.setAvatarIdentity(user.avatar, user.identityType);
                nameView.setText(user.nickname);
                likeCountView.setText(String.valueOf(user.recentLike));
                // The level badge shows only for common users; for any other identity type the
                // badge is hidden and the avatar shows the identity instead.
                if (user.identityType == User.IDENTITY_TYPE_COMMON) {//普通用户展示等级
                    identityView.setVisibility(View.VISIBLE);
                    identityView.setValue(user.level, user.identityType);
                } else {
                    identityView.setVisibility(View.GONE);
                }
            }
        }
    }

}
