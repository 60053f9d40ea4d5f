/*
 * Builds a looping pager of sample game cards from drawable resources, with optional text taken
 * from ExampleGame entries. The images and the games each cycle modulo their own list size. The
 * same modulo slot stores the page's CardView for CardProvider callers. Each page decodes its
 * background resource and picks a palette color for a bottom-up gradient.
 */
package com.netease.gamecenter.usergames.gamecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CardProvider;
import unnamed.ColorPalette;
import unnamed.ExampleGame;
import unnamed.ImageUtils;

public class GameCardExampleAdapter extends BannerPagerAdapter implements CardProvider {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Sized from imageResIds in the constructor. Every modulo in this class divides by that list's
     * size, so an empty resource list throws ArithmeticException.
     */
    private List<CardView> cardViews;
    private List<Integer> imageResIds;
    private float baseElevation;
    private List<ExampleGame> exampleGames;

    public GameCardExampleAdapter(Context context, List<Integer> imageResIds, List<ExampleGame> exampleGames) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        cardViews = new ArrayList<>();
        for (int i = 0; i < imageResIds.size(); i++) {
            cardViews.add(null);
        }
        this.imageResIds = imageResIds;
        this.exampleGames = exampleGames;
    }

    @Override
    public float getElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardView(int position) {
        return cardViews.get(position % imageResIds.size());
    }

    @Override
    public int getCount() {
        // Always 1024, even with one image; each position maps back to an image by modulo.
        return 1024;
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
        ImageView mIvBackground = (ImageView) cardView.findViewById(R.id.iv_game_bkg);
        ImageView mIvBackgradientground = (ImageView) cardView.findViewById(R.id.iv_gradlient_background);
        LinearLayout mLlOthergame = (LinearLayout) cardView.findViewById(R.id.ll_other_game);
        TextView mElementTextView = (TextView) cardView.findViewById(R.id.tv_other_game_name);
        // The user-name view gets the author line and the description view gets the game's
        // description.
        TextView mDesTextView = (TextView) cardView.findViewById(R.id.tv_user_name);
        TextView mTitleTextView = (TextView) cardView.findViewById(R.id.tv_game_des);
        if (baseElevation == 0) {
            baseElevation = cardview.getCardElevation();
        }
        cardview.setMaxCardElevation(baseElevation * 7.0F);
        // For example, position 5 with 2 images stores this CardView in slot 1 and replaces the
        // earlier one.
        cardViews.set(position % imageResIds.size(), cardview);
        applyGradientBackground(position, mIvBackgradientground);
        mIvBackground.setImageResource(imageResIds.get(position % imageResIds.size()));
        ImageUtils.tintWithMask(mIvBackground);
        // A null or empty game list leaves the other-game section at its layout default.
        if (this.exampleGames != null && this.exampleGames.size() != 0) {
            // Games cycle apart from images; with 3 images and 2 games, position 4 shows image 1
            // with game 0.
            ExampleGame exampleGame = this.exampleGames.get(position % exampleGames.size());
            mLlOthergame.setVisibility(View.VISIBLE);
            mElementTextView.setText(exampleGame.getName());
            mDesTextView.setText("by " + exampleGame.getAuthor());
            mTitleTextView.setText(exampleGame.getDescription());
        }
        container.addView(cardView);
        return cardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void applyGradientBackground(final int position, final ImageView gradientImageView) {
        // Decodes the page's full background resource each time a page is built.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageResIds.get(position % imageResIds.size()));
        ColorPalette.Builder builder = ColorPalette.from(bitmap);
        builder.generate(new ColorPalette.Callback() {
            @Override
            public void onGenerated(ColorPalette palette) {
                // Use generated instance
                ColorPalette.Swatch swatch = palette.getVibrantSwatch();
                if (swatch == null) {
                    swatch = palette.getDarkMutedSwatch();
                }
                if (swatch == null) {
                    swatch = palette.getMutedSwatch();
                }
                if (swatch != null) {
                    int[] colors = new int[]{swatch.getRgb(), Color.TRANSPARENT};
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                    gradientImageView.setBackground(gradientDrawable);
                    ImageUtils.tintBackground((View) gradientImageView);
                }
            }
        });
    }
}
