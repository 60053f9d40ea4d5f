/*
 * Re-exports the app's generated R.styleable attribute arrays under the same names, grouped in two
 * nested holders, so code can reach them through this class. Each field holds the same array
 * object as the resource class, not a copy.
 */
package unnamed;

import com.netease.gamecenter.R;

/** Attribute arrays the custom views read with obtainStyledAttributes, indexed in declaration order. */
public class VideoStyleables {

    /**
     * Fifteen views' arrays. An index into one of them is that attribute's slot in the TypedArray
     * that obtainStyledAttributes returns.
     */
    public static class Styleable {
        /**
         * Shares the array object with R.styleable, so writing into an element here would change
         * it there too.
         */
        public static final int[] KzEmoji = R.styleable.KzEmoji;
        public static final int[] KzAnimView = R.styleable.KzAnimView;
        public static final int[] StarRatingBar = R.styleable.StarRatingBar;
        public static final int[] KzTextView = R.styleable.KzTextView;
        public static final int[] KzBlankView = R.styleable.KzBlankView;
        public static final int[] RatingBarGraph = R.styleable.RatingBarGraph;
        public static final int[] ExpandableLayout = R.styleable.ExpandableLayout;
        public static final int[] AnimationTextView = R.styleable.AnimationTextView;
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        public static final int[] AutoNewLineLinearLayout = R.styleable.AutoNewLineLinearLayout;
        public static final int[] KzFlowLayout = R.styleable.KzFlowLayout;
        public static final int[] HeaderLinerLayout = R.styleable.HeaderLinerLayout;
        public static final int[] KzTintableImageView = R.styleable.KzTintableImageView;
        public static final int[] RCRelativeLayout = R.styleable.RCRelativeLayout;
        public static final int[] KzVideoPreview = R.styleable.KzVideoPreview;
    }

    /**
     * The two user views' arrays, kept apart from Styleable but filled in the same way.
     */
    public static class Attrs {
        public static final int[] UserAvatarView = R.styleable.UserAvatarView;
        public static final int[] UserIdentityView = R.styleable.UserIdentityView;
    }
}
