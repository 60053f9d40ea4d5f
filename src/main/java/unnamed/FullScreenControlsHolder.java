/*
 * ControlsHolder that inflates the dialog video-progress layout into parent.
 */
package unnamed;

import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class FullScreenControlsHolder extends ControlsHolder {
    public FullScreenControlsHolder(ViewGroup parent) {
        super(parent, R.layout.dialog_video_progress);
    }
}
