package unnamed;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

/**
 * 富文本白名单
 * 可保留的标签与属性，由 {@link HtmlCleaner} 使用
 */
public class HtmlWhitelist extends Whitelist {

    public static HtmlWhitelist create() {
        return new HtmlWhitelist();
    }

    @Override
    public HtmlWhitelist addTags(String... tags) {
        super.addTags(tags);
        return this;
    }

    @Override
    public HtmlWhitelist addAttributes(String tag, String... attributes) {
        super.addAttributes(tag, attributes);
        return this;
    }

    @Override
    protected boolean isSafeTag(String tag) {
        return super.isSafeTag(tag);
    }

    @Override
    protected boolean isSafeAttribute(String tagName, Element el, Attribute attr) {
        return super.isSafeAttribute(tagName, el, attr);
    }
}
