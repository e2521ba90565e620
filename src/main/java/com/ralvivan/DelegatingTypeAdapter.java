package com.ralvivan;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Adapts a tree-style serializer and deserializer as a streaming codec. When one of
 * them is missing, the work goes to a delegate codec that is looked up lazily.
 */
public final class DelegatingTypeAdapter<T> extends JsonCodec<T> {
    public final JsonTreeSerializer<T> gsonAdapter;
    public final JsonTreeDeserializer<T> treeTypeFactory;
    public final JsonMapper context;
    public final TypeInfo<T> typeToken;
    public final CodecFactory factory;

    /**
     * One context serves both serializer and deserializer callbacks and routes nested calls back
     * to the mapper.
     */
    public final DelegatingTypeAdapter<T>.SerializationContext nullSafeBinding = new SerializationContext();

    /**
     * Filled by resolveDelegate on first use and reused after that.
     */
    public JsonCodec<T> delegate;

    public DelegatingTypeAdapter(JsonTreeSerializer<T> gsonAdapter
            ,
                                  JsonTreeDeserializer<T> treeTypeFactory
            ,
                                  JsonMapper context
            ,
                                  TypeInfo<T> typeToken
            ,
                                  CodecFactory factory) {
        this.gsonAdapter = gsonAdapter;
        this.treeTypeFactory = treeTypeFactory;
        this.context = context;
        this.typeToken = typeToken;
        this.factory = factory;
    }

    private JsonCodec<T> resolveDelegate() {
        JsonCodec<T> delegate = this.delegate;
        return delegate != null ? delegate : (this.delegate = this.context.getDelegateCodec(this.factory, this.typeToken));
    }

    /**
     * Returns a new factory that will match each type against {@code
     * typeCodec}.
     */
    public static CodecFactory newFactory(TypeInfo<?> typeToken, Object typeCodec) {
        return new SingleTypeFactory(typeCodec, typeToken, false, null);
    }

    /**
     * Returns a new factory that will match each type and its raw type against
     * {@code typeCodec}.
     */
    public static CodecFactory newExactFactory(TypeInfo<?> exactType, Object typeCodec) {
        // Raw-type matching is enabled only when the token is itself a raw, non-generic type.
        boolean single = exactType.getType() == exactType.getRawType();
        return new SingleTypeFactory(typeCodec, exactType, single, null);
    }

    /**
     * Returns a new factory that will match each type's raw type for assignability
     * to {@code superClass}.
     */
    public static CodecFactory newSubtypeFactory(Class<?> superClass, Object typeCodec) {
        // No token is given, so create matches any type whose raw type is assignable to
        // superClass.
        return new SingleTypeFactory(typeCodec, null, false, superClass);
    }

    @Override public T read(JsonStreamReader reader) throws IOException {
        // Without a deserializer, reading goes entirely to the delegate.
        if (treeTypeFactory == null) {
            return resolveDelegate().read(reader);
        }

        JsonNode value = JsonStreams.parse(reader);
        // A JSON null becomes null without calling the deserializer.
        if (value.isNull()) return null;
        return treeTypeFactory.deserialize(value, typeToken.getType(), nullSafeBinding);
    }

    @Override public void write(JsonStreamWriter writer, T value) throws IOException {
        JsonTreeSerializer<T> migrated = gsonAdapter;
        // Without a serializer, writing goes to the delegate, including null values.
        if (migrated == null) {
            resolveDelegate().write(writer, value);
        } else if (value == null) {
            writer.writeNull();
        } else {
            JsonStreams.write(migrated.serialize(value, typeToken.getType(), nullSafeBinding), writer);
        }
    }

    public final class SerializationContext implements TreeSerializationContext, TreeDeserializationContext {
        @Override
        public JsonNode serialize(Object src) {
            return context.toTree(src);
        }

        @Override
        public JsonNode serializeWithType(Object src, Type typeOfSrc) {
            return context.toTreeOfType(src, typeOfSrc);
        }

        @Override
        public <R> R deserialize(JsonNode json, Type typeOfT) throws OnuException {
            return context.fromTree(json, typeOfT);
        }
    }

    /**
     * Matches a single type, or optionally its raw type.
     */
    public static final class SingleTypeFactory implements CodecFactory {
        public final TypeInfo<?> typeToken;
        public final boolean exact;
        public final Class<?> rawType;
        public final JsonTreeDeserializer<?> deserializer;
        public final JsonTreeSerializer<?> serializer;

        public SingleTypeFactory(Object typeCodec,
                                  TypeInfo<?> typeToken, boolean exact, Class<?> rawType) {
            // A codec implementing both interfaces fills both fields.
            this.serializer = typeCodec instanceof JsonTreeSerializer
                    ? (JsonTreeSerializer<?>) typeCodec
                    : null;
            this.deserializer = typeCodec instanceof JsonTreeDeserializer
                    ? (JsonTreeDeserializer<?>) typeCodec
                    : null;
            // At least one of the two must be present.
            ArgumentChecks.checkArgument(serializer != null || deserializer != null);
            this.typeToken = typeToken;
            this.exact = exact;
            this.rawType = rawType;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> JsonCodec<T> create(JsonMapper gson, TypeInfo<T> type) {
            // A token matches that type, or in exact mode any type whose raw type is the token's
            // type. Without a token, matching goes by assignability to rawType.
            boolean matches = typeToken != null
                    ? typeToken.equals(type) || exact && typeToken.getType() == type.getRawType()
                    : rawType.isAssignableFrom(type.getRawType());
            // Returns null when this factory does not handle the type.
            return matches
                    ? new DelegatingTypeAdapter<T>(
                    (JsonTreeSerializer<T>) serializer, (JsonTreeDeserializer<T>) deserializer, gson, type, this)
                    : null;
        }
    }
}
