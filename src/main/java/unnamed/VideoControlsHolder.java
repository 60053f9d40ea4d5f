package unnamed;

import android.view.ViewGroup;

import com.netease.gamecenter.R;

public class VideoControlsHolder extends ControlsHolder {
    public VideoControlsHolder(ViewGroup parent) {
        super(parent, R.layout.dialog_video_progress);
    }
}
