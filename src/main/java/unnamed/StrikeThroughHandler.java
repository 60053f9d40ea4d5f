/*
 * Calls the editor's setStrikeThrough for this action; the edit info and ext arguments go unused.
 */
package unnamed;

import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;

public class StrikeThroughHandler extends RichEditItemBase {

    @Override
    public <T> void apply(RichEditInfo editInfo, T ext, RichEditor editor) {
        editor.setStrikeThrough();
    }
}
