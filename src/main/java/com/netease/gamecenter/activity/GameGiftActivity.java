/*
 * Lets the user pick people to receive a copy of one game, then hands the picks to a send dialog.
 * On create it reads the game id and starting quota from the intent. It then pages through three
 * user lists in turn, adding each user once to the candidate rows. After pages it asks the server
 * which candidates are denied for the game; those rows hide their checkbox. Tapping a row toggles
 * it in selectedUsers, capped at giftQuota, and the selection drives the send and clear buttons
 * and an animated bottom bar. The quota is re-read from the paid-products endpoint at start, after
 * a purchase and after a send completes.
 */
package com.netease.gamecenter.activity;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.FrescoImageLoader;
import unnamed.GiftSendDialog;
import unnamed.ImageUtils;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.NotificationPopup;
import unnamed.PaidGamesResponse;
import unnamed.GameDataManager;
import unnamed.PaymentManager;
import unnamed.UserIdsRequest;

public class GameGiftActivity extends SecondaryBaseActivity {
    private KzTextView sendButton;
    private XRecyclerView recyclerView;
    private KzBlankView emptyView;
    private View bottomBar;
    private SimpleDraweeView icon;
    private KzTextView numberText;
    private KzTextView buyButton;
    private TextView clearButton;
    /**
     * Rows shown by the adapter, in load order; userIds mirrors their ids so a user returned by
     * more than one list is added only once.
     */
    ArrayList<GiftCandidate> candidates = new ArrayList<>();
    Set<Integer> userIds = new HashSet<>();
    /**
     * Selection keyed by user id; its size is checked against giftQuota and its emptiness decides
     * button and bottom bar visibility.
     */
    Map<Integer, User> selectedUsers = new HashMap<>();
    private GiftAdapter adapter;
    /**
     * Last state given to the bottom bar animation, so updateBottomBar animates only when
     * visibility actually changes.
     */
    private boolean bottomBarShown = false;
    /**
     * Which list loadUsers fetches: 1, then 2, then 3, and 0 once all three report finished.
     */
    private int listType = 1;
    private int gameId = 0;
    private int giftQuota = 1;

    /**
     * Paging cursor for the current list; appendUsers resets it to 0 whenever it moves on to the
     * next list.
     */
    private int nextCursor = 0;
    private boolean listFinished = false;

