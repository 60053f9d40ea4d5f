/*
 * Builds the pages of a looping pager of the user's game cards, one page per card. Type 11 shows a
 * game with its name, copy text, background image and a color gradient. Type 12 shows a role with
 * its rating, rank and server type. Any other type shows an add slot when editable, or a no-card
 * notice when not. The context must implement AddCardCallback, and it must be an Activity for the
 * limit popup. The CardView built for each card slot and the base elevation are kept for
 * CardProvider callers. Clicks on an editable page open the card editor.
 */
package com.netease.gamecenter.usergames.gamecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.usergames.EditGameCardActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.AddCardContract;
import unnamed.AddCardRequester;
import unnamed.CardProvider;
import unnamed.ColorPalette;
import unnamed.GameCardList;
import unnamed.ImageUtils;
import unnamed.NotificationPopup;

public class GameCardAdapter extends BannerPagerAdapter implements CardProvider {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Holds one slot per card, sized from the list given to the constructor; each slot keeps the
     * CardView built most recently for that card.
     */
    private List<CardView> cardViews;
    private List<GameCardList.GameCard> gameCards;
    private float baseElevation;
    private boolean editable;
    /**
     * Stays 0 until updateData is called; it decides whether a new card may still be added.
     */
    private int cardCount;
    public static int selectedIndex = -1;
    private AddCardRequester cardHelper;
    /**
     * Bitmaps that supply gradient colors, picked by page position modulo their count.
     */
    private List<Bitmap> bitmaps;

    public GameCardAdapter(Context context, List<GameCardList.GameCard> gameCards, boolean editable) {
        super();
        this.context = context;
        this.editable = editable;
        inflater = LayoutInflater.from(this.context);
        cardViews = new ArrayList<>();
        bitmaps = new ArrayList<>();
        for (int i = 0; i < gameCards.size(); i++) {
            cardViews.add(null);
        }
        this.gameCards = gameCards;
        // The cast fails with ClassCastException unless the context implements AddCardCallback.
        cardHelper = new AddCardRequester((AddCardContract.AddCardCallback) this.context);
    }

    /**
     * Replaces the references only. Pages built later read the new lists, while pages already
     * built keep their views and captured cards.
     */
    public void updateData(List<GameCardList.GameCard> gameCards, int cardCount, List<Bitmap> paletteList) {
        this.bitmaps = paletteList;
        this.gameCards = gameCards;
        this.cardCount = cardCount;
    }

    @Override
    public float getElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardView(int position) {
        // Example: position 5 with 3 cards maps to slot 2. With no cards there is no slot.
        return gameCards.isEmpty() ? null : cardViews.get(position % gameCards.size());
    }

