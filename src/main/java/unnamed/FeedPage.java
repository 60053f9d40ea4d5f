package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.ypw.android.business.data.dto.ResponseV3;

import java.util.List;

/**
 * A feed page: the items are "data", meta.page holds the next offset and cursor and "finish" marks
 * the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedPage<T> extends ResponseV3<List<T>> {
    @JsonProperty("finish")
    public boolean finish;

    public boolean isFinish() {
        return finish;
    }

    @JsonIgnore
    public List<T> getItems() {
        return data;
    }

    @JsonIgnore
    public int getTotal() {
        return meta == null ? 0 : meta.total;
    }

    @JsonIgnore
    public int getNextOffset() {
        return meta == null || meta.page == null ? 0 : meta.page.nextOffset;
    }
}
