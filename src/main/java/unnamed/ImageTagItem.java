/*
 * Turns IMG markers into image items. buildDetail reads the first digit run of a marker containing
 * IMG as an index into info.images and returns a ListImageItem for GIFs or an ImageItem otherwise,
 * holding that ImageFile. Markers that name a missing, unsized or out-of-range image give null.
 * The item reports level 1 for parse type 8 and builds no text.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.RichViewInfo;
import com.netease.gamecenter.richwidget.item.RichItemContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageTagItem extends RichItem implements RichItemContract.RichItemDataProvider {
    @Override
    public String getTag() {
        return "IMG";
    }

    @Override
    public String buildText(String text, RichViewInfo info) {
        return null;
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

    @Override
    public RichItemTypes.TypedItem buildDetail(String tag, RichViewInfo info) {
        RichItemTypes.TypedItem value = null;
        if (!TextUtils.isEmpty(tag)) {
            if (tag.toUpperCase().contains(getTag())) {
                if (CollectionUtils.isEmpty(info.images)) {
                    return null;
                }
                // Example: "<!-- IMG1 -->" with two images selects images.get(1). Digits too long
                // for an int raise NumberFormatException, which is caught so the result stays
                // null.
                Matcher matcher = Pattern.compile("[0-9]+").matcher(tag);
                if (matcher.find()) {
                    tag = matcher.group();
                    try {
                        int index = Integer.parseInt(tag);
                        if (index < info.images.size()) {
                            ImageFile img = info.images.get(index);
                            // images without a known size are skipped
                            if (img.width > 0 && img.height > 0) {
                                if(ImageUtils.isGif(img)) {
                                    value = new RichItemTypes.ListImageItem();
                                } else {
                                    value = new RichItemTypes.ImageItem();
                                }
                                ((RichItemTypes.ImageItem) value).image = img;
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }

            }
        }
        return value;
    }
}
