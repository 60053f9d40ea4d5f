/*
 * Response envelope whose data is a ShareCalendarData holding the daily_pic string;
 * ShareCalendarPresenter reads data and msg from it, and unknown fields are ignored.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.ypw.android.business.data.dto.ResponseV3;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareCalendarResponse extends ResponseV3<ShareCalendarResponse.ShareCalendarData> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareCalendarData {
        @JsonProperty("daily_pic")
        public String dailyPic;
    }
}
