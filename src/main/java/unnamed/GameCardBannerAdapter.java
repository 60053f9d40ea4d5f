/*
 * Single-row section holding a horizontal banner pager of game cards. onCreateViewHolder inflates
 * the row and sizes the pager's height from the screen width. onBindViewHolder attaches the card
 * adapter, a page transformer and the scroll listeners. updateCards swaps a new card list and
 * bitmaps into the card adapter. The view fields are set in onCreateViewHolder, so binding and the
 * scroll callbacks need it to have run first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.usergames.gamecard.BannerViewPager;
import com.netease.gamecenter.usergames.gamecard.GameCardAdapter;

import java.util.List;

public class GameCardBannerAdapter extends StatusAdapter implements BannerViewPager.ScrollStateListener {
    private View leftHideView;
    private BannerViewPager bannerPager;
    private Context context;
    private GameCardAdapter cardAdapter;
    private List<GameCardList.GameCard> cards;

    private CardPageTransformer scrollHelper;

    private float scale;

    public GameCardBannerAdapter(Context context, List<GameCardList.GameCard> cards, boolean isPreview) {
        this.context = context;
        this.cards = cards;
        cardAdapter = new GameCardAdapter(this.context, cards, isPreview);
    }

    public void updateCards(List<GameCardList.GameCard> cards, int cardTypeNum, List<Bitmap> bitmaps) {
        // The list reference is kept so that the next bind's starting page uses the new size.
        this.cards = cards;
        cardAdapter.updateData(cards, cardTypeNum, bitmaps);
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_hor, parent, false);
        bannerPager = (BannerViewPager) view.findViewById(R.id.cardview_other);
        leftHideView = view.findViewById(R.id.view_left_hide);

        // Height is width × 123/200, reduced by the share of the width that 60dp takes.
        // screenWidth / 200F keeps the fraction. For example, 1080 px and 60dp = 180 px give 5.4 ×
        // 123 × (1 − 0.167) ≈ 553.
        int screenWidth = parent.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = bannerPager.getLayoutParams();
        float initScale = (float) ScreenUtils.dipToPx(60) / screenWidth;
        lp.height = (int) (screenWidth / 200F * 123 * (1 - initScale));
        bannerPager.setLayoutParams(lp);

        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        scale = 0.215f;
        // Each bind builds a new transformer with this scale over the same pager and card adapter.
        scrollHelper = new CardPageTransformer(bannerPager, cardAdapter);
        scrollHelper.setScaleFactor(scale, true);

        bannerPager.setAdapter(cardAdapter);
        // For six cards the starting page is 600, a multiple of the card count.
        bannerPager.setCurrentItem(cards.size() * 100);
        bannerPager.setScrollState(this);
        bannerPager.setOnMovingLitener(new BannerViewPager.OnMovingListener() {
            @Override
            public void onMoving(float speed) {
                bannerPager.setFocusable(true);
                // Fast movement, with speed above 50, hides the left cover view; it comes back
                // once the pager goes idle in onScrollStateChanged.
                if (speed > 50) {
                    leftHideView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMovingEnd() {

            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only the idle state restores the left view; dragging and settling leave it as onMoving
        // set it.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            leftHideView.setVisibility(View.VISIBLE);
        }
    }
}
