package vn.lanbevan.sdk.lib;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Reply envelope of the Mobo API: {"code":..,"message":..,"data":..}; data may be an object, an array or a string. */
public class Message {
    public static Gson GSON = new Gson();

    private String code;
    private String message;
    private JsonElement data;

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The data as JSON text, or the string itself when data is a string; null when absent. */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public <T> T getDataObject(Class<T> cls) {
        return getDataObject((Type) cls);
    }

    /** Reads data as the given type; a string data that holds JSON text is read as that JSON. */
    public <T> T getDataObject(Type type) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class) {
            return (T) getData();
        }
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return fromJsonText(data.getAsString(), type);
        }
        return GSON.fromJson(data, type);
    }

    private static <T> T fromJsonText(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
