package unnamed;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One plain ObjectMapper shared by classes that only write themselves as JSON.
 */
public class JsonMapperHolder {
    private static final JsonMapperHolder instance = new JsonMapperHolder();
    private final ObjectMapper mapper = new ObjectMapper();

    public static JsonMapperHolder getInstance() {
        return instance;
    }

    public ObjectMapper getMapper() {
        return mapper;
    }
}
