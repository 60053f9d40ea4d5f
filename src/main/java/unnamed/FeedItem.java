/*
 * Models one feed entry and builds it from JSON by hand. FeedItemDeserializer reads the entry as a
 * tree, copies id and type, and converts the user, group, from and data sub-objects with its
 * ObjectMapper. data is typed Object because its class depends on type: only types 1 and 2 produce
 * a ThreadInfo2, which FeedAdapter casts on click.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netease.gamecenter.data.User;

import java.io.IOException;

public class FeedItem {
    public int id;
    public int type;

    public User user;
    public GroupInfo2 group;
    public FeedSource from;

    public Object data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class FeedSource {
        @JsonProperty("avatar")
        public String avatar;

        @JsonProperty("name")
        public String name;

        @JsonProperty("uri")
        public String uri;
    }

    public static class FeedItemDeserializer extends JsonDeserializer {
        private ObjectMapper mapper;

        /**
         * A null mapper is swapped for a default ObjectMapper, which lacks any modules or settings
         * a supplied mapper would carry.
         */
        public FeedItemDeserializer(ObjectMapper mapper) {
            this.mapper = mapper;
            if (mapper == null) {
                this.mapper = new ObjectMapper();
            }

        }

        @Override
        public Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            return parseFeedItem(jsonParser, deserializationContext);
        }

        public FeedItem parseFeedItem(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            JsonNode node = jsonParser.readValueAsTree();
            // The whole entry is read into a tree first so fields can be checked in any order.
            // Absent or JSON-null fields keep the Java default, for example id 0 or a null user.
            if (node == null) {
                return null;
            }

            FeedItem item = new FeedItem();
            if (node.hasNonNull("id")) {
                item.id = node.get("id").asInt();
            }

            if (node.hasNonNull("type")) {
                item.type = node.get("type").asInt();
            }

            if (node.hasNonNull("user")) {
                item.user = mapper.treeToValue(node.get("user"), User.class);
            }

            // This relies on type having been read above. For any other type, or when data is
            // missing, data stays null.
            if (node.hasNonNull("data") && (item.type == 1 || item.type == 2)) {
                item.data = mapper.treeToValue(node.get("data"), ThreadInfo2.class);
            }

            if (node.hasNonNull("group")) {
                item.group = mapper.treeToValue(node.get("group"), GroupInfo2.class);
            }

            if (node.hasNonNull("from")) {
                item.from = mapper.treeToValue(node.get("from"), FeedSource.class);
            }

            return item;
        }
    }
}
