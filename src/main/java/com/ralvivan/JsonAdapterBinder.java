/*
 * Supplies a JSON codec for a type that carries Gson's @JsonAdapter annotation. create reads the
 * annotation from the raw type, and bindAdapter constructs the annotation's value class through
 * ConstructorConstructor and turns it into a JsonCodec. Types without the annotation yield null.
 */
package com.ralvivan;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;

/**
 * Given a type T, looks for the annotation
 * {@link com.ralvivan.JsonAdapter} and binds the
 * adapter specified in its
 * {@link com.ralvivan.JsonAdapter#value()} value.
 */
public final class JsonAdapterBinder implements JsonCodecFactory {

	public final ConstructorConstructor constructorConstructor;

	public JsonAdapterBinder(ConstructorConstructor constructorConstructor) {
		this.constructorConstructor = constructorConstructor;
	}

	@SuppressWarnings("unchecked") // Casts guarded by condition
										// tests.
	@Override
	public <T> JsonCodec<T> create(JsonContext gson,
			TypeToken<T> type) {
		JsonAdapter annotation = type
				.getRawType().getAnnotation(JsonAdapter.class);
		if (annotation == null) {
			return null;
		} else {
			return (JsonCodec<T>) bindAdapter(
					constructorConstructor, gson, type, annotation);
		}
	}

	public JsonCodec<?> bindAdapter(
			ConstructorConstructor constructorConstructor, JsonContext gson,
			TypeToken<?> type,
			JsonAdapter annotation) {
		// A new instance is constructed on each call.
		Object instance = constructorConstructor.get(
				TypeToken.get(annotation.value())).construct();
		JsonCodec<?> typeAdapter;
		if (instance instanceof JsonCodec) {
			typeAdapter = (JsonCodec<?>) instance;
		} else if (instance instanceof JsonCodecFactory) {
			typeAdapter = ((JsonCodecFactory) instance).create(gson,
					type);
		} else if (instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
			// An object that implements only one of the two interfaces leaves the other side null
			// in the DelegatingTypeAdapter.
			JsonSerializer serializer = instance instanceof JsonSerializer
					? (JsonSerializer) instance : null;
			JsonDeserializer deserializer = instance instanceof JsonDeserializer
					? (JsonDeserializer) instance : null;
			typeAdapter = new DelegatingTypeAdapter<Object>(serializer,
					deserializer, gson, (TypeToken) type, null);
		} else {
			throw new IllegalArgumentException(
					"Invalid attempt to bind an instance of "
							+ instance.getClass().getName()
							+ " as a @JsonAdapter for "
							+ type.toString()
							+ ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory,"
							+ " JsonSerializer or JsonDeserializer.");
		}
		// When nullSafe is set on the annotation, the codec is wrapped with nullSafe(); a null
		// codec skips this step.
		if (typeAdapter != null && annotation.nullSafe()) {
			typeAdapter = typeAdapter.nullSafe();
		}
		return typeAdapter;
	}

}
