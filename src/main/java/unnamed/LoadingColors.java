/*
 * Holds two icon colors as plain int constants.
 */
package unnamed;

import android.support.v4.content.ContextCompat;

import com.netease.gamecenter.R;

public class LoadingColors {

    public static class Attr {
        /**
         * Resolved once, when Attr is first used, through the app context; AppContext2 must
         * already hold a context by then.
         */
        public static final int ColorIconPrimary = ContextCompat.getColor(AppContext2.getAppContext(), R.color.ColorIconPrimary);
        public static final int ColorIconSecondary = ContextCompat.getColor(AppContext2.getAppContext(), R.color.ColorIconSecondary);
    }
}
