/*
 * Calls the editor's setHr for this action; the edit info and ext arguments are ignored.
 */
package unnamed;

import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;

public class HrHandler extends RichEditItemBase {

    @Override
    public <T> void apply(RichEditInfo editInfo, T ext, RichEditor editor) {
        editor.setHr();
    }
}
