/*
 * Lists the ten kinds of token a JSON stream can yield, including document end.
 */
package com.ralvivan;

public enum JsonToken {
  BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT,
  END_OBJECT, NAME, STRING, NUMBER,
  BOOLEAN, NULL, END_DOCUMENT;

  JsonToken() {

  }
}
