package com.cyreria.operation.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 序列化/反序列化
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String obj2String(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * 空串或格式错误返回 null
     */
    public static <T> T fromJsonType(String json, TypeToken<T> type) {
        try {
            return GSON.fromJson(json, type.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
