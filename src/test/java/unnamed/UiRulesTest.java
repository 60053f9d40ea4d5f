/*
 * Pins the formatters and the image URL builder to exact output strings. The qualifiers give a 360
 * dp wide screen at xhdpi (2×), which is 720 px, and every screen-sized URL below is built on that
 * width.
 */
package unnamed;

import android.app.Application;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Formatter branches and the image url size rules, on a 720 px wide screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class UiRulesTest {

    @Test
    public void formatters() {
        assertEquals("512B", FileSizeFormatter.format(512));
        assertEquals("1.5KB", FileSizeFormatter.format(1536));
        assertEquals("1.5MB", FileSizeFormatter.formatSize(1572864));
        // 2L << 30 is 2 × 1024³ bytes. A whole result is expected without a decimal, giving 2GB
        // rather than 2.0GB.
        assertEquals("2GB", FileSizeFormatter.format(2L << 30));
        assertEquals("1.5KB/s", SpeedFormatter.format(1536f));
        assertEquals("9999", CountFormatter.format(9999));
        // 9999 stays as plain digits, while 12345 is shown in units of 万 (ten thousand) with one
        // decimal. The next line shows 19960 rounding to 2.0万 with its zero kept.
        assertEquals("1.2万", CountFormatter.format(12345));
        assertEquals("2.0万", CountFormatter.formatCount(19960));
        // Both amounts are in hundredths: 1050 becomes 10.5 and 1000 becomes 10, with trailing
        // zeros dropped.
        assertEquals("10.5", MoneyFormatter.format(1050, false));
        assertEquals("10元", PriceFormatter.format(1000, true));
    }

    @Test
    public void imageUrls() {
        assertEquals("http://h/a.jpg", ImageUrlBuilder.buildImageUrl("http://h/a.jpg", 0));
        // A second argument of 0 leaves the URL untouched. With 6, a thumbnail the full 720 px
        // screen width and height 0 is requested.
        assertEquals("http://h/a.jpg?imageView&thumbnail=720x0", ImageUrlBuilder.buildImageUrl("http://h/a.jpg", 6));
        // When the URL already has a query, the image operation is appended after &. A 300x200
        // size fits the screen and is kept as given.
        assertEquals("http://h/a.jpg?x=1&imageView&thumbnail=300x200", ImageUrlBuilder.applyImageStyle("http://h/a.jpg?x=1", 9, 300, 200));
        // 1440x720 is wider than the 720 px screen, so it is scaled down to 720x360, keeping the
        // 2:1 ratio.
        assertEquals("http://h/a.jpg?imageView&thumbnail=720x360", ImageUrlBuilder.applyImageStyle("http://h/a.jpg", 9, 1440, 720));
        // From layout params, a fixed width of 100 is used as is and WRAP_CONTENT height becomes
        // 0. On the next line, a MATCH_PARENT width becomes the 720 px screen width.
        assertEquals("http://h/a.jpg?imageView&thumbnail=100x0", ImageUrlBuilder.appendSizedImageOp("http://h/a.jpg", new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT)));
        assertEquals("http://h/a.jpg?imageView&thumbnail=720x0", ImageUrlBuilder.appendSizedImageOp("http://h/a.jpg", new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50)));
        assertEquals("http://h/v.mp4?vframe", ImageUrlBuilder.appendVideoFrameOp("http://h/v.mp4"));
        // Confirms that the configured qualifiers really yield the 720 px width the expectations
        // above depend on.
        assertEquals(0, ScreenUtils.getScreenWidth() - 720);
    }
}
