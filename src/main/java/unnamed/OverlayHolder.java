package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A view laid over the video until the user answers it. */
public class OverlayHolder {
    protected final View view;

    public OverlayHolder(ViewGroup parent, int layoutId) {
        view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        view.setVisibility(View.GONE);
        parent.addView(view);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
