package unnamed;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;

/** Lays a section out as a plain list; spacing is the gap between its rows. */
public class DefaultLayoutRegistry extends LinearLayoutHelper {

    public void setSpacing(int spacing) {
        setDividerHeight(spacing);
    }

    public void setBackgroundColor(int color) {
        setBgColor(color);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        setMargin(left, top, right, bottom);
    }
}
