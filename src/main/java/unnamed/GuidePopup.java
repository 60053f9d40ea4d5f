/*
 * Builds a full-width popup holding a vertical box with a hidden guide text and a checkbox tied to
 * the auto-download setting. create builds it, and showGuide can reveal the guide text at any
 * time.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** The magic box's settings popup: the auto-download switch, with a first-visit guide above it. */
public class GuidePopup extends PopupWindow {
    private final TextView guide;

    private GuidePopup(Activity activity) {
        // The final true makes the popup focusable, so it takes touches and the back key.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout box = (LinearLayout) getContentView();
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        // These padding values are raw pixels, not dp.
        box.setPadding(48, 32, 48, 32);
        // A non-null background lets outside touches and back dismiss the popup on older platform
        // versions.
        setBackgroundDrawable(new ColorDrawable());
        guide = new TextView(activity);
        guide.setText("魔盒每次为你推荐一款游戏，下载完成即可开玩；不喜欢就换下一款");
        guide.setTextColor(0xFF333333);
        guide.setVisibility(View.GONE);
        box.addView(guide);
        CheckBox auto = new CheckBox(activity);
        auto.setText("自动下载推荐的游戏");
        // The setting is read once at creation, so changes made elsewhere while the popup exists
        // are not shown.
        auto.setChecked(DownloadSettings.isAutoDownloadEnabled());
        auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Every toggle writes the setting at once, with no confirm step.
                DownloadSettings.setAutoDownloadEnabled(checked);
            }
        });
        box.addView(auto);
    }

    public static GuidePopup create(Activity activity) {
        return new GuidePopup(activity);
    }

    public void showGuide() {
        guide.setVisibility(View.VISIBLE);
    }
}
