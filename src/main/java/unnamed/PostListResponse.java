/*
 * Jackson model for a post list body. Unknown keys are ignored, and posts starts as an empty list,
 * so a body without a posts key still gives a non-null list.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PostListResponse {

    @JsonProperty("posts")
    public List<ThreadInfo2> posts = new ArrayList<>();

}
