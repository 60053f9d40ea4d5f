/*
 * Wraps a payload with a numeric source and an origin object, and takes its identity from the
 * payload when there is one.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.UnknowData;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataEnvelope  implements Identifiable{
    @JsonProperty("source")
    public int source;

    @JsonProperty("from")
    public UnknowData from;

    @JsonProperty("data")
    public UnknowData data;

    @Override
    public Object getId() {
        // With no data the id falls back to this object's identity hash, so it matches only for
        // the same instance.
        return data != null ? data.getId() : hashCode();
    }
}
