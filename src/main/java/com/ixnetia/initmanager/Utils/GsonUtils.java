package com.ixnetia.initmanager.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {

    /** The key's value as a String; null when there is none. */
    public static String getValue(String json, String key) {
        JsonElement root = JsonParser.parseString(json);
        JsonElement value = root.isJsonObject() ? root.getAsJsonObject().get(key) : null;
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
