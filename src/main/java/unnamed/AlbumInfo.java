/*
 * Jackson-mapped holder for an "album" list of image files; unknown JSON keys are ignored and a
 * null list is omitted when serialized.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.ImageFile;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AlbumInfo {
    @JsonProperty("album")
    public List<ImageFile> album;
}
