/*
 * Converts between objects and JSON through one shared Gson instance, and turns JSON text into an
 * org.json object.
 */
package com.meltatec.red.utlis;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON conversions.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Use this overload for a parameterised target such as List<T>, passing a generic Type such as
     * one taken from a TypeToken.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /** A JSON object text as an org.json object; null gives an empty object. */
    public static JSONObject toJsonObject(String json) throws JSONException {
        // Malformed text throws JSONException.
        return json == null ? new JSONObject() : new JSONObject(json);
    }
}
