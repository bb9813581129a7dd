/*
 * Stand-in for SmartFoxServer 2X's SFSObject: typed key/value pairs that travel as one JSON object
 * (strings as strings, numbers as numbers, NULL as null) on the stand-in SmartFox line protocol.
 */
package com.smartfoxserver.v2.entities.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
    private final Map<String, SFSDataWrapper> data = new LinkedHashMap<String, SFSDataWrapper>();

    @Override
    public void put(String key, SFSDataWrapper wrapper) {
        data.put(key, wrapper);
    }

    private Object value(String key) {
        SFSDataWrapper w = data.get(key);
        return w == null ? null : w.getObject();
    }

    @Override
    public Integer getInt(String key) {
        Object v = value(key);
        return v == null ? null : ((Number) v).intValue();
    }

    @Override
    public Long getLong(String key) {
        Object v = value(key);
        return v == null ? null : ((Number) v).longValue();
    }

    @Override
    public String getUtfString(String key) {
        Object v = value(key);
        return v == null ? null : v.toString();
    }

    @Override
    public String getDump() {
        // Gives compact one-line JSON in this stub, whereas SmartFoxServer's getDump gives an
        // indented, multi-line dump that shows each value's type.
        return toJson().toString();
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, SFSDataWrapper> e : data.entrySet()) {
            Object v = e.getValue().getObject();
            o.add(e.getKey(), v == null ? JsonNull.INSTANCE
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    public static SFSObject fromJson(JsonObject o) {
        SFSObject s = new SFSObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) {
                s.put(e.getKey(), new SFSDataWrapper(SFSDataType.NULL, null));
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                long n = v.getAsLong();
                s.put(e.getKey(), n == (int) n ? new SFSDataWrapper(SFSDataType.INT, (int) n)
                        : new SFSDataWrapper(SFSDataType.LONG, n));
            } else {
                s.put(e.getKey(), new SFSDataWrapper(SFSDataType.UTF_STRING,
                        v.isJsonPrimitive() ? v.getAsString() : v.toString()));
            }
        }
        return s;
    }
}
