package com.ralvivan;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public final class JsonParser {
  /**
   * @param json a string containing a JSON value
   * @return the parsed Json
   * @throws JsonSyntaxException if the specified string is not valid JSON
   */
  public JsonElement parseString(String json) throws JsonSyntaxException {
    // The whole string must be one JSON value. Trailing non-whitespace content is rejected in
    // parse(Reader).
    return parse(new StringReader(json));
  }

  /**
   * @param reader a reader from which the JSON should be read
   * @return the parsed Json
   * @throws JsonIOException     if there is an IOException
   * @throws JsonSyntaxException if json is not valid or if non-whitespace content
   *                                       is left on the reader
   */
  public JsonElement parse(Reader reader) throws JsonIOException, JsonSyntaxException {
    try {
      JsonReader jsonReader = new JsonReader(reader);
      JsonElement element = parseReader(jsonReader);
      // Unless u() holds, any token other than END_DOCUMENT after the first value is a syntax
      // error.
      if (!element.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonSyntaxException("Did not consume the entire document.");
      }
      return element;
    } catch (MalformedJsonException e) {
      throw new JsonSyntaxException(e);
    } catch (IOException e) {
      throw new JsonIOException(e);
    } catch (NumberFormatException e) {
      throw new JsonSyntaxException(e);
    }
  }

  /**
   * @param reader the JSON reader from which one value is read
   * @return the parsed Json
   * @throws OnuException if parsing overflows the stack or runs out of memory
   */
  public JsonElement parseReader(JsonReader reader) throws JsonIOException, JsonSyntaxException {
    // The value read here is passed back in finally, so it is restored on both success and
    // failure.
    boolean lenient = reader.isLenient();
    reader.setLenient(true);
    try {

      return Streams.parse(reader);
    } catch (StackOverflowError e) {
      throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json",
              e);
    } catch (OutOfMemoryError e) {
      throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json",
              e);

    } finally {
      reader.setLenient(lenient);
    }
  }


}
