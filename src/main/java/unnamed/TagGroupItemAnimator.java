/*
 * An item animator that changes only additions. Each added row starts transparent and a quarter of
 * the screen width to the left, then animates into place with the given interpolator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Added rows slide in from the left and fade in, paced by the given interpolator; the other
 * changes animate as in DefaultItemAnimator.
 */
public class TagGroupItemAnimator extends DefaultItemAnimator {
    private Interpolator interpolator;

    public TagGroupItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.setAlpha(0f);
        view.setTranslationX(-view.getResources().getDisplayMetrics().widthPixels / 4f);
        // Must be paired with dispatchAddFinished in onAnimationEnd, so that RecyclerView knows
        // when the add animation is over.
        dispatchAddStarting(holder);
        view.animate().alpha(1f).translationX(0f).setInterpolator(interpolator)
                .setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener because later animations of this view reuse the same
                        // view animator.
                        view.animate().setListener(null);
                        view.setAlpha(1f);
                        view.setTranslationX(0f);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // Returning false means runPendingAnimations is not needed, because this animation has
        // already started.
        return false;
    }
}
