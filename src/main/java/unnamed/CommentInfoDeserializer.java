/*
 * Builds a CommentInfo from one JSON object by reading it whole into a tree and copying each known
 * key into its field. Scalar keys are coerced with Jackson's as* accessors. Nested users, images,
 * replies, the replied-to comment and the extra block are passed to the mapper held by ApiService.
 * Keys that are missing or hold JSON null leave the field at its default.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.io.IOException;
import java.util.ArrayList;

public class CommentInfoDeserializer extends JsonDeserializer<CommentInfo> {
    @Override
    public CommentInfo deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // All mapping lives in readComment, which is public, so this entry point only delegates.
        return readComment(p, ctxt);
    }

    public CommentInfo readComment(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        CommentInfo info = null;
        // Consumes the entire current JSON value from the parser; if no tree is produced, the
        // method returns null.
        JsonNode node = p.readValueAsTree();
        if(node!=null){
            info = new CommentInfo();

            // hasNonNull also skips keys whose value is JSON null, so such fields keep their
            // defaults instead of becoming 0. asInt coerces text, so "12" becomes 12 and
            // non-numeric text becomes 0.
            if(node.hasNonNull("id"))
                info.id = node.get("id").asInt();
            if(node.hasNonNull("like"))
                info.likeCount = node.get("like").asInt();
            if(node.hasNonNull("created_at"))
                info.publishTime = node.get("created_at").asLong();
            if(node.hasNonNull("updated_at"))
                info.updateTime = node.get("updated_at").asLong();
            if(node.hasNonNull("type"))
                info.type = node.get("type").asText();
            if(node.hasNonNull("sub_type"))
                info.subType = node.get("sub_type").asText();
            if(node.hasNonNull("user"))
                info.user = ApiService.getInstance().mapper.treeToValue(node.get("user"),User.class);
            if(node.hasNonNull("reply_count"))
                info.replyCount = node.get("reply_count").asInt();
            if(node.hasNonNull("reply_user"))
                info.replyUser = ApiService.getInstance().mapper.treeToValue(node.get("reply_user"),User.class);
            if(node.hasNonNull("is_liked"))
                info.isLiked = node.get("is_liked").asBoolean();
            if(node.hasNonNull("gid"))
                info.gid = node.get("gid").asInt();
            if(node.hasNonNull("uid"))
                info.uid = node.get("uid").asInt();
            // floatValue does not parse text the way asInt does: a numeric 4.5 gives 4.5, but the
            // string "4.5" gives 0.0.
            if(node.hasNonNull("exact_rate"))
                info.rate = node.get("exact_rate").floatValue();
            if(node.hasNonNull("replies")){
                // A replies value that is not an array is ignored, and the replies field stays as
                // it was.
                if(node.get("replies").isArray()){
                    ArrayList<CommentInfo> comments = new ArrayList<>();
                    for(JsonNode n:node.get("replies")){
                        // Each element is converted separately through the shared mapper, and the
                        // array's order is kept.
                        CommentInfo temp = ApiService.getInstance().mapper.treeToValue(n,CommentInfo.class);
                        comments.add(temp);
                    }

                    info.replies = comments;
                }
            }

            // Content is the only key stored through a setter rather than by direct field
            // assignment.
            if(node.hasNonNull("content"))
                info.setContent(node.get("content").asText());
            if(node.hasNonNull("images")){
                if(node.get("images").isArray()){
                    // A new list replaces any images the object already had, even if the array is
                    // empty.
                    info.images = new ArrayList<>();
                    for (JsonNode n :node.get("images")){
                        ImageFile image = ApiService.getInstance().mapper.treeToValue(n,ImageFile.class);
                        info.images.add(image);
                    }
                }
            }
            if(node.hasNonNull("version"))
                info.version = node.get("version").asInt();
            if(node.hasNonNull("comment"))
                info.comment = node.get("comment").asText();
            // is_pro is stored as an int: a JSON true becomes 1 and false becomes 0.
            if(node.hasNonNull("is_pro"))
                info.isExpert = node.get("is_pro").asInt();
            if(node.hasNonNull("reply_comment"))
                info.replyComment = ApiService.getInstance().mapper.treeToValue(node.get("reply_comment"),CommentInfo.class);
            if(node.hasNonNull("comment_type"))
                info.messageType = node.get("comment_type").asText();
            if(node.hasNonNull("extra"))
                info.extra = ApiService.getInstance().mapper.treeToValue(node.get("extra"), CommentInfo.Extra.class);

        }

        // Null only when the parser produced no tree.
        return info;
    }



}
