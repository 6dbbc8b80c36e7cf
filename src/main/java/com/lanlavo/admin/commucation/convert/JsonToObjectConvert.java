package com.lanlavo.admin.commucation.convert;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanlavo.common.log.EnhancedLogger;

import java.lang.reflect.Type;

/**
 * Turns the servers' JSON into objects and back.
 */
public final class JsonToObjectConvert {

    private static final JsonToObjectConvert INSTANCE = new JsonToObjectConvert();

    private static final EnhancedLogger logger = EnhancedLogger.getLogger(JsonToObjectConvert.class);

    /**
     * One Gson serves every caller of the shared instance; Gson is thread-safe.
     */
    private final Gson gson = new Gson();

    private JsonToObjectConvert() {
    }

    public static JsonToObjectConvert getInstance() {
        return INSTANCE;
    }

    /**
     * The object of the given type, or null when the text is not such JSON.
     */
    public Object convert(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            logger.error(e);
            return null;
        }
    }

    public String convert(Object object) {
        return gson.toJson(object);
    }
}
