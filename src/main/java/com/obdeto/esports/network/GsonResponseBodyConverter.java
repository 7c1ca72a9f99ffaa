/*
 * Turns a response body into a value by decoding its bytes with the configured charset name and
 * reading one JSON value with the Gson adapter. It rejects trailing content and closes the body in
 * every case.
 */
package com.obdeto.esports.network;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import okhttp3.ResponseBody;
import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final String charsetName;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, String charsetName) {
        this.gson = gson;
        this.adapter = adapter;
        this.charsetName = charsetName;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        Reader reader = new InputStreamReader(value.byteStream(), charsetName);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            T result = adapter.read(jsonReader);
            // Anything left after the value fails the call, so a body such as "{}{}" throws
            // instead of silently dropping the second object.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Closing in finally frees the connection whether reading succeeds or throws.
            value.close();
        }
    }
}
