package com.ralvivan;

import com.google.gson.reflect.TypeToken;

/**
 * Makes the JsonCodec of the types it handles; null for the others.
 */
public interface JsonCodecFactory {

    <T> JsonCodec<T> create(JsonContext context, TypeToken<T> type);
}
