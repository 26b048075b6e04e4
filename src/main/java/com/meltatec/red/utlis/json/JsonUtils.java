/*
 * Serializes any object to a JSON string with a new default Gson on each call.
 */
package com.meltatec.red.utlis.json;

import com.google.gson.Gson;

/**
 * Writes request bodies as JSON.
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
