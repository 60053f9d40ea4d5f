/*
 * Reacts to a BannerViewPager's scrolling by resizing and re-shadowing the two cards around the
 * scroll point, in proportion to the scroll offset, using the views, count and base elevation from
 * a CardProvider. The constructor registers the object as the pager's page-change listener.
 * applyScale animates only the current card to 1 or 1 + scaleFactor and records whether
 * onPageScrolled should scale cards. transformPage sets a pivot and a fixed rotation on each page
 * it is given.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;

import com.netease.gamecenter.usergames.gamecard.BannerViewPager;

public class CardPageTransformer implements BannerViewPager.PageTransformer, BannerViewPager.OnPageChangeListener {

    private BannerViewPager viewPager;
    private CardProvider cardProvider;
    private boolean scaleEnabled;
    private boolean alphaEnabled;
    /**
     * Extra scale added on top of 1; at 0, scaling leaves card size unchanged.
     */
    private float scaleFactor = 0.0f;
    private float baseAlpha = 1.0f;
    /**
     * Offset from the previous onPageScrolled call, compared with the new one to tell the scroll
     * direction.
     */
    private float lastPosition;

    public CardPageTransformer(BannerViewPager viewPager, CardProvider cardProvider) {
        this.viewPager = viewPager;
        this.cardProvider = cardProvider;
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 缩放基准值。
     */

    public void setScaleFactor(float scaleFactor, boolean scaleEnabled) {
        // Stored before applyScale so the animation already uses the new factor.
        this.scaleFactor = scaleFactor;
        applyScale(scaleEnabled);
    }

    public void applyScale(boolean enable){
        if (!enable){
            // Only the card at the current item is animated; other cards keep their scale until
            // the next scroll callback sets it.
            CardView view = cardProvider.getCardView(viewPager.getCurrentItem());
            if (view != null) {
                view.animate().scaleY(1);
                view.animate().scaleX(1);
            }
        }else{
            CardView view = cardProvider.getCardView(viewPager.getCurrentItem());
            if (view != null) {
                view.animate().scaleY(scaleFactor+1);
                view.animate().scaleX(scaleFactor+1);
            }
        }
        // Recorded after animating so later scroll callbacks follow the same setting.
        this.scaleEnabled=enable;
    }


    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void transformPage(View page, float position) {
        ViewCompat.setPivotX(page, page.getMeasuredWidth() * 2.0f);
        ViewCompat.setPivotY(page, page.getMeasuredHeight());
        ViewCompat.setRotation(page,2.0f);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixel) {
        /**
         * 卡片阴影
         */
        float baseElevation = cardProvider.getElevation();
        // An offset lower than last time counts as moving left; an equal or higher offset counts
        // as moving right.
        boolean goingLeft = lastPosition > offset;

        int current;
        float scaleRatio;
        /**
         * 方向判断
         */
        if (goingLeft) {
            // Moving left: current is the next page and the weight shrinks as the offset falls,
            // e.g. position 2 and offset 0.25 give current 3 and scaleRatio 0.75.
            current = position + 1;
            scaleRatio = 1 - offset;
        } else {
            // Moving right: position is bumped to the next page, e.g. position 2 and offset 0.25
            // give current 2, position 3 and scaleRatio 0.25.
            current = position;
            position++;
            scaleRatio = offset;
        }

        /**
         * 尾页跳
         */
        if (position > cardProvider.getCount() - 1 || current > cardProvider.getCount() - 1) {
            return;
        }
        /**
         * 缩放，阴影，透明度 设置
         */
        CardView leftView = cardProvider.getCardView(position);
        if (leftView != null) {
            if (scaleEnabled){
                leftView.setScaleX(1 + scaleFactor * scaleRatio);
                leftView.setScaleY(1 + scaleFactor * scaleRatio);
            }
            if (alphaEnabled){
                leftView.setAlpha(baseAlpha + (1 * scaleRatio));
            }
            // Elevation runs from baseElevation at ratio 0 to twice baseElevation at ratio 1 and
            // is set only when positive.
            float z = baseElevation + (1 * scaleRatio * baseElevation);
            if (0 < z){
                leftView.setCardElevation(baseElevation + (1 * scaleRatio * baseElevation));
            }
        }


        // The card at current gets the complementary weight 1 - scaleRatio, so the two cards trade
        // size and shadow as the offset moves.
        CardView rightView = cardProvider.getCardView(current);
        if (rightView != null) {
            if (scaleEnabled) {
                rightView.setScaleX(1 + scaleFactor * (1 - scaleRatio));
                rightView.setScaleY(1 + scaleFactor * (1 - scaleRatio));
            }
            if (alphaEnabled) {
                rightView.setAlpha(baseAlpha + (1 - scaleRatio));
            }
            float z = baseElevation + (1 * (1 - scaleRatio) * baseElevation);
            if (0 < z) {
                rightView.setCardElevation(baseElevation + (1 * (1 - scaleRatio) * baseElevation));
            }
        }
        // Saved last so the next call compares against this offset.
        lastPosition = offset;
    }
}
