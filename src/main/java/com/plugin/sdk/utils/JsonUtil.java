/*
 * Wraps one shared Gson instance for turning objects into JSON and back; the Type overload covers
 * generic targets that a Class cannot express.
 */
package com.plugin.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T deserialize(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * For generic targets, e.g. new TypeToken&lt;BaseBean&lt;UserBean&gt;&gt;(){}.getType().
     */
    public static <T> T deserialize(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
