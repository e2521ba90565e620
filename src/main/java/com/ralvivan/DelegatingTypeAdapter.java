/*
 * Bridges a tree-based JsonSerializer and JsonDeserializer pair into the streaming JsonCodec API.
 * One of the three static methods builds a SingleTypeFactory. Its create method checks the
 * requested type and, on a match, returns an adapter holding the serializer half, the deserializer
 * half, the context, the type and the factory itself. The adapter reads by parsing a JsonElement
 * and handing it to the deserializer, and writes by serializing to a tree and streaming it out.
 * When the half it needs is null, it sends that direction to the delegate codec instead. Nested
 * calls from either half go back to the JsonContext through SerializationContext.
 */
package com.ralvivan;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Adapts a tree-style serializer and deserializer as a streaming codec. When one of
 * them is missing, the work goes to a delegate codec that is looked up lazily.
 */
public final class DelegatingTypeAdapter<T> extends JsonCodec<T> {
    public final JsonSerializer<T> gsonAdapter;
    public final JsonDeserializer<T> treeTypeFactory;
    public final JsonContext context;
    public final TypeToken<T> typeToken;
    public final JsonCodecFactory factory;

    /**
     * One context object per adapter, passed to both serialize and deserialize. It is an inner
     * class so it can reach this adapter's context.
     */
    public final DelegatingTypeAdapter<T>.SerializationContext nullSafeBinding = new SerializationContext();

    /**
     * Cached delegate; it stays null until a read or write first needs it.
     */
    public JsonCodec<T> delegate;

    public DelegatingTypeAdapter(JsonSerializer<T> gsonAdapter
            ,
                                  JsonDeserializer<T> treeTypeFactory
            ,
                                  JsonContext context
            ,
                                  TypeToken<T> typeToken
            ,
                                  JsonCodecFactory factory) {
        this.gsonAdapter = gsonAdapter;
        this.treeTypeFactory = treeTypeFactory;
        this.context = context;
        this.typeToken = typeToken;
        this.factory = factory;
    }

    /**
     * Calls context.getDelegateCodec with this adapter's factory and type on first use, then
     * reuses the stored codec.
     */
    private JsonCodec<T> resolveDelegate() {
        JsonCodec<T> delegate = this.delegate;
        return delegate != null ? delegate : (this.delegate = this.context.getDelegateCodec(this.factory, this.typeToken));
    }

    /**
     * Returns a new factory that will match each type against {@code
     * typeCodec}.
     */
    public static JsonCodecFactory newFactory(TypeToken<?> typeToken, Object typeCodec) {
        return new SingleTypeFactory(typeCodec, typeToken, false, null);
    }

    /**
     * Returns a new factory that will match each type and its raw type against
     * {@code typeCodec}.
     */
    public static JsonCodecFactory newExactFactory(TypeToken<?> exactType, Object typeCodec) {
        // single is true only for a non-generic type, whose Type is the raw Class itself. create
        // then also matches a request whose raw type equals it, so registering Foo also covers
        // Foo<String>.
        boolean single = exactType.getType() == exactType.getRawType();
        return new SingleTypeFactory(typeCodec, exactType, single, null);
    }

    /**
     * Returns a new factory that will match each type's raw type for assignability
     * to {@code superClass}.
     */
    public static JsonCodecFactory newSubtypeFactory(Class<?> superClass, Object typeCodec) {
        // No type token is stored, so create matches by assignability of the raw type; registering
        // Number covers Integer and Double.
        return new SingleTypeFactory(typeCodec, null, false, superClass);
    }

    @Override public T read(JsonReader reader) throws IOException {
        // Without a deserializer, reading goes entirely to the delegate, including JSON null.
        if (treeTypeFactory == null) {
            return resolveDelegate().read(reader);
        }

        // The whole value is parsed into a tree first, and JSON null returns null without calling
        // the deserializer.
        JsonElement value = Streams.parse(reader);
        if (value.isJsonNull()) return null;
        return treeTypeFactory.deserialize(value, typeToken.getType(), nullSafeBinding);
    }

    @Override public void write(JsonWriter writer, T value) throws IOException {
        JsonSerializer<T> migrated = gsonAdapter;
        // Without a serializer, all writing goes to the delegate, null included. Otherwise null is
        // written as JSON null and never reaches the serializer.
        if (migrated == null) {
            resolveDelegate().write(writer, value);
        } else if (value == null) {
            writer.nullValue();
        } else {
            Streams.write(migrated.serialize(value, typeToken.getType(), nullSafeBinding), writer);
        }
    }

    /**
     * Routes nested serialize and deserialize calls back to the adapter's JsonContext; the
     * one-argument serialize leaves the choice of type to the context.
     */
    public final class SerializationContext implements JsonSerializationContext, JsonDeserializationContext {
        @Override
        public JsonElement serialize(Object src) {
            return context.toTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return context.toTreeOfType(src, typeOfSrc);
        }

        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return context.fromTree(json, typeOfT);
        }
    }

    /**
     * Matches a single type, or optionally its raw type.
     */
    public static final class SingleTypeFactory implements JsonCodecFactory {
        public final TypeToken<?> typeToken;
        public final boolean exact;
        public final Class<?> rawType;
        public final JsonDeserializer<?> deserializer;
        public final JsonSerializer<?> serializer;

        /**
         * typeCodec may implement one or both interfaces, and each half is null when it is not
         * implemented. An object implementing neither throws IllegalArgumentException.
         */
        public SingleTypeFactory(Object typeCodec,
                                  TypeToken<?> typeToken, boolean exact, Class<?> rawType) {
            this.serializer = typeCodec instanceof JsonSerializer
                    ? (JsonSerializer<?>) typeCodec
                    : null;
            this.deserializer = typeCodec instanceof JsonDeserializer
                    ? (JsonDeserializer<?>) typeCodec
                    : null;
            if (serializer == null && deserializer == null) {
                throw new IllegalArgumentException();
            }
            this.typeToken = typeToken;
            this.exact = exact;
            this.rawType = rawType;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> JsonCodec<T> create(JsonContext gson, TypeToken<T> type) {
            // With a type token, this matches an equal token or, when exact, a request with that
            // raw class. Without a token, it matches when the requested raw type is assignable to
            // rawType. A type that does not match yields null.
            boolean matches = typeToken != null
                    ? typeToken.equals(type) || exact && typeToken.getType() == type.getRawType()
                    : rawType.isAssignableFrom(type.getRawType());
            return matches
                    ? new DelegatingTypeAdapter<T>(
                    (JsonSerializer<T>) serializer, (JsonDeserializer<T>) deserializer, gson, type, this)
                    : null;
        }
    }
}
