/*
 * Rebuilds a body fragment into a fresh document by walking the parsed tree. Only whitelisted
 * elements and attributes are copied. clean parses the input and copySafeNodes recurses through
 * it. The children of a dropped element are still visited and end up in its nearest kept ancestor.
 */
package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;

/**
 * 富文本清洗
 * 只保留白名单中的标签和属性；白名单外的标签去掉、其中的文字留下；文字和注释（编辑器的 <!--IMG0--> 等标记）原样保留
 */
public class HtmlCleaner {

    private final HtmlWhitelist whitelist;

    public HtmlCleaner(HtmlWhitelist whitelist) {
        this.whitelist = whitelist;
    }

    /**
     * @param bodyHtml    body 片段
     * @param prettyPrint 输出的 html 是否换行缩进
     * @return 只含清洗后内容的文档
     */
    public Document clean(String bodyHtml, boolean prettyPrint) {
        Document clean = Document.createShell("");
        clean.outputSettings().prettyPrint(prettyPrint);
        copySafeNodes(Jsoup.parseBodyFragment(bodyHtml).body(), clean.body());
        return clean;
    }

    private void copySafeNodes(Element source, Element dest) {
        for (Node node : source.childNodes()) {
            if (node instanceof Element) {
                Element element = (Element) node;
                Element target = dest;
                if (whitelist.isSafeTag(element.tagName())) {
                    // The copy takes only the tag name. Attributes are added one by one below,
                    // each checked against the whitelist with its element.
                    target = new Element(Tag.valueOf(element.tagName()), "");
                    for (Attribute attr : element.attributes()) {
                        if (whitelist.isSafeAttribute(element.tagName(), element, attr)) {
                            target.attr(attr.getKey(), attr.getValue());
                        }
                    }
                    dest.appendChild(target);
                }
                // Recursion also runs for dropped tags, so <span><b>x</b></span> with only b
                // allowed yields <b>x</b> directly in the parent.
                copySafeNodes(element, target);
            } else if (node instanceof TextNode) {
                // getWholeText keeps the raw text. Node types other than these three, such as
                // script data, are dropped.
                dest.appendChild(new TextNode(((TextNode) node).getWholeText(), ""));
            } else if (node instanceof Comment) {
                dest.appendChild(new Comment(((Comment) node).getData(), ""));
            }
        }
    }
}
