/*
 * Checks a Gson instance with IntegerTypeAdapter and LongTypeAdapter registered. JSON strings that
 * are empty or hold the text null read as 0, and numeric strings and bare numbers parse. Writing
 * still gives a plain number, and any other string raises JsonSyntaxException.
 */
package com.obdeto.esports.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;

public class TypeAdapterTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Long.class, new LongTypeAdapter()).create();

    @Test
    public void emptyAndNullTextReadAsZero() {
        for (String json : new String[]{"\"\"", "\"null\""}) {
            assertEquals(Integer.valueOf(0), gson.fromJson(json, Integer.class));
            assertEquals(Long.valueOf(0), gson.fromJson(json, Long.class));
        }
        assertEquals(Integer.valueOf(42), gson.fromJson("\"42\"", Integer.class));
        // 8589934592 is 2^33, beyond int range, so this row passes only if the Long adapter never
        // narrows through int.
        assertEquals(Long.valueOf(8589934592L), gson.fromJson("8589934592", Long.class));
        assertEquals("7", gson.toJson(7));
    }

    @Test
    public void otherTextIsASyntaxError() {
        for (Class<?> type : new Class<?>[]{Integer.class, Long.class}) {
            try {
                gson.fromJson("\"abc\"", type);
                fail(type.getName());
            } catch (JsonSyntaxException expected) {
            }
        }
    }
}
