package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Post {
    @JsonProperty("id")
    public int id;
    @JsonProperty("url")
    public String url;
    @JsonProperty("title")
    public String title;

    /** Thread lists wrap each post as {type, data}; the post's own fields are in data. */
    @JsonProperty("data")
    void setData(Post data) {
        if (data == null) return;
        id = data.id;
        url = data.url;
        title = data.title;
    }
}
