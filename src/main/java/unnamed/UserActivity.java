/*
 * Represents one entry in a user's activity feed and builds it from JSON by hand. A static table
 * maps each verb string to the class its target payload is read as. ActivityDeserializer copies
 * the scalar fields from the JSON tree and then converts target with the class that table gives.
 * target is typed Object, so its real class follows from verb.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserActivity {
    public int id;
    public String actionText;
    public String verb;
    public long createdAt;
    public long updatedAt;
    public int uid;
    public String targetType;
    public Object target;

    /**
     * Shared, mutable table from verb to target class; several verbs share Game. A verb that is
     * not in the table leaves target null even when the JSON has one.
     */
    public static Map<String, Class> targetClassesByVerb = new HashMap<>();
    static {
        targetClassesByVerb.put("BUY_GAME", PurchaseRecord.class);
        targetClassesByVerb.put("DOWNLOAD_GAME", Game.class);
        targetClassesByVerb.put("FAVOR_GAME", Game.class);
        targetClassesByVerb.put("RESERVE_GAME", Game.class);
        targetClassesByVerb.put("REGISTER", Game.class);
        targetClassesByVerb.put("RATING_GAME", CommentRating.class);
        targetClassesByVerb.put("ADD_POST", ThreadInfo2.class);
        targetClassesByVerb.put("COMMENT", CommentInfo.class);
        targetClassesByVerb.put("FOLLOW_USER", User.class);
    }

    public static class ActivityDeserializer extends JsonDeserializer {
        private ObjectMapper mapper;

        /**
         * Falls back to a new default ObjectMapper when none is given, so targets are still
         * converted, but without the settings of any caller's mapper.
         */
        public ActivityDeserializer(ObjectMapper mapper) {
            this.mapper = mapper;
            if (this.mapper == null) {
                this.mapper = new ObjectMapper();
            }
        }

        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            return parseActivity(p, ctxt);
        }

        /**
         * Reads the whole value as a tree and returns null if that tree is null. Each field is
         * copied only when present and non-null, so absent keys keep Java defaults (0 or null).
         * asInt and asLong coerce values: an id given as the text "42" becomes 42, and a
         * non-numeric value becomes 0.
         */
        public UserActivity parseActivity(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            UserActivity activity = null;
            JsonNode node = p.readValueAsTree();
            if (node != null) {
                activity = new UserActivity();
                if (node.hasNonNull("id")) {
                    activity.id = node.get("id").asInt();
                }
                if (node.hasNonNull("action_text")) {
                    activity.actionText = node.get("action_text").asText();
                }
                if (node.hasNonNull("verb")) {
                    activity.verb = node.get("verb").asText();
                }
                if (node.hasNonNull("created_at")) {
                    activity.createdAt = node.get("created_at").asLong();
                }
                if (node.hasNonNull("updated_at")) {
                    activity.updatedAt = node.get("updated_at").asLong();
                }
                if (node.hasNonNull("uid")) {
                    activity.uid = node.get("uid").asInt();
                }
                if (node.hasNonNull("target_type")) {
                    activity.targetType = node.get("target_type").asText();
                }
                // target is read only after verb is set, because the verb picks the class: verb
                // BUY_GAME makes target a PurchaseRecord, and a missing verb makes
                // containsKey(null) false, so target stays null.
                if (node.hasNonNull("target") && targetClassesByVerb.containsKey(activity.verb)) {
                    JsonNode targetNode = node.get("target");
                    activity.target = mapper.treeToValue(targetNode, targetClassesByVerb.get(activity.verb));
                }
            }
            return activity;
        }
    }
}
