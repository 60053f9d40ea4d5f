/*
 * Hands out four placeholder drawables from one shared instance. Each getter loads its image from
 * the application resources on the first call and returns the cached object after that. Every
 * caller therefore gets the same Drawable object for a given image, so any state set on it, such
 * as bounds or alpha, is shared by all holders.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;

public class DefaultDrawables {

    private static DefaultDrawables instance = null;

    /**
     * Created on the first call and kept in the static field, which the code never resets.
     */
    public static DefaultDrawables getInstance() {
        if (null == instance) instance = new DefaultDrawables();
        return instance;
    }

    private Drawable missPicture1;
    public Drawable getMissPicture1() {
        if (null == missPicture1) missPicture1 = AppContext.getInstance().getResources().getDrawable(R.drawable.picture_miss_01);
        return missPicture1;
    }

    private Drawable missPicture2;
    public Drawable getMissPicture2() {
        if (null == missPicture2) missPicture2 = AppContext.getInstance().getResources().getDrawable(R.drawable.picture_miss_02);
        return missPicture2;
    }

    private Drawable bannerLoading;
    public Drawable getBannerLoading() {
        if (null == bannerLoading) bannerLoading = AppContext.getInstance().getResources().getDrawable(R.drawable.banner_loading);
        return bannerLoading;
    }

    private Drawable missIcon;
    public Drawable getMissIcon() {
        if (null == missIcon) missIcon = AppContext.getInstance().getResources().getDrawable(R.drawable.icon_miss);
        return missIcon;
    }
}
