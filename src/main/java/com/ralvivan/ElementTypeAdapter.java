package com.ralvivan;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads with the codec of the declared element type; writes a value of a more specific class with the
 * codec of its runtime class.
 */
final class ElementTypeAdapter<E> extends JsonCodec<E> {

    final JsonContext context;
    final JsonCodec<E> delegate;
    final Type type;

    ElementTypeAdapter(JsonContext context, JsonCodec<E> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public E read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(JsonWriter out, E value) throws IOException {
        JsonCodec<E> chosen = delegate;
        if (value != null && (type == Object.class || type instanceof TypeVariable<?> || type instanceof Class<?>)
                && value.getClass() != type) {
            chosen = (JsonCodec<E>) context.getAdapter(TypeToken.get(value.getClass()));
        }
        chosen.write(out, value);
    }
}
