/*
 * Static helpers that each send an image file that already exists to one share target. They go
 * through a share SDK helper, through the app's platform share activities with the file path in
 * the "imageFile" extra, or through the system chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.share.platform.QQShareActivity;
import com.netease.gamecenter.share.platform.WBShareActivity;

import java.io.File;

/** Sends a game's share image: WeChat (friends or moments), Weibo, QQ (friends or QZone), Yixin, or any app that takes an image. */
public class ShareSender {
    public static void shareImageToChat(Activity activity, File file, Game game, boolean toMoments) {
        WeChatShare.shareImage(activity, file.getAbsolutePath(), toMoments);
    }

    public static void shareImageToFeed(Activity activity, File file, Game game) {
        activity.startActivity(new Intent(activity, WBShareActivity.class).putExtra("imageFile", file.getAbsolutePath()));
    }

    public static void shareImageToSocial(Activity activity, File file, Game game, boolean toQZone) {
        // toQZone is passed as the isTimeline extra.
        activity.startActivity(new Intent(activity, QQShareActivity.class).putExtra("imageFile", file.getAbsolutePath()).putExtra("isTimeline", toQZone));
    }

    public static void shareImageToMessage(Activity activity, File file, Game game) {
        YixinShare.shareImage(activity, file.getAbsolutePath(), false);
    }

    public static void shareImageToOthers(Activity activity, File file, Game game) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).putExtra(Intent.EXTRA_TEXT, game.getName());
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
