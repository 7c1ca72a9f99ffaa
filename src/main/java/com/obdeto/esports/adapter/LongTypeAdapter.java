/*
 * Gson adapter pair for Long values, the long counterpart of IntegerTypeAdapter. Deserializing
 * maps an empty string or the text "null" to 0L, reads anything else as a long and wraps
 * number-format failures in JsonSyntaxException. Serializing wraps the value in a JsonPrimitive.
 * It is registered for both Long and long.
 */
package com.obdeto.esports.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * 空字符串或 "null" 解析为 0 的 Long 适配器
 */
public final class LongTypeAdapter implements JsonDeserializer<Long>, JsonSerializer<Long> {

    @Override
    public JsonElement serialize(Long theSrc, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(theSrc);
    }

    @Override
    public Long deserialize(JsonElement theJson, Type typeOfT, JsonDeserializationContext context) {
        return readLong(theJson);
    }

    private static Long readLong(JsonElement theJson) {
        try {
            // Any exception thrown while reading as a string is ignored, and the element falls
            // through to getAsLong.
            if (theJson.getAsString().equals("") || theJson.getAsString().equals("null")) {
                return 0L;
            }
        } catch (Exception ignored) {
        }

        long theLongValue;
        try {
            // For example, "9000000000" gives 9000000000L, and "x1" ends in a JsonSyntaxException.
            theLongValue = theJson.getAsLong();
            return theLongValue;
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
