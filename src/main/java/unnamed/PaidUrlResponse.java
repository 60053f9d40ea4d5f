/*
 * Jackson model of a paid download-link reply: ret_code plus a paid_url object holding apk, data
 * and two obb URLs. Unknown keys are ignored.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaidUrlResponse {

    @JsonProperty("ret_code")
    public int retCode = 0;

    /**
     * Defaults to an empty PaidUrls, so reads need no null check when the key is absent; its URL
     * fields stay null until set.
     */
    @JsonProperty("paid_url")
    public PaidUrls paidUrl = new PaidUrls();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PaidUrls {
        @JsonProperty("apk_url")
        public String apkUrl;

        @JsonProperty("data_url")
        public String dataUrl;

        @JsonProperty("obb_main_url")
        public String obbMainUrl;

        @JsonProperty("obb_patch_url")
        public String obbPatchUrl;

    }
}
