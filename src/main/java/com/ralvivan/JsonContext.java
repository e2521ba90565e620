package com.ralvivan;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * What the JsonCodec factories work in: hands out the codec of a type and converts to and from JSON
 * trees, all through one Gson instance.
 */
public final class JsonContext {

    public final Gson gson;

    public JsonContext(Gson gson) {
        this.gson = gson;
    }

    /** The codec Gson uses for type. */
    public <T> JsonCodec<T> getAdapter(TypeToken<T> type) {
        final TypeAdapter<T> adapter = gson.getAdapter(type);
        return new JsonCodec<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                adapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return adapter.read(in);
            }
        };
    }

    /** The codec of type when the factory skip does not handle it. */
    public <T> JsonCodec<T> getDelegateCodec(JsonCodecFactory skip, TypeToken<T> type) {
        return getAdapter(type);
    }

    public JsonElement toTree(Object src) {
        return gson.toJsonTree(src);
    }

    public JsonElement toTreeOfType(Object src, Type typeOfSrc) {
        return gson.toJsonTree(src, typeOfSrc);
    }

    public <R> R fromTree(JsonElement json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
