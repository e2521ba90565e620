package com.ralvivan;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.Set;

/**
 * Members are held in an OrderedMap keyed by member name.
 */
public final class JsonObjectElement extends JsonElement {
	public final LinkedTreeMap<String, JsonElement> members = new LinkedTreeMap<>();

	@Override
	public JsonObjectElement deepCopy() {
		JsonObjectElement result = new JsonObjectElement();
		for (Map.Entry<String, JsonElement> entry : members.entrySet()) {
			result.put(entry.getKey(), entry.getValue().deepCopy());
		}
		return result;
	}



	public Set<Map.Entry<String, JsonElement>> entrySet() {
		return members.entrySet();
	}

	/**
	 * Returns the member with the specified name, or null if no such member exists.
	 */
	public JsonElement get(String memberName) {
		return members.get(memberName);
	}

	/**
	 * Returns the array member with the specified name, or null if no such member exists.
	 */
	public JsonArray getJsonArray(String memberName) {
		// Throws ClassCastException if the member exists but is not a JsonArray.
		return (JsonArray) members.get(memberName);
	}

	/**
	 * Returns the object member with the specified name, or null if no such member exists.
	 */
	public JsonObjectElement getJsonObject(String memberName) {
		// Throws ClassCastException if the member exists but is not a JsonObjectElement.
		return (JsonObjectElement) members.get(memberName);
	}

	/**
	 * Returns the primitive member with the specified name, or null if no such member exists.
	 */
	public JsonPrimitive getJsonPrimitive(String memberName) {
		return (JsonPrimitive) members.get(memberName);
	}

	/**
	 * Returns true if the specified member name have been used to store a member in this JSON object.
	 */
	public boolean has(String memberName) {
		return members.containsKey(memberName);
	}

	public Set<String> keySet() {
		return members.keySet();
	}

	public JsonElement remove(String memberName) {
		return members.remove(memberName);
	}

	@Override
	public boolean equals(Object o) {
		// Equal only to another JsonObjectElement whose member map is equal, so member values are
		// compared too.
		return (o == this) || (o instanceof JsonObjectElement && ((JsonObjectElement) o).members.equals(members));
	}

	@Override
	public int hashCode() {
		return members.hashCode();
	}

	/**
	 * Adds a member, which may be null.
	 */
	public void put(String memberName, JsonElement value) {
		// A null value is replaced by JsonNull.INSTANCE, so a raw null is never stored through put.
		if (value == null) {
			value = JsonNull.INSTANCE;
		}
		members.put(memberName, value);
	}

	private JsonElement wrapValue(Object value) {
		// All typed put methods share this: null becomes JsonNull.INSTANCE, and any other value is wrapped in a
		// new JsonPrimitive.
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		if (value instanceof Character) {
			return new JsonPrimitive((Character) value);
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		return new JsonPrimitive((String) value);
	}

    /**
     * Adds a Boolean member.
     */
    public void putBoolean(String memberName, Boolean value) {
        put(memberName, wrapValue(value));
    }

    /**
     * Adds a Character member.
     */
    public void putChar(String memberName, Character value) {
        put(memberName, wrapValue(value));
    }

	/**
	 * Adds a Number member.
	 */
	public void putNumber(String memberName, Number value) {
		put(memberName, wrapValue(value));
	}

	/**
	 * Adds a String member.
	 */
	public void putString(String memberName, String value) {
		put(memberName, wrapValue(value));
	}

	/**
	 * Returns the number of members in the JSON object.
	 */
	public int size() {
		return members.size();
	}
}