    @Override
    public int getCount() {
        // With two or more cards, 1024 virtual pages cycle through them; with one there is a
        // single page and with none no page, since instantiateItem takes position modulo the list
        // size.
        return gameCards.size() != 0 && gameCards.size() != 1 ? 1024 : gameCards.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View cardView = inflater.inflate(R.layout.item_user_game, null);
        CardView cardview = (CardView) cardView.findViewById(R.id.cardview_game);
        RelativeLayout mRlLayout = (RelativeLayout) cardView.findViewById(R.id.rl_layout);
        SimpleDraweeView mIvBackground = (SimpleDraweeView) cardView.findViewById(R.id.iv_game_bkg);
        ImageView mIvBackgradientground = (ImageView) cardView.findViewById(R.id.iv_gradlient_background);
        LinearLayout mLlAddGame = (LinearLayout) cardView.findViewById(R.id.ll_add_game);
        LinearLayout mLlOthergame = (LinearLayout) cardView.findViewById(R.id.ll_other_game);
        TextView mElementTextView = (TextView) cardView.findViewById(R.id.tv_other_game_name);
        TextView mDesTextView = (TextView) cardView.findViewById(R.id.tv_game_des);
        RelativeLayout mRlWildernessGame = (RelativeLayout) cardView.findViewById(R.id.rl_wilderness_game);
        TextView mWildernessUserNameTextView = (TextView) cardView.findViewById(R.id.tv_wilderness_user_name);
        ImageView mWildernessDevicePicImageView = (ImageView) cardView.findViewById(R.id.iv_wilderness_game_device);
        TextView mWildernessDeviceTextView = (TextView) cardView.findViewById(R.id.tv_wilderness_game_device);

        TextView ratingTextView = (TextView) cardView.findViewById(R.id.tv_rating);
        TextView rankTextView = (TextView) cardView.findViewById(R.id.tv_rank);
        TextView rankWTextView = (TextView) cardView.findViewById(R.id.tv_rank_w);
        TextView meiyoushezhiView = (TextView) cardView.findViewById(R.id.tv_others_no_card);

        // The first card inflated sets the base elevation, and every later page reuses it. The
        // maximum elevation reserves shadow room for seven times that base.
        if (baseElevation == 0) {
            baseElevation = cardview.getCardElevation();
        }
        cardview.setMaxCardElevation(baseElevation * 7.0F);
        // For example, position 7 with 3 cards uses slot 1 and replaces the CardView stored there
        // earlier.
        cardViews.set(position % gameCards.size(), cardview);
        final GameCardList.GameCard gameCard = gameCards.get(position % gameCards.size());
        if (gameCard.type == 11) {
            mLlAddGame.setVisibility(View.GONE);
            mRlWildernessGame.setVisibility(View.GONE);
            meiyoushezhiView.setVisibility(View.GONE);
            mLlOthergame.setVisibility(View.VISIBLE);
            mElementTextView.setText(gameCard.data.gameName);
            mDesTextView.setText(gameCard.data.copywriter);
            ImageUtils.loadImageOrMissing(mIvBackground, gameCard.data.background);
            // The gradient bitmap is chosen by position modulo the bitmap count, which is separate
            // from the card list, so the two lists can differ in length.
            applyGradientBackground(position, mIvBackgradientground);
        } else if (gameCard.type == 12) {
            mLlAddGame.setVisibility(View.GONE);
            mLlOthergame.setVisibility(View.GONE);
            meiyoushezhiView.setVisibility(View.GONE);
            mRlWildernessGame.setVisibility(View.VISIBLE);
            mWildernessUserNameTextView.setText(gameCard.data.roleName);
            ratingTextView.setText(String.valueOf(gameCard.data.avgRating));
            ratingTextView.getPaint().setFakeBoldText(true);
            // Ranks from 100000 upward are shown in units of ten thousand, to one decimal, with
            // the unit label made visible. For example, 123456 becomes 12.3456 and then 12.3.
            if (gameCard.data.rank >= 100000) {
                float rank = roundTo(gameCard.data.rank / 10000f, 1);
                rankWTextView.setVisibility(View.VISIBLE);
                rankTextView.setText(String.valueOf(rank));
            } else {
                rankWTextView.setVisibility(View.GONE);
                rankTextView.setText(String.valueOf(gameCard.data.rank));
            }
            rankTextView.getPaint().setFakeBoldText(true);
            mIvBackground.setImageResource(R.drawable.bg_card1);
            // stype 1 shows the phone server, 2 the PC server, and any other value the phone
            // server.
            switch (gameCard.data.stype) {
                case 1: // 手机服
                    mWildernessDevicePicImageView.setImageResource(R.drawable.icon_30_phone);
                    mWildernessDeviceTextView.setText("手机服");
                    break;
                case 2: // PC服
                    mWildernessDevicePicImageView.setImageResource(R.drawable.icon_30_pc);
                    mWildernessDeviceTextView.setText("PC服");
                    break;
                default:
                    mWildernessDevicePicImageView.setImageResource(R.drawable.icon_30_phone);
                    mWildernessDeviceTextView.setText("手机服");
                    break;
            }
        } else {
            mLlOthergame.setVisibility(View.GONE);
            mRlWildernessGame.setVisibility(View.GONE);
            if (editable) {
                mLlAddGame.setVisibility(View.VISIBLE);
                meiyoushezhiView.setVisibility(View.GONE);
            } else {
                mLlAddGame.setVisibility(View.GONE);
                meiyoushezhiView.setVisibility(View.VISIBLE);
            }
        }
        // Applied in every branch, including add slots that show no image.
        ImageUtils.tintWithMask(mIvBackground);
        mRlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    // The type check and ids use the card captured when this page was built, which
                    // is the card the page shows even if updateData has replaced the list since.
                    if (gameCard.type == 11) {
                        Intent cardIntent = new Intent(context, EditGameCardActivity.class);
                        cardIntent.putExtra("gameId", gameCard.data.gameId);
                        context.startActivity(cardIntent);
                    } else if (gameCard.type == 12) {
                        Intent cardIntent = new Intent(context, EditGameCardActivity.class);
                        cardIntent.putExtra("roleId", gameCard.data.roleId);
                        cardIntent.putExtra("sId", gameCard.data.sid);
                        context.startActivity(cardIntent);
                    } else {
                        // Fewer than 3 cards opens the editor with no ids, which adds a new card.
                        // At 3 or more an error popup appears, which needs the context to be an
                        // Activity.
                        if (cardCount < 3) {
                            Intent addCardIntent = new Intent(context, EditGameCardActivity.class);
                            context.startActivity(addCardIntent);
                        } else {
                            NotificationPopup.showError((Activity) context, "最多允许添加3张游戏卡片哦~");
                        }
                    }
                }
            }
        });
        // The page view is also the key returned to the pager, which is why isViewFromObject
        // compares the two by identity.
        container.addView(cardView);
        return cardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Rounds half up to n decimal places, starting from the float's exact binary value.
     */
    private float roundTo(float src, int n) {
        BigDecimal bigDecimal = new BigDecimal(src);
        return bigDecimal.setScale(n, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * With no bitmaps, or a null bitmap at this position, the gradient view keeps its layout
     * background.
     */
    private void applyGradientBackground(final int position, final ImageView gradientImageView) {
        if (bitmaps.size() == 0) return;
        Bitmap bitmap = bitmaps.get(position % bitmaps.size());
        if (null == bitmap) return;
        ColorPalette.Builder builder = ColorPalette.from(bitmap);
        // The palette is capped at one color, so its first swatch is normally the dominant color.
        builder.setMaxColors(1);
        builder.generate(new ColorPalette.Callback() {
            @Override
            public void onGenerated(ColorPalette palette) {
                // Use generated instance
                ColorPalette.Swatch swatch = null;
                // Tries the first swatch, then vibrant, muted and dark muted, and uses the first
                // one that is non-null.
                if (palette.getSwatches().size() != 0) {
                    swatch = palette.getSwatches().get(0);
                }
                if (swatch == null) {
                    swatch = palette.getVibrantSwatch();
                }
                if (swatch == null) {
                    swatch = palette.getMutedSwatch();
                }
                if (swatch == null) {
                    swatch = palette.getDarkMutedSwatch();
                }
                if (swatch != null) {
                    // The gradient runs from the swatch color at the bottom to transparent at the
                    // top.
                    int[] colors = new int[]{swatch.getRgb(), Color.TRANSPARENT};
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                    gradientImageView.setBackground(gradientDrawable);
                    ImageUtils.tintBackground((View) gradientImageView);
                }
            }
        });
    }
}
