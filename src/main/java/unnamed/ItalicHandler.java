/*
 * Calls the editor's setItalic for this action; the edit info and ext arguments are ignored.
 */
package unnamed;

import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;

public class ItalicHandler extends RichEditItemBase {

    @Override
    public <T> void apply(RichEditInfo editInfo, T ext, RichEditor editor) {
        editor.setItalic();
    }
}
