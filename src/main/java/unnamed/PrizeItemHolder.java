/*
 * Binds a PrizeItem to a list row with an icon, title, info text, badge and arrow, and forwards
 * row clicks to a listener. When there is no badge and the info text equals "签到领Yo币", the static
 * icon is hidden. A looping Lottie animation plays in its place, and the info gets a padded,
 * highlighted style. With any other text, the holder restores the info color and background
 * captured at construction. A row rebound with different data therefore loses the highlight.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.view.RedDotTextView;
import com.netease.ypw.android.business.anim.LottieAnimator;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 入口里带动画的 holder
 */
public class PrizeItemHolder extends BaseViewHolder2<PrizeItemHolder.PrizeItem>{
    private ItemClickListener2<PrizeItem> listener;
    private ImageView iconView;
    private TextView titleView;
    private TextView infoView;
    private ImageView arrowView;
    private RedDotTextView badgeView;
    /**
     * Captured before any bind, so the plain branch of bindInfo can restore the layout's original
     * info color and background.
     */
    private ColorStateList defaultInfoColors;
    private Drawable defaultInfoBackground;

    public PrizeItemHolder(final View itemView, ItemClickListener2<PrizeItem> listener) {
        super(itemView);
        this.listener = listener;
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        animator = (LottieAnimator) itemView.findViewById(com.netease.gamecenter.R.id.animator_qiandao);
        titleView = (TextView) itemView.findViewById(R.id.title);
        infoView = (TextView) itemView.findViewById(R.id.info);
        defaultInfoColors = infoView.getTextColors();
        defaultInfoBackground = infoView.getBackground();
        arrowView = (ImageView) itemView.findViewById(com.netease.gamecenter.R.id.arrow);
        badgeView = (RedDotTextView) itemView.findViewById(com.netease.gamecenter.R.id.badge);

        // throttleFirst passes on the first click and drops any further ones for 500 ms. The
        // listener receives the row view and a null item, and the field is read at click time.
        RxView.clicks(itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (PrizeItemHolder.this.listener != null) {
                    PrizeItemHolder.this.listener.onItemClick(itemView, null);
                }
            }
        });
    }

    private LottieAnimator animator;

    private void bindInfo(PrizeItem item) {
        badgeView.setNumber(item.badgeCount);
        // A positive badge hides the info view and leaves the icon and animator exactly as the
        // previous bind set them.
        if (item.badgeCount > 0) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            // The null check comes first. The added spaces widen the text over the bg_prize_text
            // background.
            if (item.info != null && item.info.equals("签到领Yo币")) {
                infoView.setText("   " + item.info + "   ");
                infoView.setTextColor(infoView.getResources().getColor(com.netease.gamecenter.R.color.ColorTextSuperStrong));
                infoView.setBackgroundResource(com.netease.gamecenter.R.drawable.bg_prize_text);
                // INVISIBLE keeps the icon's space in the layout while the animator is shown.
                iconView.setVisibility(View.INVISIBLE);
                animator.setVisibility(View.VISIBLE);
                animator.playAnimation();
                animator.loop(true);
            } else {
                // Undoes every change made by the branch above, including stopping the animation,
                // so a row shown once with the label returns to its plain look.
                iconView.setVisibility(View.VISIBLE);
                animator.setVisibility(View.GONE);
                animator.cancelAnimation();
                infoView.setTextColor(defaultInfoColors);
                infoView.setBackgroundDrawable(defaultInfoBackground);
                infoView.setText(item.info);
            }
        }
    }

    @Override
    public void bind(PrizeItem item, Object... args) {
        titleView.setText(item.title);
        iconView.setImageResource(item.iconRes);
        bindInfo(item);
        // visible controls only the arrow and defaults to true in PrizeItem.
        arrowView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Row data. Note the constructor order: title, icon, info, badge count.
     */
    public static class PrizeItem {
        public String title;
        public int iconRes;
        public boolean visible = true;
        public String info;
        public int badgeCount;

        public PrizeItem(String title, int iconRes, String info, int badgeCount) {
            this.title = title;
            this.iconRes = iconRes;
            this.badgeCount = badgeCount;
            this.info = info;
        }
    }
}
