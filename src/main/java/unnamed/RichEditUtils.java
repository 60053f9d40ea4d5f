/*
 * Static helpers convert editor HTML between three shapes: live HTML with img tags, stored HTML
 * whose images are replaced by IMG-numbered comment markers, and a parsed list of text and image
 * parts. The imageMappings map of RichEditInfo, keyed by image src, links these shapes.
 * pruneImageMappings drops entries no longer referenced and renumbers the rest.
 * replaceImageUrlsWithPlaceholders then orders images by that index and writes the markers, and
 * buildContentFromImages turns the markers back into img tags and rebuilds the map. Other helpers
 * filter HTML against tag whitelists and insert or remove images in the editor and in the content.
 */
package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Comment;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.UserBase;
import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.RichEditor;
import com.netease.gamecenter.richwidget.item.RichItemContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑关联工具
 * 处理编辑器中的静态方法
 */

public class RichEditUtils {

    /**
     * 分段信息
     */
    public static class ContentPart {
        /**
         * For a text part this is the text HTML, and for an image part it is the generated img
         * tag, so buildContentFromImages can concatenate parts without checking their kind.
         */
        public String html;
        /**
         * Set only on image parts, taken from the images list by the marker's number.
         */
        public ImageFile image;
        /**
         * Position of that image in the images list; it stays -1 for text parts.
         */
        public int imageIndex = -1;
        public int listIndex = -1;
    }

    //图片的最大宽度
    private static int maxImageWidth = 600;

    /**
     * 插入图片左右间隔
     */
    private static int sidePadding = 20;

    /**
     * 去除所有换行
     */
    public static String removeLineBreaks(String html) {
        // Null and empty input both give an empty string, so callers can chain calls without null
        // checks.
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // Only \n is removed; a \r from \r\n endings survives inside the text, and trim strips it
        // only at the ends.
        return html.replace("\n", "").trim();
    }

    /**
     * 基本白名单
     * 只包含 b br strike
     */
    public static HtmlWhitelist newBasicWhitelist() {
        // Lists no attributes for any of its tags.
        return HtmlWhitelist.create()
                .addTags(new String[]{"br"})
                .addTags(new String[]{"b"})
                .addTags(new String[]{"strike"});
    }

    /**
     * 基本段落白名单
     * 只包含基本白名单跟 p
     */
    public static HtmlWhitelist newParagraphWhitelist() {
        // Same as the basic list plus p, so paragraph structure survives cleaning.
        return HtmlWhitelist.create()
                .addTags(new String[]{"br"})
                .addTags(new String[]{"b"})
                .addTags(new String[]{"p"})
                .addTags(new String[]{"strike"});
    }

    /**
     * 完整白名单富文本标签
     */
    public static HtmlWhitelist newFullWhitelist() {
        // Only a gets attributes here, href and title; every other listed tag is given none.
        return HtmlWhitelist.create()
                .addTags(new String[]{"br"})
                .addTags(new String[]{"b"})
                .addTags(new String[]{"hr"})
                .addTags(new String[]{"h1"})
                .addTags(new String[]{"h2"})
                .addTags(new String[]{"i"})
                .addTags(new String[]{"p"})
                .addTags(new String[]{"blockquote"})
                .addTags(new String[]{"strike"})
                .addTags(new String[]{"a"}).addAttributes("a", new String[]{"href", "title"});
    }

