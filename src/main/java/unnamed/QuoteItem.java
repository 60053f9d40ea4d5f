/*
 * Marks blockquote sections as block-level. The placeholder blockquote is the tag name the
 * builder's block pattern matches, and findIndex reports 1 for any tag text that contains it, so
 * those sections become type-1 segments. It builds no text or detail item itself.
 */
package unnamed;

import com.netease.gamecenter.domain.model.RichViewInfo;
import com.netease.gamecenter.richwidget.item.RichItemContract;

public class QuoteItem extends RichItem implements RichItemContract.RichItemDataProvider {
    @Override
    public boolean isBlock() {
        return true;
    }

    @Override
    public String getPlaceholder() {
        return "blockquote";
    }

    @Override
    public int getLevel(int parseType) {
        switch(parseType) {
            case 8:
                return 1;
            default:
                return super.getLevel(parseType);
        }
    }

    /**
     * For both <blockquote> and </blockquote> this returns 1; any other text defers to RichItem.
     */
    @Override
    public int findIndex(String text) {
        if (text.contains(getPlaceholder())) {
            return 1;
        }
        return super.findIndex(text);
    }

    @Override
    public String buildText(String text, RichViewInfo info) {
        return null;
    }

    @Override
    public RichItemTypes.TypedItem buildDetail(String tag, RichViewInfo info) {
        return null;
    }
}