    /**
     * Launches for a result with the "gid" and "number" extras that onCreate reads back as gameId
     * and giftQuota.
     */
    public static void start2(Fragment fragment, int gameId, int number, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), GameGiftActivity.class);
        intent.putExtra("gid", gameId);
        intent.putExtra("number", number);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void bindViews() {
        sendButton = (KzTextView) findViewById(R.id.gift_send);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        emptyView = (KzBlankView) findViewById(R.id.activity_follow_empty);

        bottomBar = findViewById(R.id.bottom_bar);
        icon = (SimpleDraweeView) findViewById(R.id.icon);
        numberText = (KzTextView) findViewById(R.id.number);
        buyButton = (KzTextView) findViewById(R.id.buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful payment the quota is fetched again so the new count shows;
                // errors and cancels change nothing here.
                PaymentManager.getInstance().startPay(gameId, GameGiftActivity.this, new PaymentManager.PayListener() {
                    @Override
                    public void onSuccess() {
                        loadGiftQuota();
                    }

                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    public String getScreenName() {
        return "present_choose_user";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getIntExtra("gid", 0);
        // Falls back to 0 when the extra is absent; the server value from loadGiftQuota overwrites
        // it once that request returns.
        giftQuota = getIntent().getIntExtra("number", 0);
        setContentView(R.layout.activity_game_gift);
        bindViews();
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "游戏赠送", null, null, null, "取消");
        loadGame();
        // The clear button is the app bar text button that initAppBar creates, so it can only be
        // taken after that call.
        clearButton = appBarTextButton;
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing deselects all rows and redraws them, collapses the bottom bar and hides
                // the send button; the clear button hides itself even when nothing was selected.
                if (!selectedUsers.isEmpty()) {
                    selectedUsers.clear();
                    adapter.notifyDataSetChanged();
                    updateBottomBar();
                    updateSendButton();
                }
                clearButton.setVisibility(View.GONE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedUsers.isEmpty()) {
                    // The selection map's values are copied into a list for the dialog;
                    // dialogListener resets the screen once the dialog reports completion.
                    List<User> temp = new ArrayList<>();
                    for (User u : selectedUsers.values()) {
                        temp.add(u);
                    }

                    GiftSendDialog dialog = new GiftSendDialog(GameGiftActivity.this, temp, gameId);
                    dialog.setListener(dialogListener);
                    dialog.show();
                }
            }
        });

        sendButton.setVisibility(View.GONE);
        emptyView.setText("暂无");
        adapter = new GiftAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadUsers();
            }
        });
        recyclerView.setAdapter(adapter);
        updateSendButton();

        // Paging state is reset so loading starts on the first list's first page; the loading
        // view's reload retries whichever list page is current.
        listType = 1;
        nextCursor = 0;
        listFinished = false;
        showLoadingView(new LoadingCallbacks.LoadListener() {
            @Override
            public void onReload() {
                loadUsers();
            }
        });
        loadUsers();
        loadGiftQuota();

    }

    /**
     * Sets the bottom bar icon from the locally held game and writes the quota text with the
     * intent value; it relies on bindViews having found icon and numberText.
     */
    private void loadGame() {
        Game game = GameDataManager.getInstance().getOrCreateGame(gameId);
        if (null != game) {
            FrescoImageLoader.loadImage(icon, game.mImageIcon);
            ImageUtils.tintWithMask(icon);
        }
        updateQuotaText();
    }

    private void updateQuotaText() {
        numberText.setText("可赠送 " + giftQuota + " 份");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The launching intent is returned unchanged as an OK result.
        setResult(Activity.RESULT_OK, getIntent());
        super.onBackPressed();
        updateBottomBar();
    }

    private GiftSendDialog.OnGiftSendListener dialogListener = new GiftSendDialog.OnGiftSendListener() {
        @Override
        public void onComplete() {
            // After a send the selection is emptied, the quota re-fetched and permissions
            // re-checked for every candidate.
            selectedUsers.clear();
            updateSendButton();
            updateBottomBar();
            loadGiftQuota();
            loadPermissions();
        }
    };


    class GiftCandidate {
        private User user;
        private boolean permissionDenied = false;

        private GiftCandidate(User user) {
            this.user = user;
        }
    }

    /**
     * Both buttons follow the selection: shown when anything is picked; when empty the send button
     * is GONE while the clear button is only INVISIBLE, so it keeps its space in the app bar.
     */
    private void updateSendButton() {
        if (selectedUsers.isEmpty()) {
            sendButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }
        sendButton.setText("赠送");
    }

    class GiftAdapter extends RecyclerView.Adapter<GiftUserHolder> {

        @Override
        public void onBindViewHolder(final GiftUserHolder holder, int i) {
            GiftCandidate c = candidates.get(i);
            final User u = candidates.get(i).user;
            // The checked state comes from selectedUsers rather than from the holder, so a
            // recycled row never keeps a previous user's check.
            if (selectedUsers.containsKey(u.id)) {
                holder.check.setSelected(true);
            } else {
                holder.check.setSelected(false);
            }
            // A denied candidate hides its checkbox and shows the permission text; the row's click
            // handler then ignores taps because it acts only while the checkbox is visible.
            if (c.permissionDenied) {
                holder.check.setVisibility(View.INVISIBLE);
                holder.permissionView.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.VISIBLE);
                holder.permissionView.setVisibility(View.GONE);
            }


            holder.nameView.setText(u.nickname);
            holder.identityView.setValue(u.level, u.identityType, u.title);
            holder.followView.bind(u);
            holder.avatarView.setAvatarIdentity(u.avatar, u.identityType);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.check.getVisibility() == View.VISIBLE) {
                        // A tap is accepted when there is room under the quota or when it will
                        // deselect. Example: quota 2 with 2 picked, a selected row is removed on
                        // tap, while an unselected row shows the error popup.
                        if (selectedUsers.size() < giftQuota || holder.check.isSelected()) {
                            // The candidate is read by the holder's current adapter position
                            // rather than the bound index i, which can be stale after the list
                            // changes.
                            User user = candidates.get(holder.getAdapterPosition()).user;
                            boolean selected = !holder.check.isSelected();
                            if (selected) {
                                selectedUsers.put(user.id, user);
                            } else {
                                selectedUsers.remove(user.id);
                            }
                            holder.check.setSelected(selected);
                            updateBottomBar();
                            updateSendButton();
                        } else {
                            NotificationPopup.showError(GameGiftActivity.this, "您只能赠送给 " + giftQuota + " 位朋友");
                        }
                    }
                }
            });
        }

        @Override
        public GiftUserHolder onCreateViewHolder(ViewGroup fpParent, int i) {
            View view = View.inflate(GameGiftActivity.this, R.layout.item_gift, null);
            return new GiftUserHolder(view);
        }

        @Override
        public int getItemCount() {
            return null == candidates ? 0 : candidates.size();
        }
    }

    class GiftUserHolder extends RecyclerView.ViewHolder {
        KzTintableImageView check;
        private UserAvatarView avatarView;
        TextView nameView;
        FollowView followView;
        TextView permissionView;
        UserIdentityView identityView;

        private GiftUserHolder(View itemView) {
            super(itemView);
            check = (KzTintableImageView) itemView.findViewById(R.id.item_check);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            nameView = (TextView) itemView.findViewById(R.id.name);
            followView = (FollowView) itemView.findViewById(R.id.follow_view);
            permissionView = (TextView) itemView.findViewById(R.id.permission);
            identityView = (UserIdentityView) itemView.findViewById(R.id.uiv_identity_gift);
        }
    }

    // Loads friends first, then follows, then fans, each page by page
    private void loadUsers() {
        Observable<ResponseList<User>> observable = null;

        // Each list is requested 20 users at a time from nextCursor; listType 0 matches no case,
        // so after the last list a load call requests nothing.
        switch (listType) {
            case 1:
                observable = ApiService.getInstance().api.getMyFriends(20, nextCursor);
                break;
            case 2:
                observable = ApiService.getInstance().api.getMyFollows(20, nextCursor);
                break;
            case 3:
                observable = ApiService.getInstance().api.getMyFans(20, nextCursor);
                break;
        }
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseList<User>>() {
                        @Override
                        public void call(ResponseList<User> users) {
                            appendUsers(users);
                        }
                    }, new LoadingErrorHandler(loadingView) {
                        // On failure the bottom spinner is ended and the rows redrawn; paging
                        // state is left as it was, so the next load retries the same page.
                        @Override
                        public void onErrorFinished(int errorType) {
                            recyclerView.loadComplete();
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Tags each user with its source list before deduplication: isFriend for list 1, isFollow for
     * list 2, and no flag for list 3.
     */
    private void appendUsers(ResponseList<User> users) {
        if (users != null && users.data != null) {
            for (User user : users.data) {
                switch (listType) {
                    case 1:
                        user.isFriend = true;
                        break;
                    case 2:
                        user.isFollow = true;
                        break;
                }
                // A user already present keeps the first row added, with the flags set when that
                // row was created.
                if (!userIds.contains(user.id)) {
                    candidates.add(new GiftCandidate(user));
                    userIds.add(user.id);
                }
            }
            // The cursor is taken from the page meta before the finished check, and a finished
            // list then overrides it with 0 for the next list.
            boolean finished = users.isFinish();
            if (users.meta != null && users.meta.page != null) {
                nextCursor = users.meta.page.nextCursor;
            }
            // A finished list chains straight into the next list's first page without waiting for
            // a scroll, and permissions are not loaded for that step. For example, a final friends
            // page leads at once to follows page 1, and a non-final page goes to loadPermissions
            // instead.
            if (finished) {
                switch (listType) {
                    case 1:
                        listType = 2;
                        nextCursor = 0;
                        loadUsers();
                        break;
                    case 2:
                        listType = 3;
                        nextCursor = 0;
                        loadUsers();
                        break;
                    case 3:
                    default:
                        // listType 0 turns later loadUsers calls into no-ops, and listFinished
                        // lets finishLoading switch off bottom refresh.
                        listType = 0;
                        listFinished = true;
                        loadPermissions();
                        break;
                }
            } else {
                loadPermissions();
            }
        }
    }


    /**
     * Sends the id of every candidate, not just the newest page, so each call re-checks the whole
     * list; with no candidates it skips the request and goes straight to finishLoading, which
     * shows the empty view.
     */
    private void loadPermissions() {
        if (candidates != null && candidates.size() > 0) {
            List<Integer> userIds = new ArrayList<>();
            for (GiftCandidate c : candidates) {
                if (c.user != null) {
                    userIds.add(c.user.id);
                }
            }

            ApiService.getInstance().api.getUsersGamePermission(UserIdsRequest.create(userIds, gameId))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            // The reply's "ret" map is keyed by the user id as a string; a true
                            // value marks that user denied.
                            Map<String, Boolean> ret = (Map<String, Boolean>) response.getAdditionalProperties("ret");
                            for (GiftCandidate c : candidates) {
                                if (c.user != null) {
                                    int userId = c.user.id;
                                    if (ret != null) {
                                        // Only a true value denies; a missing or false entry
                                        // clears the flag. A newly denied user is also dropped
                                        // from the selection. When "ret" is absent, every flag
                                        // keeps its previous value.
                                        c.permissionDenied = Boolean.TRUE.equals(ret.get(String.valueOf(userId)));
                                        if (c.permissionDenied) {
                                            selectedUsers.remove(userId);
                                        }
                                    }
                                }
                            }
                            finishLoading();
                        }
                    }, new LoadingErrorHandler(loadingView) {
                        @Override
                        public void onErrorFinished(int errorType) {
                            finishLoading();
                        }
                    });
        } else {
            finishLoading();
        }
    }

    /**
     * Ends both the bottom spinner and the full-screen loading view and redraws all rows; bottom
     * refresh is disabled only after all three lists are exhausted.
     */
    private void finishLoading() {
        if (candidates == null || candidates.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        recyclerView.loadComplete();
        if (listFinished) {
            recyclerView.setBottomRefreshable(false);
        }
        adapter.notifyDataSetChanged();
        loadingView.stopLoading();
    }

    private void animateHeight(final View view, final int from, final int to, int duration) {
        // The animator counts from 1 to 100. Each step is turned into a fraction that interpolates
        // the height; for example, going from 0 to 80 px, step 50 gives 0.5 and a height of 40 px.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fract = ((int) animation.getAnimatedValue()) / 100.0f;
                view.getLayoutParams().height = evaluator.evaluate(fract, from, to);
                view.requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the bar grows, a list that was showing its last row is scrolled to the
                // bottom again so that row stays in view.
                if (to != 0) {
                    if (recyclerView.isLastItemVisible()) {
                        recyclerView.scrollToBottom();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(duration).start();
    }

    /**
     * The bar expands to 40 dp or collapses to 0 over 200 ms, only when emptiness of the selection
     * differs from the last animated state.
     */
    private void updateBottomBar() {
        boolean shown = !selectedUsers.isEmpty();
        if (bottomBarShown != shown) {
            bottomBarShown = shown;
            if (shown) {
                animateHeight(bottomBar, 0, DensityUtil.dpToPx(40), 200);
            } else {
                animateHeight(bottomBar, DensityUtil.dpToPx(40), 0, 200);
            }
        }
    }

    /**
     * Takes the count from the paid-products entry whose gid matches this game; with no match the
     * previous quota stays. The quota text is refreshed either way.
     */
    private void loadGiftQuota() {
        ApiService.getInstance().api.getPayProductes()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PaidGamesResponse>() {
                    @Override
                    public void call(PaidGamesResponse paidGamesResponse) {
                        if (paidGamesResponse.paidGames != null) {
                            for (PaidGamesResponse.PaidGame pg : paidGamesResponse.paidGames) {
                                if (pg.gid == gameId) {
                                    // If several entries match the game, the last one in the
                                    // response wins.
                                    giftQuota = pg.num;
                                }
                            }
                        }
                        updateQuotaText();
                    }
                }, new ActivityErrorHandler(this));

    }
}
