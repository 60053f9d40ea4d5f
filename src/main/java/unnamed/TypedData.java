/*
 * Holds a type string and a payload whose class depends on it, both parsed from JSON by
 * TypedDataDeserializer. The deserializer reads the node as a tree, takes type as text, then
 * converts data with its ObjectMapper according to that type.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TypedData {
    public String type;
    public Object data;

    public static class TypedDataDeserializer extends JsonDeserializer {

        ObjectMapper mapper;

        /**
         * A null mapper is swapped for a default ObjectMapper.
         */
        public TypedDataDeserializer(ObjectMapper mapper) {
            this.mapper = mapper;
            if (mapper == null){
                this.mapper = new ObjectMapper();
            }
        }

        @Override
        public Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            return parseTypedData(jsonParser, deserializationContext);
        }

        public TypedData parseTypedData(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            JsonNode node = jsonParser.readValueAsTree();
            if (node == null){
                return null;
            }

            TypedData data = new TypedData();
            // asText keeps a numeric type as its text form, so 3 becomes "3" and then matches
            // neither case below.
            if (node.hasNonNull("type")){
                data.type = node.get("type").asText();
            }

            if (node.hasNonNull("data")){
                // stochastic data must be an array and becomes a List of ThreadInfo2, one per
                // element; event data becomes a QuestionnaireItem. Any other type, or stochastic
                // data that is not an array, leaves data null.
                if ("stochastic".equals(data.type) && node.get("data").isArray()){
                    List<ThreadInfo2> threadInfos = new ArrayList<>();
                    for (JsonNode n: node.get("data")){
                        threadInfos.add(mapper.treeToValue(n, ThreadInfo2.class));
                    }
                    data.data = threadInfos;
                }else if ("event".equals(data.type)){
                    data.data = mapper.treeToValue(node.get("data"), QuestionnaireItem.class);
                }
            }

            return data;
        }
    }
}
