/*
 * Result of a bind request, read with Jackson: unknown JSON fields are skipped, null fields are
 * left out on write, and tag and message are never read from or written to JSON.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.netease.ypw.android.business.data.dto.Response;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BindRoleResult extends Response {

    @JsonIgnore
    public String tag;

    @JsonIgnore
    public String message;
}
