/*
 * Reads key with optString, turning the text "null", as a JSON null reads, into Java null.
 */
package com.xf.grid.screen.util;

import org.json.JSONObject;

public class JsonUtils {

    public static String getOptStringOrNull(JSONObject json, String key) {
        String value = json.optString(key);
        if ("null".equals(value)) {
            value = null;
        }
        return value;
    }
}
