package com.ralvivan;

/**
 * Given a type T, looks for the annotation
 * {@link com.ralvivan.JsonAdapterAnnotation} and binds the
 * adapter specified in its
 * {@link com.ralvivan.JsonAdapterAnnotation#value()} value.
 */
public final class JsonAdapterBinder implements TypeAdapterFactory {

	public final ConstructorProvider constructorConstructor;

	public JsonAdapterBinder(ConstructorProvider constructorConstructor) {
		this.constructorConstructor = constructorConstructor;
	}

	@SuppressWarnings("unchecked") // Casts guarded by condition
										// tests.
	@Override
	public <T> JsonCodec<T> create(JsonEngine gson,
			TypeDescriptor<T> type) {
		// Only the raw type's annotation is read; null means this factory does not handle the
		// type.
		JsonAdapterAnnotation annotation = type
				.getRawType().getAnnotation(JsonAdapterAnnotation.class);
		if (annotation == null) {
			return null;
		} else {
			return (JsonCodec<T>) bindAdapter(
					constructorConstructor, gson, type, annotation);
		}
	}

	public JsonCodec<?> bindAdapter(
			ConstructorProvider constructorConstructor, JsonEngine gson,
			TypeDescriptor<?> type,
			JsonAdapterAnnotation annotation) {
		// A new instance of the annotated class is made on every call.
		Object instance = constructorConstructor.get(
				TypeDescriptor.get(annotation.value())).construct();
		JsonCodec<?> typeAdapter;
		if (instance instanceof JsonCodec) {
			typeAdapter = (JsonCodec<?>) instance;
		} else if (instance instanceof TypeAdapterFactory) {
			// A factory may return null for this type, hence the null check before nullSafe.
			typeAdapter = ((TypeAdapterFactory) instance).create(gson,
					type);
		} else if (instance instanceof ValueSerializer || instance instanceof ValueDeserializer) {
			// A class may implement one or both; the missing side is passed as null.
			ValueSerializer serializer = instance instanceof ValueSerializer
					? (ValueSerializer) instance : null;
			ValueDeserializer deserializer = instance instanceof ValueDeserializer
					? (ValueDeserializer) instance : null;
			typeAdapter = new DelegatingTypeAdapter<Object>(serializer,
					deserializer, gson, (TypeDescriptor) type, null);
		} else {
			throw new IllegalArgumentException(
					"Invalid attempt to bind an instance of "
							+ instance.getClass().getName()
							+ " as a @JsonAdapter for "
							+ type.toString()
							+ ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory,"
							+ " JsonSerializer or JsonDeserializer.");
		}
		// Null handling is wrapped on only when the annotation asks for it.
		if (typeAdapter != null && annotation.nullSafe()) {
			typeAdapter = typeAdapter.nullSafe();
		}
		return typeAdapter;
	}

}
