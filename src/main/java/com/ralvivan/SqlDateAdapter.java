/*
 * Converts java.sql.Date to and from JSON strings in the "MMM d, yyyy" pattern, with JSON null
 * mapping to a null Date both ways. The factory hands out a new adapter only when the raw type is
 * exactly java.sql.Date and returns null for any other type.
 */
package com.ralvivan;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateAdapter extends JsonCodec<Date> {

  public static final JsonCodecFactory FACTORY = new JsonCodecFactory() {
    @Override public <T> JsonCodec<T> create(JsonContext gson, TypeToken<T> type) {
      return type.getRawType() == Date.class ? (JsonCodec<T>) new SqlDateAdapter() : null;
    }
  };

  /**
   * SimpleDateFormat is not thread-safe, so read and write are synchronized on the adapter; month
   * names follow the default locale.
   */
  public final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

  @Override public synchronized Date read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    try {
      long utilDate = dateFormat.parse(reader.nextString()).getTime();
      return new Date(utilDate);
    } catch (ParseException e) {
      throw new JsonSyntaxException(e);
    }
  }

  @Override public synchronized void write(JsonWriter writer, Date value) throws IOException {
    writer.value(value == null ? null : dateFormat.format(value));
  }
}
