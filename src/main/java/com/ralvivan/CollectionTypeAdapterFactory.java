/*
 * Converts JSON arrays to and from Java collections. create accepts only types whose raw class is
 * assignable to Collection. It resolves the element type, takes the element codec from the context
 * and a constructor for the concrete collection, and hands them to CollectionTypeAdapter. That
 * adapter reads each array item into a newly constructed collection and writes each element as an
 * array item; JSON null and a null collection map to each other.
 */
package com.ralvivan;

import com.google.gson.internal.GsonTypes;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Adapt a homogeneous collection of objects.
 */
public final class CollectionTypeAdapterFactory implements JsonCodecFactory {

  public final ConstructorConstructor constructorConstructor;


  public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
    this.constructorConstructor = constructorConstructor;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public <T> JsonCodec<T> create(JsonContext gson, TypeToken<T> typeToken) {
    Type type = typeToken.getType();
    Class<? super T> rawType = typeToken.getRawType();

    // Any non-Collection type yields null instead of a codec.
    if (!Collection.class.isAssignableFrom(rawType)) {
      return null;
    }

    Type elementType = GsonTypes.getCollectionElementType(type, rawType);
    // Looked up once per create call, so every element handled by the returned adapter goes
    // through this same codec.
    JsonCodec<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
    ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

    @SuppressWarnings("unchecked") // create() doesn't define a type parameter
    JsonCodec<T> result = new CollectionTypeAdapter(gson, elementType, elementTypeAdapter, constructor);
    return result;
  }

  public static final class CollectionTypeAdapter<E> extends JsonCodec<Collection<E>> {
    public final JsonCodec<E> elementAdapter;
    public final ObjectConstructor<? extends Collection<E>> constructor;

    public CollectionTypeAdapter(JsonContext gson, Type elementType,
        JsonCodec<E> elementAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
      // The context's element codec is kept only inside an ElementTypeAdapter built with the
      // element type, and all reads and writes go through that wrapper.
      this.elementAdapter =
          new ElementTypeAdapter<E>(gson, elementAdapter, elementType);
      this.constructor = constructor;
    }

    @Override public Collection<E> read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }

      Collection<E> collection = constructor.construct();
      in.beginArray();
      while (in.hasNext()) {
        E instance = elementAdapter.read(in);
        // Items are added in array order; if the constructed collection is a Set, duplicates
        // collapse by its equality.
        collection.add(instance);
      }
      in.endArray();
      return collection;
    }

    @Override public void write(JsonWriter out, Collection<E> collection) throws IOException {
      if (collection == null) {
        out.nullValue();
        return;
      }

      out.beginArray();
      // Elements are written in the collection's own iteration order.
      for (E element : collection) {
        elementAdapter.write(out, element);
      }
      out.endArray();
    }
  }

}
