/*
 * Converts values of one type to and from JSON with Gson's streaming reader and writer: subclasses
 * supply write and read, and the final helpers route strings, Readers, Writers and JsonElement
 * trees through those two methods. nullSafe wraps a codec so JSON null maps to a Java null in both
 * directions.
 */
package com.ralvivan;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

public abstract class JsonCodec<T> {

    public abstract void write(JsonWriter out, T value) throws IOException;

    public abstract T read(JsonReader in) throws IOException;

    public final JsonCodec<T> nullSafe() {
        return new JsonCodec<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    JsonCodec.this.write(out, value);
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Peeking does not consume the token, so a non-null value is still intact for the
                // wrapped read.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return JsonCodec.this.read(in);
            }
        };
    }


    public final T fromReader(Reader input) throws IOException {
        // Reads one value; input after it is not checked and the Reader is not closed.
        return read(new JsonReader(input));
    }


    public final T fromString(String s) throws IOException {
        return fromReader(new StringReader(s));
    }


    public final T fromJsonTree(JsonElement jsonElement) {
        try {
            // JsonTreeReader walks an in-memory tree, and any IOException is rethrown unchecked as
            // JsonIOException.
            return read(new JsonTreeReader(jsonElement));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }


    public final String toJson(T value) {
        StringWriter stringWriter = new StringWriter();
        try {
            writeTo(stringWriter, value);
        } catch (IOException e) {
            // StringWriter itself does not throw IOException, so one reaching here comes from
            // write and becomes an AssertionError.
            throw new AssertionError(e);
        }
        return stringWriter.toString();
    }


    public final void writeTo(Writer out, T value) throws IOException {
        write(new JsonWriter(out), value);
    }

    public final JsonElement toJsonElement(T value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

}
