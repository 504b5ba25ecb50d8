package com.brirador.social.mqtt.utils;

import com.google.gson.Gson;

/**
 * JSON 转换工具
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null JSON gives null; JSON of another shape throws JsonSyntaxException.
     */
    public static <T> T parseJsonWithGson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
