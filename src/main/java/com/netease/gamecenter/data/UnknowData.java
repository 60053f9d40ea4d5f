/*
 * Wraps one polymorphic item whose JSON has a numeric type code, a data payload and an extra
 * section. The nested deserializer reads the code, reduces it with getSimpleType to a key of
 * typeClassMap, and converts data to that class, a list of it, or a ResponseList of it by the
 * code's range. getUniqueId and getId combine the type with an id from the payload.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Identifiable;
import unnamed.GroupSetting;
import unnamed.PromotionInfo;
import unnamed.ShareDanmakuInfo;
import unnamed.GroupInfo2;
import unnamed.TeamSetting;
import unnamed.ThreadInfo2;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnknowData implements Identifiable{

    @JsonProperty("type")
    public int type;

    @JsonProperty("data")
    public Object data;

    @JsonProperty("extra")
    public Extra extra;

    /**
     * Keys are simple type codes; an unlisted code such as 7 leaves data null after parsing.
     */
    public static Map<Integer,Class> typeClassMap = new HashMap<>();

    static {
        typeClassMap.put(1, User.class);
        typeClassMap.put(3, GroupInfo2.class);
        typeClassMap.put(4, TeamSetting.class);
        typeClassMap.put(2, GroupSetting.class);
        typeClassMap.put(5, ShareDanmakuInfo.class);
        typeClassMap.put(6, ThreadInfo2.class);
        typeClassMap.put(8, Game.class);
        typeClassMap.put(9, PromotionInfo.class);
    }

    @JsonIgnore
    public long getUniqueId()
    {
        // Puts type in the high 32 bits and the object id in the low ones; type 6 with thread id 7
        // gives 6 * 2^32 + 7 = 25769803783.
        return (long) type << 32 | getObjectId();
    }

    @JsonIgnore
    public long getObjectId()
    {
        // Only types 5 and 6 yield an id; other types, or a payload of the wrong class, give -1.
        long realId = -1;

        switch (type) {
            case 5:
                try {
                    realId = ((ShareDanmakuInfo)data).id;
                } catch (ClassCastException e) {}
                break;
            case 6:
                try {
                    realId = ((ThreadInfo2)data).id;
                } catch (ClassCastException e) {}
                break;
        }

        return realId;
    }

    @JsonIgnore
    public int getSimpleType() {
        // Strips the collection offset: 10008 gives 8 and 20001 gives 1, while exactly 10000 or
        // 20000 falls through unchanged and codes above 30000 only lose 20000.
        if( type < 10000 ) {
            return type;
        } else if ( type > 10000 && type < 20000) {
            return type - 10000;
        } else if (type > 20000 ) {
            return type - 20000;
        }

        return type;
    }

    @Override
    @JsonIgnore
    public Object getId() {
        // A payload id of Integer or Long yields a string such as _6_42 for type 6 and id 42; a
        // String id uses the same shape, and anything else falls back to this object's hashCode.
        if(this.data != null && this.data instanceof Identifiable){
            Object id = ((Identifiable) this.data).getId();
            if(id instanceof Integer || id instanceof Long){
                return String.format("_%d_%d", this.type, id);
            }else if(id instanceof String){
                return String.format("_%d_%s", this.type, id);
            }
        }
        return this.hashCode();
    }

    /**
     * Reads "data" by its type code: a single object below 10000,
     * a list between 10000 and 20000, a ResponseList between 20000 and 30000.
     */
    public static class UnknowDataDeserializer extends JsonDeserializer {
        private ObjectMapper mapper;

        @Override
        public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            return parse(jp,ctxt);
        }

        /**
         * A null mapper is replaced with a default ObjectMapper.
         */
        public UnknowDataDeserializer(ObjectMapper mapper) {
            this.mapper = mapper;
            if(mapper == null){
                this.mapper = new ObjectMapper();
            }
        }

        public UnknowData parse(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {

            // Reads the whole object as a tree so that type is known before data is converted.
            JsonNode root = jp.readValueAsTree();
            UnknowData result = null;
            if(root == null) return result;
            result = new UnknowData();

            if(root.hasNonNull("type")){
                result.type = root.get("type").asInt();
            }

            // Data is converted only when present and its simple type is mapped; otherwise data
            // stays null while type and extra are still set.
            if(root.hasNonNull("data") && typeClassMap.get(result.getSimpleType()) != null){
                if(result.type < 10000){
                    result.data = mapper.treeToValue(root.get("data"), typeClassMap.get(result.getSimpleType()));
                }else if(10000 < result.type && result.type < 20000){
                    // Builds ArrayList of the mapped class, so 10008 reads data as a list of Game.
                    JavaType type = mapper.getTypeFactory().constructParametrizedType(ArrayList.class, List.class, typeClassMap.get(result.getSimpleType()));
                    result.data = mapper.readValue(mapper.treeAsTokens(root.get("data")), type);
                }else if(20000 < result.type && result.type < 30000){
                    // Codes from 20001 to 29999 read data as a ResponseList of the mapped class.
                    JavaType type = mapper.getTypeFactory().constructParametrizedType(ResponseList.class, ResponseList.class, typeClassMap.get(result.getSimpleType()));
                    result.data = mapper.readValue(mapper.treeAsTokens(root.get("data")), type);
                }
            }

            if(root.hasNonNull("extra")){
                result.extra = mapper.treeToValue(root.get("extra"), Extra.class);
            }

            return result;
        }
    }
}
