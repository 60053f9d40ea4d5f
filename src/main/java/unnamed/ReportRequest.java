/*
 * Builds the JSON body of a report. The constructor adds the three image urls to the list in order
 * and skips nulls, so images holds zero to three entries; the text fields are copied as given.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/** A problem report from the suggestion form: up to three uploaded image urls, device and text. */
public class ReportRequest extends EmptyModel {
    @JsonProperty("images")
    public List<String> images = new ArrayList<>();
    @JsonProperty("device")
    public String device;
    @JsonProperty("system")
    public String system;
    @JsonProperty("content")
    public String content;
    @JsonProperty("contact")
    public String contact;

    public ReportRequest(String img1, String img2, String img3, String device, String system, String content, String contact) {
        for (String url : new String[]{img1, img2, img3}) {
            // Only null is skipped; an empty string is still added as an image.
            if (url != null) {
                images.add(url);
            }
        }
        this.device = device;
        this.system = system;
        this.content = content;
        this.contact = contact;
    }
}