    /**
     * 清理多余的标签
     *
     * @param html       原 html
     * @param whitelist  过滤使用的白名单
     * @param trimBreaks 再修整掉头尾的 br 标签
     * @return 清理后的 html
     */
    public static String cleanHtml(String html, HtmlWhitelist whitelist, boolean trimBreaks) {
        // Newlines are stripped before the empty check, so input holding only newlines or spaces
        // returns an empty string at once.
        if (TextUtils.isEmpty(html = removeLineBreaks(html))) {
            return "";
        }

        // 去掉空的 `<p></p>`
        html = removeLineBreaks(html.replaceAll("<(p|P)>\\s*</(p|P)>", ""));
        // 把 `<br></p>` 替换为 `<br>`
        html = removeLineBreaks(html.replaceAll("<br>\\s*</(p|P)>", "<br>"));

        // The regex pre-pass runs on the raw input before the whitelist cleaner, so it only
        // matches bare br tags and p or P tags written without attributes.
        HtmlCleaner cleaner = new HtmlCleaner(whitelist);
        // The cleaner's result is read back as the body's inner HTML, so no html, head or body
        // wrapper reaches the caller.
        html = cleaner.clean(html, false).body().html();

        if (trimBreaks) {
            // Matches a leading run of the literal "<br>", "&nbsp;" or whitespace. For example,
            // "<br>&nbsp; hi<br>" becomes "hi" after both trims. Variants such as "<br/>" are not
            // matched.
            Pattern trimHead = Pattern.compile("^(?:<br>|&nbsp;|\\s)+");
            Pattern trimTail = Pattern.compile("(?:<br>|&nbsp;|\\s)+$");
            // The head is trimmed first, so content made only of breaks, &nbsp; and spaces is
            // already empty before the tail pass.
            html = trimHead.matcher(html).replaceAll("").trim();
            html = trimTail.matcher(html).replaceAll("").trim();
        }

        // A final newline strip keeps the output on one line, whatever the cleaner's serializer
        // emitted.
        html = removeLineBreaks(html);
        return html;
    }

    /**
     * 按索引整理 images，并把 html 中已登记的 img 标记替换为 <!--IMG##--> 注释标记
     */
    public static void replaceImageUrlsWithPlaceholders(RichEditInfo info) {
        // Missing mappings or empty content leave info untouched, including its images list.
        if (info.imageMappings == null || TextUtils.isEmpty(info.content)) {
            return;
        }
        // images is rebuilt from scratch and must be non-null here; its new order follows the
        // mapping indexes, not any earlier order.
        info.images.clear();
        //把内容按顺序整理成数组
        for (int i = 0; i < info.imageMappings.size(); i++) {
            for (Map.Entry<String, RichItemContract.ImageEditInfo> map : info.imageMappings.entrySet()) {
                if (map.getValue().index == i) {
                    info.images.add(map.getValue().data);
                    break;
                }
            }
        }
        // Marks the first registered image in document order; its index becomes listImageIndex.
        boolean first = true;
        // Wrapping the fragment in a root element lets it be parsed and then serialized back as
        // that element's inner HTML only.
        Element root = Jsoup.parse("<root>" + info.content + "</root>").getElementsByTag("root").first();
        for (Element element : root.getElementsByTag("img")) {
            String url = element.attr("src");
            String placeholder;
            // A registered image becomes IMG plus its index, e.g. index 2 gives <!--IMG2-->. An
            // unregistered src becomes the comment text itself, which the IMG/APP marker pattern
            // in parseContentParts does not match, so it stays inside a text part.
            if (info.imageMappings.containsKey(url)) {
                placeholder = "IMG" + info.imageMappings.get(url).index;
                if (first) {
                    info.listImageIndex = info.imageMappings.get(url).index;
                    first = false;
                }
            } else {
                placeholder = url;
            }
            // Each img is swapped for an HTML comment node, so the serialized content holds
            // markers in place of the tags.
            element.replaceWith(new Comment(placeholder, "image"));
        }
        info.content = root.html();
    }

