// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer, under the name the code uses: draws spanned danmaku text.
package unnamed;

public class SpannedRenderer extends TextCacheRenderer {
}
