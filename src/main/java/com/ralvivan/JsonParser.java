package com.ralvivan;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public final class JsonParser {
  /**
   * @param json a string containing a JSON value
   * @return the parsed Json
   * @throws JsonSyntaxError if the specified string is not valid JSON
   */
  public JsonElement parseString(String json) throws JsonSyntaxError {
    // The whole string must be one JSON value. Trailing non-whitespace content is rejected in
    // parse(Reader).
    return parse(new StringReader(json));
  }

  /**
   * @param reader a reader from which the JSON should be read
   * @return the parsed Json
   * @throws JsonIOError     if there is an IOException
   * @throws JsonSyntaxError if json is not valid or if non-whitespace content
   *                                       is left on the reader
   */
  public JsonElement parse(Reader reader) throws JsonIOError, JsonSyntaxError {
    try {
      JsonReader jsonReader = new JsonReader(reader);
      JsonElement element = parseReader(jsonReader);
      // Unless u() holds, any token other than END_DOCUMENT after the first value is a syntax
      // error.
      if (!element.u() && jsonReader.P0() != JsonToken.END_DOCUMENT) {
        throw new JsonSyntaxError("Did not consume the entire document.");
      }
      return element;
    } catch (MalformedJsonError e) {
      throw new JsonSyntaxError(e);
    } catch (IOException e) {
      throw new JsonIOError(e);
    } catch (NumberFormatException e) {
      throw new JsonSyntaxError(e);
    }
  }

  /**
   * @param reader the JSON reader from which one value is read
   * @return the parsed Json
   * @throws OnuException if parsing overflows the stack or runs out of memory
   */
  public JsonElement parseReader(JsonReader reader) throws JsonIOError, JsonSyntaxError {
    // The value read here is passed back in finally, so it is restored on both success and
    // failure.
    boolean lenient = reader.C0();
    reader.U0(true);
    try {

      return JsonElementReader.parse(reader);
    } catch (StackOverflowError e) {
      throw new OnuException("Failed parsing JSON source: " + reader + " to Json",
              e);
    } catch (OutOfMemoryError e) {
      throw new OnuException("Failed parsing JSON source: " + reader + " to Json",
              e);

    } finally {
      reader.U0(lenient);
    }
  }


}