    /**
     * 修剪 imageMappings
     * 只保留当前 html 内容中的图片内容，如果有新增和位置变化重新分配索引
     *
     * @param info
     */
    public static void pruneImageMappings(RichEditInfo info) {
        // Without mappings there is nothing to prune; content is only read here, never changed.
        if (info.imageMappings == null) {
            return;
        }
        int imageCount = 0;
        //标记为图片都已删除
        for (Map.Entry<String, RichItemContract.ImageEditInfo> map : info.imageMappings.entrySet()) {
            map.getValue().isExist = false;
            map.getValue().index = -1;
            map.getValue().state = RichItemContract.ImageEditInfo.STATE_INIT;
            map.getValue().totalBytesSize = 0;
            map.getValue().bytesUploaded = 0;
        }
        // Only img tags are checked; a src that matches no key is logged and otherwise ignored.
        Element root = Jsoup.parse("<root>" + info.content + "</root>").getElementsByTag("root").first();
        for (Element element : root.getElementsByTag("img")) {
            String url = element.attr("src");
            if (info.imageMappings.containsKey(url)) {
                //标记为图片还存在
                info.imageMappings.get(url).isExist = true;
            } else {
                LogManager.logInfo("can't find " + url);
            }
        }
        LogManager.logObject(info.imageMappings);
        // Keys are collected first and removed after the loop, because removing from the map while
        // iterating its entry set would break the iteration.
        ArrayList<String> removeKeys = new ArrayList<>();
        //过滤出图片在的或没的
        for (Map.Entry<String, RichItemContract.ImageEditInfo> record : info.imageMappings.entrySet()) {
            //图片已被用户删除
            if (!record.getValue().isExist) {
                removeKeys.add(record.getKey());
            } else {
                //为了不浪费顺序把图片的序号重新排一下
                record.getValue().index = imageCount;
                imageCount++;
            }
        }
        //从图片集合中删除不进行提交的地址和内容
        for (String url : removeKeys) {
            info.imageMappings.remove(url);
        }
    }


    /**
     * 根据图片列表，把 {@link RichEditInfo#images} 使用的图片填入 {@link RichEditInfo#content} HTML
     *
     * @param info
     */
    public static void buildContentFromImages(RichEditInfo info) {
        // Same guard as the placeholder step: without mappings or content, info is left as it is.
        if (info.imageMappings == null || TextUtils.isEmpty(info.content)) {
            return;
        }

        // 还原内容与图片对应关系
        List<ContentPart> parts = parseContentParts(info.content, info.images, info.atUsers);
        info.content = "";
        // imageMappings 按照 image.getUrl() 重新生成
        info.imageMappings.clear();
        for (ContentPart part : parts) {
            //拼接 HTML 内容
            info.content += part.html;
            if (part.image != null) {
                RichItemContract.ImageEditInfo image = new RichItemContract.ImageEditInfo();
                image.data = part.image;
                //生成图片信息
                info.imageMappings.put(part.image.getUrl(), image);
            }
        }

    }

