/*
 * Yields the top-level JSON values of one input one by one. The reader is lenient, which lets
 * several values follow each other in a single source. hasNext peeks for END_DOCUMENT, and next
 * parses one whole element from the current position. hasNext turns reader errors into Gson's
 * unchecked JsonSyntaxException or JsonIOException.
 */
package com.ralvivan;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that lazily parses a sequence of JSON elements from a JSON input.
 */
public final class JsonTokenIterator implements Iterator<JsonElement> {
  public final JsonReader jsonReader;
  /**
   * Monitor held only while hasNext peeks.
   */
  public final Object lock;

  public JsonTokenIterator(String src) {
    this(new StringReader(src));
  }

  public JsonTokenIterator(Reader source) {
    this.jsonReader = new JsonReader(source);
    this.jsonReader.setLenient(true);
    this.lock = new Object();
  }

  @Override
  public boolean hasNext() {
    synchronized (lock) {
      try {
        return jsonReader.peek() != JsonToken.END_DOCUMENT;
      } catch (MalformedJsonException e) {
        throw new JsonSyntaxException(e);
      } catch (IOException e) {
        throw new JsonIOException(e);
      }
    }
  }

  @Override
  public JsonElement next() throws JsonParseException {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    try {
      final JsonElement json = Streams.parse(jsonReader);
      return json;
    } catch (StackOverflowError e) {
      throw new JsonParseException("Failed parsing JSON source to Json", e);
    } catch (OutOfMemoryError e) {
      throw new JsonParseException("Failed parsing JSON source to Json", e);
    } catch (JsonParseException e) {
      Throwable cause = e.getCause();
      // A parse that hits end of input inside an element carries an EOFException cause and is
      // reported as having no next element.
      if (cause instanceof EOFException){
        throw new NoSuchElementException();
      }
      throw e;
    }
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

}
