/*
 * A ControlsHolder that passes the small video progress dialog layout and the parent to its
 * superclass.
 */
package unnamed;

import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class SmallScreenControlsHolder extends ControlsHolder {
    public SmallScreenControlsHolder(ViewGroup parent) {
        super(parent, R.layout.dialog_video_progress_small);
    }
}
