package unnamed;

import android.view.animation.Interpolator;

/**
 * The tag list's rows come in the same way as the tag groups'.
 */
public class TagListItemAnimator extends TagGroupItemAnimator {

    public TagListItemAnimator(Interpolator interpolator) {
        super(interpolator);
    }
}
