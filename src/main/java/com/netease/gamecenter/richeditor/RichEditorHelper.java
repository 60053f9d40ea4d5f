/*
 * Converts rich-editor content between HTML with img tags and a stored form where each image is
 * marked by a comment such as <!--IMG0--> that indexes into info.images. insertLocalImage adds a
 * local picture to the editor and to imageMappings, keyed by URL, with index -1. reindexImages
 * numbers the mappings still found in the content and drops the rest. syncImageTags then rebuilds
 * info.images in index order and appends the markers. restoreImageMappings goes the other way: it
 * uses splitContentByImages to turn markers back into img tags and rebuilds the mappings from
 * info.images.
 */
package com.netease.gamecenter.richeditor;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.RichEditInfo;
import com.netease.gamecenter.richwidget.item.RichItemContract.ImageEditInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Element;

import unnamed.CollectionUtils;
import unnamed.Logger2;

public class RichEditorHelper {
    /**
     * One piece of split content: plain text, or an image marker turned into an img tag held in
     * text, with image and imageIndex set.
     */
    public static class ContentSegment {
        public String text;
        public ImageFile image;
        public int imageIndex = -1;
        public int offset = -1;
    }

    /**
     * Null or empty input gives ""; otherwise newlines are removed before trimming, so "a\nb\n"
     * becomes "ab".
     */
    public static String stripNewlines(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            return content.replace("\n", "").trim();
        }
    }

    /**
     * Relies on indexes already assigned, as reindexImages does; returns untouched when there are
     * no mappings or no content.
     */
    public static void syncImageTags(RichEditInfo info) {
        if (info.imageMappings == null) {
            return;
        }

        if (TextUtils.isEmpty(info.content)) {
            return;
        }

        // Position i receives the mapping whose index is i; with three mappings indexed 1, 0 and
        // -1 the list gets the index-0 and index-1 images, and the -1 entry is skipped.
        info.images.clear();
        for (int i = 0; i < info.imageMappings.size(); i++) {
            for (Map.Entry<String, ImageEditInfo> entry : info.imageMappings.entrySet()) {
                if (entry.getValue().index == i) {
                    info.images.add(entry.getValue().data);
                    break;
                }
            }
        }

        // Wrapping in a root tag lets a fragment be parsed and later written back as the root's
        // inner HTML only.
        Element element = Jsoup.parse("<root>" + info.content + "</root>").getElementsByTag("root").first();
        for (Element image : element.getElementsByTag("img")) {
            String src = image.attr("src");
            if (info.imageMappings.containsKey(src)) {
                // Known sources get an IMG marker with their index; an unknown source is written
                // into the comment as it is.
                src = "IMG" + info.imageMappings.get(src).index;
            }
            image.appendChild(new Comment(src, "image"));
        }
        info.content = stripNewlines(element.html());
    }

    /**
     * Marks which mappings the content still uses, numbers them from 0 and removes the rest; state
     * and upload progress are reset for every entry.
     */
    public static void reindexImages(RichEditInfo info) {
        if (info.imageMappings == null) {
            return;
        }

        if (CollectionUtils.isEmpty(info.content)) {
            return;
        }

        for (Map.Entry<String, ImageEditInfo> entry : info.imageMappings.entrySet()) {
            entry.getValue().isExist = false;
            entry.getValue().index = -1;
            entry.getValue().state = ImageEditInfo.STATE_INIT;
            entry.getValue().totalBytesSize = 0;
            entry.getValue().bytesUploaded = 0;
        }

        Element element = Jsoup.parse("<root>" + info.content + "</root>").getElementsByTag("root").first();
        for (Element image : element.getElementsByTag("img")) {
            String src = image.attr("src");
            if (info.imageMappings.containsKey(src)) {
                info.imageMappings.get(src).isExist = true;
            } else {
                Logger2.warn("can't find " + src);
            }
        }

        // Indexes follow the map's iteration order, not the order of images in the content.
        int imageIndex = 0;
        // Keys are collected and removed after the loop, since removing from the map while
        // iterating its entry set would fail.
        ArrayList<String> removeUrls = new ArrayList<String>();
        for (Map.Entry<String, ImageEditInfo> entry : info.imageMappings.entrySet()) {
            if (entry.getValue().isExist) {
                entry.getValue().index = imageIndex;
                imageIndex++;
            } else {
                removeUrls.add(entry.getKey());
            }
        }

        for (String url : removeUrls) {
            info.imageMappings.remove(url);
        }
    }

    public static void restoreImageMappings(RichEditInfo info) {
        if (info.imageMappings == null) {
            return;
        }

        if (CollectionUtils.isEmpty(info.content)) {
            return;
        }

        // Content is rebuilt from segment texts, so markers that resolve to no image disappear.
        List<ContentSegment> segments = splitContentByImages(info.content, info.images);
        info.content = "";
        info.imageMappings.clear();
        for (ContentSegment seg : segments) {
            info.content += seg.text;
            if (seg.image != null) {
                // Each new mapping carries only the image data; index and the other fields keep
                // whatever ImageEditInfo starts with.
                ImageEditInfo image = new ImageEditInfo();
                image.data = seg.image;
                info.imageMappings.put(seg.image.getUrl(), image);
            }
        }
    }

    /**
     * Example: "a<!--IMG0-->b" with one image yields text "a", an image segment for images[0]
     * whose text is its img tag, and text "b".
     */
    public static List<ContentSegment> splitContentByImages(String content, List<ImageFile> images) {
        List<ContentSegment> segments = new ArrayList<ContentSegment>();

        if (CollectionUtils.isEmpty(content)) {
            return segments;
        }

        Matcher matcher = Pattern.compile("<!--\\s*(IMG|APP)[0-9]+\\s*-->").matcher(content);
        int lastPosition = 0;
        while (matcher.find()) {
            int position = matcher.start();

            String text = content.substring(lastPosition, position);
            if (!CollectionUtils.isEmpty(text)) {
                ContentSegment textSeg = new ContentSegment();
                textSeg.text = text;
                segments.add(textSeg);
            }

            String imageTag = matcher.group();
            ContentSegment imageSeg = createImageSegment(imageTag, images);
            // A marker yielding no segment, such as APP2 or an out-of-range index, is still
            // skipped past and so dropped.
            if (imageSeg != null) {
                segments.add(imageSeg);
            }
            lastPosition = position + imageTag.length();
        }

        final int contentLength = content.length();
        if (lastPosition < contentLength) {
            String text = content.substring(lastPosition, contentLength);

            ContentSegment textSeg = new ContentSegment();
            textSeg.text = text;
            segments.add(textSeg);
        }

        Logger2.dumpSegments(segments);
        return segments;
    }

    /**
     * Returns null for an empty key, a key without "img" in any case, no images, or a number that
     * overflows int or is not below images.size(); IMG12 with three images gives null.
     */
    private static ContentSegment createImageSegment(String key, List<ImageFile> images) {
        if (CollectionUtils.isEmpty(key)) {
            return null;
        }

        ContentSegment seg = null;
        if (key.toLowerCase().contains("img") && !CollectionUtils.isEmpty(images)) {
            Matcher matcher = Pattern.compile("[0-9]+").matcher(key);
            if (matcher.find()) {
                try {
                    int imageIndex = Integer.parseInt(matcher.group());
                    if (imageIndex < images.size()) {
                        seg = new ContentSegment();
                        seg.image = images.get(imageIndex);
                        seg.imageIndex = imageIndex;
                        seg.text = "<img style='display:block;padding:3px;margin:auto;width:30%;height:auto;'  src='" + seg.image.getUrl() + "' alt='image' />";
                    }
                } catch (Exception e) {
                }
            }
        }
        return seg;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270; an unreadable file, a missing tag (read as 1)
     * or any flipped orientation gives 0.
     */
    private static int readExifRotation(String fileName) {
        ExifInterface exif = null;
        try
        {
            exif = new ExifInterface(fileName);
        }
        catch (IOException e) {
            // ignore
        }
        if (exif != null)
        {
            // Here we read EXIF tag and determine what rotation was
            // specified in it.
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    1);
            switch (orientation)
            {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                return 90;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                return 180;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                return 270;
            }
            }
        }
        return 0;
    }

    /**
     * Does nothing if the file is absent; otherwise registers the image under url and inserts it
     * followed by a line break.
     */
    public static void insertLocalImage(RichEditInfo info, RichEditor editor, String url, String fileName, int uuid) {
        if (new File(fileName).exists()) {
            int degree = readExifRotation(fileName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, filling outWidth and outHeight without loading pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);

            ImageFile image = new ImageFile();
            image.url = url;

            // For a quarter turn the size is swapped to match the displayed image: a 4000x3000
            // file with rotation 90 is stored as 3000 wide and 4000 high.
            switch (degree) {
            case 90:
            case 270:
                image.height = options.outWidth;
                image.width = options.outHeight;
                break;

            default:
                image.width = options.outWidth;
                image.height = options.outHeight;
                break;
            }

            ImageEditInfo imageEditInfo = new ImageEditInfo();
            imageEditInfo.data = image;
            imageEditInfo.degree = degree;
            // Index -1 and isExist false leave the image unnumbered until reindexImages finds it
            // in the content.
            imageEditInfo.index = -1;
            imageEditInfo.uuid = String.valueOf(uuid);
            imageEditInfo.path = fileName;
            imageEditInfo.isExist = false;
            info.imageMappings.put(url, imageEditInfo);

            // Only 90 and 270 pass the degree to the editor; 180 uses the plain call.
            switch (degree) {
            case 90:
            case 270:
                editor.insertImage(url, "image", "30%", "auto", degree);
                break;

            default:
                editor.insertImage(url, "image", "30%", "auto");
                break;
            }

            editor.insertHtml("<br/>");
        }
    }
}