    /**
     * Splits content into ordered text and image parts at each IMG or APP comment marker, allowing
     * spaces inside the comment. Example: "a<!-- IMG0 -->b" with one image gives a text part "a",
     * an image part for images[0] and a text part "b". Null or empty content gives an empty list.
     */
    public static List<ContentPart> parseContentParts(
            String content, List<ImageFile> images, List<UserBase> atUsers) {
        List<ContentPart> parts = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return parts;
        }
        // 使用正则匹配 <!-- IMG1 --> 及 <!-- APP1 -->
        Pattern imageMarkerPattern = Pattern.compile("<!--\\s*(IMG|APP)[0-9]+\\s*-->");
        Matcher matcher = imageMarkerPattern.matcher(content);
        int start = 0, end;
        // Empty text between adjacent markers is skipped, and a marker that buildImagePart rejects
        // adds no part.
        while (matcher.find()) {
            //生成一段文字部分
            end = matcher.start();
            String html = content.substring(start, end);
            if (!TextUtils.isEmpty(html)) {
                ContentPart part = new ContentPart();
                part.html = html;
                parts.add(part);
            }

            //生成一端图片部分
            html = matcher.group();
            ContentPart part2 = buildImagePart(html, images, atUsers);
            if (part2 != null) {
                parts.add(part2);
            }

            // The next text starts right after the matched marker; end plus the marker length
            // equals matcher.end().
            start = end + html.length();
        }
        //生成最后一段文字部分
        int len = content.length();
        // Text after the last marker, or the whole content when no marker matched, becomes the
        // final part.
        if (start < len) {
            String html = content.substring(start, len);
            ContentPart part = new ContentPart();
            part.html = html;
            parts.add(part);
        }
        LogManager.logObject(parts);
        return parts;
    }

    /**
     * 获取 <!-- IMG## --> 对应的图片信息
     *
     * @param html 传入格式为 <!-- IMG## -->
     * @return ContentPart
     */
    private static ContentPart buildImagePart(
            String html, List<ImageFile> images, List<UserBase> atUsers) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }

        // Any marker whose text contains img in any letter case counts as an image; APP markers
        // fall through to null.
        if (html.toLowerCase().contains("img")) {
            //过滤到用户自定义图片

            //用户没图怎么读
            if (CollectionUtils.isEmpty(images)) {
                return null;
            }

            // This is the percent of screen width that maxImageWidth takes. Example: with a screen
            // width of 1080, 100 * 600 / 1080 = 55.56, formatted as 55.56%. Locale.CHINA keeps the
            // decimal point a dot.
            float widthPercent = 100.0f * maxImageWidth / DensityUtil.getScreenWidth();
            String percentWidthStr = String.format(Locale.CHINA, "%.2f%%", widthPercent);
            // The first digit run in the marker is the image index, so <!--IMG12--> selects
            // images[12].
            Matcher matcher = Pattern.compile("[0-9]+").matcher(html);
            if (matcher.find()) {
                // A digit run too large for an int makes parseInt throw; that and any other
                // exception leave the marker unresolved, and the method returns null.
                try {
                    //得到用户图片的顺序并验证
                    int index = Integer.parseInt(matcher.group());
                    // Indexes at or beyond the list size are rejected; negatives cannot occur
                    // because the digit pattern has no sign.
                    if (index < images.size()) {
                        ContentPart result = new ContentPart();
                        result.image = images.get(index);
                        result.imageIndex = index;
                        //获取原图的比例并生成对应的图片外看
                        if (result.image.width > maxImageWidth) {
                            result.html = "<img style='display:block;padding:3px;margin:auto;width:100%;height:auto;' " +
                                    " src='" +
                                    result.image.getUrl() +
                                    "' />";
                        } else {
                            result.html = "<img style='display:block;padding:3px;margin:auto;width:" + percentWidthStr + ";height:auto;' " +
                                    " src='" +
                                    result.image.getUrl() +
                                    "'/>";
                        }
                        return result;
                    }
                } catch (Exception ex) {
                }
            }

        }
        return null;
    }



    /**
     * 插入本地图片
     *
     * @param info        数据源
     * @param richEditor  富文本编辑器
     * @param url         本地图片路径
     * @param displaySize 图片固定显示尺寸（px）
     */
    public static void insertLocalImage(RichEditInfo info, RichEditor richEditor, String url, int displaySize) {
        // When the path does not exist, no mapping is added and nothing is inserted.
        if (new File(url).exists()) {
            String uri = "file://" + url;
            int orientation = ImageUtils.readExifRotation(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            ImageFile imageFile = new ImageFile();
            imageFile.url = uri;
            // For a 90 or 270 degree rotation the stored width and height are swapped to the
            // displayed orientation; the editor call below still gets the raw decoded size
            // together with the angle.
            switch (orientation) {
                case 90:
                case 270:
                    //这里根据旋转的角度来重新判断图片的宽高
                    imageFile.height = options.outWidth;
                    imageFile.width = options.outHeight;
                    break;
                default:
                    imageFile.width = options.outWidth;
                    imageFile.height = options.outHeight;
                    break;
            }
            RichItemContract.ImageEditInfo image = new RichItemContract.ImageEditInfo();
            image.data = imageFile;
            image.degree = orientation;
            // index -1 and isExist false mark a new entry; pruneImageMappings numbers it once it
            // finds the image in the content.
            image.index = -1;
            image.path = url;
            image.isExist = false;
            // info.imageMappings must be non-null, as it is used without a check; inserting the
            // same path again replaces the earlier entry.
            info.imageMappings.put(uri, image);
            RichEditUtils.insertImageIntoEditor(richEditor, uri, orientation, options.outWidth, options.outHeight, true, displaySize);
        }
    }

    /**
     * 插入图片基本方法
     *
     * @param richEditor         富文本编辑器
     * @param uri                图片地址
     * @param degree             旋转度数
     * @param width              图片宽
     * @param height             图片高
     * @param requiredFixedWidth 是否使用固定尺寸显示
     * @param widthHeight        固定显示尺寸（px）
     */
    public static void insertImageIntoEditor(RichEditor richEditor, String uri, int degree, int width, int height, boolean requiredFixedWidth, int widthHeight) {

        // Quarter-turned images go through the rotated insert with a horizontal offset of
        // (screenWidthDp - 2 * sidePadding) * (width - height) / (2 * width). Example: screen 360,
        // width 400, height 300 gives 320 * 100 / 800 = 40.00px, and a source taller than it is
        // wide gives a negative offset. All other angles use the plain insert.
        switch (degree) {
            case 90:
            case 270:
                //获取居中的偏移值
                String leftRight = String.format(Locale.CHINA, "%.2fpx", ((ScreenUtils.getScreenWidthDp() - sidePadding * 2) * (width - height) / (width * 2.0f)));
                // Fixed mode uses a square of widthHeight pixels whatever the source proportions.
                // Otherwise the height is compared with maxImageWidth, because it becomes the
                // visible width after the quarter turn.
                if (requiredFixedWidth) {
                    richEditor.insertRotatedImage(uri, "image", widthHeight + "px", widthHeight + "px", leftRight, degree, true);
                } else {
                    //获取原图的比例并生成对应的图片外看
                    richEditor.insertRotatedImage(uri, "image",
                            height > maxImageWidth ? "100%" : String.format(Locale.CHINA, "%.2f%%", 100.0f * maxImageWidth / DensityUtil.getScreenWidth()),
                            "auto", leftRight, degree, false);
                }
                break;
            default:
                // Unrotated images get the same choice, comparing the source width with
                // maxImageWidth in the non-fixed case; the final flag mirrors requiredFixedWidth.
                if (requiredFixedWidth) {
                    richEditor.insertImage(uri, "image", widthHeight + "px", widthHeight + "px", true);
                } else {
                    //获取原图的比例并生成对应的图片外看
                    richEditor.insertImage(uri, "image",
                            width > maxImageWidth ? "100%" : String.format(Locale.CHINA, "%.2f%%", 100.0f * maxImageWidth / DensityUtil.getScreenWidth()),
                            "auto", false);
                }
                break;
        }
    }


    /**
     * Drops every img whose src equals imageName exactly and returns the rest on one line, leaving
     * other markup as it is; imageName must be non-null because equals is called on it.
     */
    public static String removeImageFromHtml(String html, String imageName) {
        Element root = Jsoup.parse("<root>" + html + "</root>").getElementsByTag("root").first();
        for (Element element : root.getElementsByTag("img")) {
            //判断图片地址符不符合要求
            if (imageName.equals(element.attr("src"))) {
               element.remove();
            }
        }
        return RichEditUtils.removeLineBreaks(root.html());
    }

    /**
     * 根据图片 url 列表，从 {@link RichEditInfo#imageMappings} 和 {@link RichEditInfo#content} 中移除这些图片
     *
     * @param info 编辑信息
     */
    public static void removeImagesFromContent(RichEditInfo info, Set<String> imageUrls) {
        //从图片映射中删除图片
        for(String url : imageUrls){
            // Mapping entries are removed first, so a url in the set is forgotten even when no img
            // tag uses it any more.
            info.imageMappings.remove(url);
        }

        Element root = Jsoup.parse("<root>" + info.content + "</root>").getElementsByTag("root").first();
        for(Element element : root.getElementsByTag("img")){
            //判断图片地址符不符合要求
            if(imageUrls.contains(element.attr("src"))){
                element.remove();
            }
        }
        info.content = RichEditUtils.removeLineBreaks(root.html());
    }

    /**
     * Registers data under url as a fresh entry, replacing any existing entry and its upload
     * state; index -1 and isExist false leave numbering to pruneImageMappings.
     */
    public static void replaceImageMapping(RichEditInfo info, String url, ImageFile data) {

        RichItemContract.ImageEditInfo image = new  RichItemContract.ImageEditInfo();
        image.data = data;
        image.index = -1;
        image.isExist = false;
        info.imageMappings.put(url, image);
    }
}
