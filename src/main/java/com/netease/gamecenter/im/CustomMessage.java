/*
 * Holds the payload classes of the app's custom IM attachments: comments, notices, likes, life
 * extensions and follows. The like, life-extend and follow payloads have Jackson deserializers
 * that read the node tree. Each nested user, comment or target is pulled through read, which
 * accepts the value either as a JSON object or as a string holding JSON, while time and content
 * are read straight from the node. The attachments' getters give null or 0 when no payload was set
 * instead of failing.
 */
package com.netease.gamecenter.im;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.IOException;
import java.io.Serializable;

/**
 * The app's own IM attachments, one per kind of notification. Their payloads come in JSON where a
 * nested object may also be sent as JSON text; the deserializers read both.
 */
public class CustomMessage {

    /**
     * A missing key or a JSON null gives null. A text node is parsed as JSON first, so a user sent
     * as the string '{"id":1}' reads the same as the object {"id":1}. Text that is not valid JSON
     * makes readTree throw an IOException, and that fails the whole payload.
     */
    private static <T> T read(ObjectMapper mapper, JsonNode node, String key, Class<T> type) throws IOException {
        JsonNode value = node.get(key);
        if (value == null || value.isNull()) {
            return null;
        }
        return mapper.treeToValue(value.isTextual() ? mapper.readTree(value.asText()) : value, type);
    }

    public static class CommentAttachment implements MsgAttachment {
        public CommentInfo comment;

        public CommentInfo getCameComment() {
            return comment;
        }
    }

    public static class NoticeAttachment implements MsgAttachment {
        public String title;
        public String content;
        public String link;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }
    }

    public static class LikeAttachment implements MsgAttachment {
        public LikeData data;

        public User getUser() {
            // These getters work with no payload: with data null, getUser and getComment give null
            // and getTime gives 0.
            return data == null ? null : data.user;
        }

        public CommentInfo getComment() {
            return data == null ? null : data.comment;
        }

        public long getTime() {
            return data == null ? 0 : data.time;
        }

        public static class LikeData implements Serializable {
            public User user;
            public CommentInfo comment;
            public long time;
        }

        public static class LikeDataDeserializer extends JsonDeserializer<LikeData> {
            @Override
            public LikeData deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                // Reuses the mapper that drives this parse, so nested values are read with the
                // same configuration. The cast requires the parser's codec to be an ObjectMapper.
                ObjectMapper mapper = (ObjectMapper) jp.getCodec();
                JsonNode node = mapper.readTree(jp);
                LikeData data = new LikeData();
                data.user = read(mapper, node, "user", User.class);
                data.comment = read(mapper, node, "comment", CommentInfo.class);
                // path never returns null, so a missing time becomes 0 instead of throwing.
                data.time = node.path("time").asLong();
                return data;
            }
        }
    }

    public static class LifeExtendAttachment implements MsgAttachment {
        public LifeExtend data;

        public User getUser() {
            return data == null ? null : data.user;
        }

        public String getContent() {
            return data == null ? null : data.content;
        }

        public long getTime() {
            return data == null ? 0 : data.time;
        }

        public static class LifeExtend implements Serializable {
            public User user;
            public String content;
            public long time;
            public Target target;
        }

        /**
         * The post that was given more life.
         */
        public static class Target implements Serializable {
            public String title;
            public String icon;
            public String uri;
        }

        public static class LifeExtendDeserializer extends JsonDeserializer<LifeExtend> {
            @Override
            public LifeExtend deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                ObjectMapper mapper = (ObjectMapper) jp.getCodec();
                JsonNode node = mapper.readTree(jp);
                LifeExtend data = new LifeExtend();
                data.user = read(mapper, node, "user", User.class);
                // The target may also come as a JSON string; read parses it either way.
                data.target = read(mapper, node, "target", Target.class);
                // asText(null) keeps a missing or null content as null rather than turning it into
                // text.
                data.content = node.path("content").asText(null);
                data.time = node.path("time").asLong();
                return data;
            }
        }
    }

    public static class FollowAttachment implements MsgAttachment {
        public FollowData data;

        public static class FollowData implements Serializable {
            public User user;
            public long time;
        }

        public static class FollowDataDeserializer extends JsonDeserializer<FollowData> {
            @Override
            public FollowData deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                ObjectMapper mapper = (ObjectMapper) jp.getCodec();
                JsonNode node = mapper.readTree(jp);
                FollowData data = new FollowData();
                // Same rule as the other payloads: the user may be an object or a JSON string, and
                // a missing time is 0.
                data.user = read(mapper, node, "user", User.class);
                data.time = node.path("time").asLong();
                return data;
            }
        }
    }
}
