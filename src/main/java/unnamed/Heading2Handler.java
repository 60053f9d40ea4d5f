/*
 * Calls editor.setHeading with "h2" for this action; the edit info and ext are ignored.
 */
package unnamed;

import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;

public class Heading2Handler extends RichEditItemBase {

    @Override
    public <T> void apply(RichEditInfo editInfo, T ext, RichEditor editor) {
        editor.setHeading("h2");
    }
}
