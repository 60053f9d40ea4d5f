/*
 * A Jackson-mapped plugin state whose enabled flag is excluded from JSON, so it starts false and
 * can only be set in code.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginState {

    @JsonIgnore
    public boolean enabled = false;
}
