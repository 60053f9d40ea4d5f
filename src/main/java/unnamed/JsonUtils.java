/*
 * Converts between JSON strings and objects through a shared Jackson ObjectMapper, created lazily
 * on first use.
 */
package unnamed;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

    public static ObjectMapper mapper;

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (mapper == null) mapper = new ObjectMapper();

        try {
            // Any failure is printed and turned into a null result, so null can mean either bad
            // input or a JSON null.
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String toJson(Object object) {
        if (mapper == null) mapper = new ObjectMapper();

        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
