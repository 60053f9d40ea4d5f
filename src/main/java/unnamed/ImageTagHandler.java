/*
 * Converts img elements in the editor's HTML into numbered IMG comment placeholders and back, and
 * tracks each image in editInfo.imageMappings keyed by its URL. onItemChanged resets every
 * mapping's presence, index and upload fields, then marks the srcs still found in the content and
 * numbers them one after another. onItemClicked also drops mappings for images that are gone.
 * onItemRemoved orders editInfo.images by those indexes, swaps every img for a comment and records
 * listImageIndex. onItemAdded turns IMG placeholders back into img tags taken from
 * editInfo.images.
 */
package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Comment;
import android.text.TextUtils;

import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;
import com.netease.gamecenter.richwidget.item.RichItemContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.select.Elements;

public class ImageTagHandler extends RichEditItemBase implements RichItemContract.RichItemListener {

    /**
     * Pixel width at which buildImageHtml switches to full width; it is also the numerator of the
     * percentage used for narrower images.
     */
    private static int maxWidth = 600;

    @Override
    public String getTag() {
        return "IMG";
    }

    /**
     * Level 1 for actions 2, 3, 5 and 6 lists this handler under those codes in buildIndex; other
     * codes defer to the base class.
     */
    @Override
    public int getLevel(int actionType) {
        switch (actionType) {
            case 2:
            case 3:
            case 5:
            case 6:
                return 1;
            default:
                return super.getLevel(actionType);
        }
    }

    @Override
    public void onItemChanged(RichEditInfo editInfo) {
        if (editInfo.imageMappings == null) {
            return;
        }

        // Every mapping is reset before the scan. An image absent from the content ends with
        // isExist false and index -1, and its upload state and byte counts start over.
        for (Map.Entry<String, RichItemContract.ImageEditInfo> item : editInfo.imageMappings.entrySet()) {
            item.getValue().isExist = false;
            item.getValue().index = -1;
            item.getValue().state = RichItemContract.ImageEditInfo.STATE_INIT;
            item.getValue().totalBytesSize = 0;
            item.getValue().bytesUploaded = 0;
        }

        Elements tags = Jsoup.parse("<root>" + editInfo.content + "</root>")
                .select("root").first()
                .select("img");
        // An img whose src is not a mapping key is only logged and gets no index.
        for (Element el : tags) {
            String src = el.attr("src");
            if (editInfo.imageMappings.containsKey(src)) {
                editInfo.imageMappings.get(src).isExist = true;
            } else {
                LogManager.logInfo("can't find " + src);
            }
        }

        // Indexes count only present images, in entrySet iteration order, so present, absent,
        // present gives 0, -1, 1.
        int i = 0;
        for (Map.Entry<String, RichItemContract.ImageEditInfo> item : editInfo.imageMappings.entrySet()) {
            if (item.getValue().isExist) {
                item.getValue().index = i;
                i += 1;
            }
        }
    }

    @Override
    public void onItemClicked(RichEditInfo editInfo) {
        onItemChanged(editInfo);
        if (editInfo.imageMappings == null) {
            return;
        }

        // Keys are collected first and removed after the loop, because removing from the standard
        // Map implementations while iterating their entrySet with for-each throws
        // ConcurrentModificationException.
        List<String> removedCovers = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, RichItemContract.ImageEditInfo> item : editInfo.imageMappings.entrySet()) {
            if (!item.getValue().isExist) {
                removedCovers.add(item.getKey());
            } else {
                item.getValue().index = i;
                i += 1;
            }
        }

