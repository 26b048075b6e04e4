/*
 * Only put is overridden. It still returns the previous value as HashMap does: put("memberId",
 * null) stores "" and returns what the key held before.
 */
package com.meltatec.red.networks;

import java.util.HashMap;

/**
 * Request parameters for Retrofit's field and query maps, which refuse null values: a null value
 * is stored as "".
 */
public class HashMapNull extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        return super.put(key, value == null ? "" : value);
    }
}
