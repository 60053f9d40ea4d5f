/*
 * Declares one abstract hook through which subclasses apply a typed value to edit info and an
 * editor.
 */
package unnamed;

import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;

/**
 * 富文本框项基类
 */

public abstract class RichEditItemBase extends RichItem {
	public abstract <T> void apply(RichEditInfo info, T value, RichEditor richEditor);
}