        for (String src : removedCovers) {
            editInfo.imageMappings.remove(src);
        }
    }

    @Override
    public void onItemRemoved(RichEditInfo editInfo) {
        if (editInfo == null || editInfo.imageMappings == null) {
            return;
        }

        if (TextUtils.isEmpty(editInfo.content))
            return;

        // images is rebuilt in index order, so the IMGn placeholders written below resolve to
        // images.get(n) in renderTag. The indexes are the ones left by the last onItemChanged.
        editInfo.images.clear();
        for (int i=0; i<editInfo.imageMappings.size(); i++) {
            for (Map.Entry<String, RichItemContract.ImageEditInfo> item : editInfo.imageMappings.entrySet()) {
                if (item.getValue().index == i) {
                    editInfo.images.add(item.getValue().data);
                    break;
                }
            }
        }

        Element doc = Jsoup.parse("<root>" + editInfo.content + "</root>")
                .select("root").first();
        Elements rawHtmlTags = doc.select("img");
        // The first img in document order that has a mapping sets listImageIndex to that image's
        // index.
        boolean isList = true;
        for (Element el : rawHtmlTags) {
            String src = el.attr("src");
            // An img without a mapping is still replaced, using its raw src as the comment text
            // instead of an IMG index; <img src='a'> with a at index 1 becomes <!--IMG1-->.
            String tag = src;
            if (editInfo.imageMappings.containsKey(src)) {
                tag = getTag() + editInfo.imageMappings.get(src).index;
                if (isList) {
                    editInfo.listImageIndex = editInfo.imageMappings.get(src).index;
                    isList = false;
                }
            }

            el.replaceWith(new Comment(tag, "image"));
        }
        editInfo.content = doc.html();
    }

    @Override
    public void onItemAdded(RichEditInfo editInfo) {
        if (TextUtils.isEmpty(editInfo.content))
            return;

        // Uses the same placeholder scan as the other tag handlers, but unlike the game handler it
        // adds no empty paragraph when a placeholder ends the content.
        Pattern pattern = Pattern.compile("<!--\\s*("+ getTag() +")[0-9]+\\s*-->");
        Matcher matcher = pattern.matcher(editInfo.content);

        String rtn = "";
        int preStart = 0;
        while (matcher.find()) {
            int curStart = matcher.start();

            // copy raw text
            String preText = editInfo.content.substring(preStart, curStart);
            rtn += preText;

            String tag = matcher.group();
            String html = renderTag(tag, editInfo);
            rtn += html;

            preStart = curStart + tag.length();
        }

        int maxlen = editInfo.content.length();
        if (preStart < maxlen) {
            rtn += editInfo.content.substring(preStart, maxlen);
        }
        editInfo.content = rtn;
    }

    /**
     * Turns one placeholder into an img tag from images and re-registers the image through
     * addImage. An empty tag comes back unchanged. A tag without IMG, an empty images list, an
     * index out of range or an index too large for int give an empty string.
     */
    String renderTag(String tag, RichEditInfo editInfo) {
        String rtn = "";

        if (TextUtils.isEmpty(tag)) {
            return tag;
        }

        if (!tag.toUpperCase().contains(getTag()))
            return rtn;

        if (CollectionUtils.isEmpty(editInfo.images)) {
            return rtn;
        }

        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(tag);
        if (matcher.find()) {

            try{
                int imageIndex = Integer.parseInt(matcher.group());

                if (imageIndex < editInfo.images.size()) {
                    ImageFile image = editInfo.images.get(imageIndex);
                    addImage(editInfo, image);
                    rtn = buildImageHtml(image);
                }

            } catch (Exception e) {

            }
        }

        return rtn;
    }

    /**
     * Registers the image under its URL with isExist false; the next onItemChanged scan decides
     * whether it is present.
     */
    private RichItemContract.ImageEditInfo addImage(RichEditInfo editInfo, ImageFile data) {
        RichItemContract.ImageEditInfo ii = new RichItemContract.ImageEditInfo();
        ii.isExist = false;
        ii.data = data;
        editInfo.imageMappings.put(data.getUrl(), ii);
        return ii;
    }

    @Override
    public <T> void apply(RichEditInfo editInfo, T ext, RichEditor editor) {
    }

    /**
     * Images wider than maxWidth fill the width, and narrower ones get 100 * maxWidth / screen
     * width percent, shown to two decimals; when getScreenWidth() returns 1080 that is 100 * 600 /
     * 1080 = 55.56%. The URL is HTML-encoded inside single quotes.
     */
    String buildImageHtml(ImageFile data) {
        String width = String.format("%.2f%%", 100.0f * maxWidth / DensityUtil.getScreenWidth());
        return  data.width > maxWidth ? "<img " +
                "style='display:block;padding:3px;margin:auto;width:100%;height:auto;' " +
                " src='" + TextUtils.htmlEncode(data.getUrl()) + "' />" :
                "<img " +
                        "style='display:block;padding:3px;margin:auto;width:" + width + ";height:auto;' " +
                        " src='" + TextUtils.htmlEncode(data.getUrl()) + "'/>";
    }
}
