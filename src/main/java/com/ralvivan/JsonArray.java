/*
 * A Gson JsonElement holding an ordered list of elements, exposed as the public items field. add
 * and the typed add methods store JsonNull.INSTANCE in place of null and wrap plain values in
 * JsonPrimitive. The getAs accessors treat a one-element array as that element and throw
 * IllegalStateException for any other size, including empty. Equality and hashing follow the
 * list's contents and order.
 */
package com.ralvivan;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
  public final List<JsonElement> items;

  public JsonArray() {
    items = new ArrayList<>();
  }

  /**
   * Capacity only presizes the backing list; the array still starts empty.
   */
  public JsonArray(int capacity) {
    items = new ArrayList<>(capacity);
  }

  public void addNumber(Number num) {
    items.add(num == null ? JsonNull.INSTANCE : new JsonPrimitive(num));
  }

  public void addString(String str) {
    items.add(str == null ? JsonNull.INSTANCE : new JsonPrimitive(str));
  }

  /**
   * Copies references only, so both arrays share the same element objects; use deepCopy for
   * independent copies.
   */
  public void addAll(JsonArray array) {
    items.addAll(array.items);
  }

  public boolean contains(JsonElement element) {
    return items.contains(element);
  }

  /**
   * Each element is copied through its own deepCopy, so nested arrays and objects are duplicated
   * at every level; an empty array yields a new empty array, not this one.
   */
  @Override
  public JsonArray deepCopy() {
    if (!items.isEmpty()) {
      JsonArray result = new JsonArray(items.size());
      for (JsonElement element : items) {
        result.add(element.deepCopy());
      }
      return result;
    }
    return new JsonArray();
  }

  public int size() {
    return items.size();
  }

  public void add(JsonElement element) {
    items.add(element == null ? JsonNull.INSTANCE : element);
  }

  public void addBoolean(Boolean bool) {
    items.add(bool == null ? JsonNull.INSTANCE : new JsonPrimitive(bool));
  }

  public void addCharacter(Character character) {
    items.add(character == null ? JsonNull.INSTANCE : new JsonPrimitive(character));
  }

  public JsonElement get(int i) {
    return items.get(i);
  }

  /**
   * Removes the {@code i}-th element of this array.
   */
  public JsonElement removeAt(int i) {
    // Throws IndexOutOfBoundsException unless 0 <= i < size(); later elements shift left by one.
    return items.remove(i);
  }

  /**
   * Removes the first occurrence of the specified element from this array, if it is present.
   * Returns true if the array contained the specified element.
   */
  public boolean remove(JsonElement element) {
    return items.remove(element);
  }

  /**
   * Replaces in place and returns the old element; unlike add, it stores the argument as given, so
   * null is kept as null.
   */
  public JsonElement set(int i, JsonElement element) {
    return items.set(i, element);
  }

  @Override
  public Number getAsNumber() {
    // For example, [5] yields 5, while [] or [1, 2] throw.
    if (items.size() == 1) {
      return items.get(0).getAsNumber();
    }
    throw new IllegalStateException();
  }

  @Override
  public String getAsString() {
    if (items.size() == 1) {
      return items.get(0).getAsString();
    }
    throw new IllegalStateException();
  }

  @Override
  public double getAsDouble() {
    if (items.size() == 1) {
      return items.get(0).getAsDouble();
    }
    throw new IllegalStateException();
  }

  @Override
  public BigDecimal getAsBigDecimal() {
    if (items.size() == 1) {
      return items.get(0).getAsBigDecimal();
    }
    throw new IllegalStateException();
  }

  @Override
  public BigInteger getAsBigInteger() {
    if (items.size() == 1) {
      return items.get(0).getAsBigInteger();
    }
    throw new IllegalStateException();
  }

  @Override
  public float getAsFloat() {
    if (items.size() == 1) {
      return items.get(0).getAsFloat();
    }
    throw new IllegalStateException();
  }

  @Override
  public long getAsLong() {
    if (items.size() == 1) {
      return items.get(0).getAsLong();
    }
    throw new IllegalStateException();
  }

  @Override
  public int getAsInt() {
    if (items.size() == 1) {
      return items.get(0).getAsInt();
    }
    throw new IllegalStateException();
  }

  @Override
  public byte getAsByte() {
    if (items.size() == 1) {
      return items.get(0).getAsByte();
    }
    throw new IllegalStateException();
  }

  @Override
  public char getAsCharacter() {
    if (items.size() == 1) {
      return items.get(0).getAsCharacter();
    }
    throw new IllegalStateException();
  }

  @Override
  public short getAsShort() {
    if (items.size() == 1) {
      return items.get(0).getAsShort();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean getAsBoolean() {
    if (items.size() == 1) {
      return items.get(0).getAsBoolean();
    }
    throw new IllegalStateException();
  }

  @Override
  public Iterator<JsonElement> iterator() {
    return items.iterator();
  }

  @Override
  public boolean equals(Object obj) {
    // Order matters: [1, 2] and [2, 1] are not equal, and an object that is not a JsonArray never
    // is.
    return (obj==this) || (obj instanceof JsonArray
                ? ((JsonArray)obj).items.equals(items) : false);
  }

  @Override
  public int hashCode() {
    // Matches equals; changing the items changes the hash, so an array used as a hash key should
    // not be changed.
    return items.hashCode();
  }
}
