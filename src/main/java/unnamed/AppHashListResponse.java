/*
 * Holds a list of per-app entries serialized under short JSON keys. Each entry pairs a package
 * name with an MD5 digest of the app's version and key.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppHashListResponse {

    @JsonProperty("apps")
    public List<AppHash> apps = new ArrayList<AppHash>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppHash {

        @JsonProperty("p")
        public String packageName;

        @JsonProperty("m")
        public String md5;

        public static AppHash fromApp(AppItem app) {
            AppHash hash = new AppHash();
            hash.packageName = app.getPackageName();
            // The digest covers both values joined by a bar, so for version 12 and key abc it is
            // md5("12|abc"), and a change to either value changes it.
            hash.md5 = SignUtils.md5(app.getVersion() + "|" + app.getKey());
            return hash;
        }

    }

}
