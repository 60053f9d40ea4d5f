package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;

/** Asks before a video plays over a mobile network; its button plays on. */
public class WifiTipView extends OverlayHolder {
    public WifiTipView(ViewGroup parent, View.OnClickListener listener, boolean small) {
        super(parent, small ? R.layout.view_video_wifi_small : R.layout.view_video_wifi);
        view.findViewById(R.id.wifi_ok).setOnClickListener(listener);
    }
}
