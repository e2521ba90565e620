/*
 * Converts java.sql.Time to and from JSON strings in the 12-hour pattern hh:mm:ss a, mapping JSON
 * null to null both ways. FACTORY supplies a new adapter only when the raw type is exactly Time
 * and returns null for any other type.
 */
package com.ralvivan;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间类型的Json适配器
 */
public final class SqlTimeAdapter extends JsonCodec<Time> {
    public static final  JsonCodecFactory FACTORY = new JsonCodecFactory() {
        @Override
        public <T> JsonCodec<T> create(JsonContext gson, TypeToken<T> type) {
            return  type.getRawType() == Time.class ? (JsonCodec<T>) new SqlTimeAdapter() : null;
        }
    };
    /**
     * SimpleDateFormat holds mutable state, which is why read and write synchronize on this shared
     * instance; the AM/PM marker follows the default locale.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public  synchronized Time read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL){
            in.nextNull();
            return null;
        }
        try{
            // Text without a date parses onto the epoch day, so "03:15:00 PM" becomes 15:15 on
            // that day in the default time zone; unparseable text becomes a JsonSyntaxException.
            Date date = dateFormat.parse(in.nextString());
            return new Time(date.getTime());
        }catch (ParseException e){
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Time value) throws IOException {
        out.value(value == null ? null : dateFormat.format(value));
    }
}
