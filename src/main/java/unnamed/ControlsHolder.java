/*
 * Inflates a seek-preview box into the given parent and keeps it hidden until show fills in the
 * times and a percentage bar; hide removes it from view again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.gamecenter.R;

/** The box over the video that shows where a sideways drag will seek to. */
public class ControlsHolder {
    private final View view;
    private final TextView currentView;
    private final TextView durationView;
    private final ProgressBar progressBar;

    public ControlsHolder(ViewGroup parent, int layoutId) {
        // Inflating with attachToRoot false gets the parent's layout params without attaching the
        // view, and the explicit addView below then attaches it once.
        view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        currentView = (TextView) view.findViewById(R.id.tv_current);
        durationView = (TextView) view.findViewById(R.id.tv_duration);
        progressBar = (ProgressBar) view.findViewById(R.id.duration_progressbar);
        view.setVisibility(View.GONE);
        parent.addView(view);
    }

    public void show(String seekTime, int seekPosition, String totalTime, int duration) {
        view.setVisibility(View.VISIBLE);
        currentView.setText(seekTime);
        durationView.setText(" / " + totalTime);
        // The product is taken in long so long videos don't overflow int: seeking to 90000 of
        // 360000 ms gives 25. A zero or negative duration shows 0.
        progressBar.setProgress(duration > 0 ? (int) (seekPosition * 100L / duration) : 0);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
