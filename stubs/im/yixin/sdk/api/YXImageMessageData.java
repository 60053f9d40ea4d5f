// Stand-in for the Yixin share SDK: a shared image.
package im.yixin.sdk.api;

import android.graphics.Bitmap;

public class YXImageMessageData implements YXMessage.YXMessageData {
    public final Bitmap image;

    public YXImageMessageData(Bitmap image) {
        this.image = image;
    }
}
