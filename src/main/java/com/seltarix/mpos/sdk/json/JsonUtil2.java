/*
 * Converts objects to and from JSON through one shared Gson with HTML escaping turned off, so
 * characters such as < and & stay literal.
 */
package com.seltarix.mpos.sdk.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonUtil2 {
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static Object fromJson(String json, Class<?> cls) {
        return gson.fromJson(json, (Class) cls);
    }

    private static String toJson(Object object) {
        return gson.toJson(object);
    }
}
