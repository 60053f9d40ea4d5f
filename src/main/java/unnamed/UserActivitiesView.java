package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a user's activities in the bound container, one line of text each.
 */
public class UserActivitiesView extends ViewDelegate {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onViewBound(View view) {
    }

    @Override
    public void release() {
    }

    public void showActivities(List<UserActivity> activities) {
        ViewGroup container = (ViewGroup) getView();
        container.removeAllViews();
        for (UserActivity activity : activities) {
            TextView line = new TextView(container.getContext());
            line.setText(activity.actionText);
            container.addView(line);
        }
    }
}
