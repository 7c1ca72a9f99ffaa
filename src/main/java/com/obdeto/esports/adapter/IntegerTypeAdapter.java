/*
 * Gson adapter pair for Integer values. Deserializing turns an empty string or the text "null"
 * into 0 and reads anything else as an int, rethrowing a number-format failure as
 * JsonSyntaxException. Serializing wraps the value in a JsonPrimitive. RetrofitClient registers it
 * for both Integer and int.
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
 * 空字符串或 "null" 解析为 0 的 Integer 适配器
 */
public final class IntegerTypeAdapter implements JsonDeserializer<Integer>, JsonSerializer<Integer> {

    @Override
    public JsonElement serialize(Integer theSrc, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(theSrc);
    }

    @Override
    public Integer deserialize(JsonElement theJson, Type typeOfT, JsonDeserializationContext context) {
        return readInteger(theJson);
    }

    private static Integer readInteger(JsonElement theJson) {
        try {
            // Elements that cannot be read as a string, such as objects, throw here; the catch
            // drops that and lets the element go on to getAsInt.
            if (theJson.getAsString().equals("") || theJson.getAsString().equals("null")) {
                return 0;
            }
        } catch (Exception ignored) {
        }

        int theIntegerValue;

        try {
            // For example, "42" or 42 gives 42, while "abc" raises NumberFormatException, which
            // becomes JsonSyntaxException below.
            theIntegerValue = theJson.getAsInt();
            return theIntegerValue;
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
