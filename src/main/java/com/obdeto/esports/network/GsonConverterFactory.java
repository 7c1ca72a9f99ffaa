/*
 * Retrofit converter factory that asks the shared Gson for a TypeAdapter for each body type. It
 * wraps that adapter in GsonResponseBodyConverter, which decodes with the stored charset name, or
 * in GsonRequestBodyConverter, which always writes UTF-8 JSON. The constructor is package-private,
 * so RetrofitClient builds it inside this package.
 */
package com.obdeto.esports.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@link Converter.Factory} which uses Gson for JSON.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    private final String charsetName;

    GsonConverterFactory(Gson gson, String charsetName) {
        this.gson = gson;
        this.charsetName = charsetName;
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Annotations are ignored and every type gets a converter, so this factory handles every
        // body it is offered.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter, charsetName);
    }

    @Override
    public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
