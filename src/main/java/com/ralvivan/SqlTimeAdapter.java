package com.ralvivan;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间类型的Json适配器
 */
public final class SqlTimeAdapter extends io<Time> {
    /**
     * Handles only the exact Time type and returns null for every other type.
     */
    public static final  jo FACTORY = new jo() {
        @Override
        public <T> io<T> a(qn  gson, wp<T> type) {
            return  type.f() == Time.class ? (io<T>) new SqlTimeAdapter() : null;
        }
    };
    /**
     * Uses a 12-hour pattern with an AM/PM marker, e.g. "03:15:00 PM". The date part of a parsed
     * value is not in the pattern.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a");

    /**
     * Synchronized because SimpleDateFormat is not thread-safe and this instance is shared.
     */
    @Override
    public  synchronized Time e(xp in) throws IOException {
        // A NULL token is consumed before returning null, so the reader moves past it.
        if(in.P0() == zp.NULL){
            in.L0();
            return null;
        }
        try{
            Date date = dateFormat.parse(in.N0());
            return new Time(date.getTime());
        }catch (ParseException e){
            // ParseException is not an IOException, so it must be wrapped to leave this method.
            throw new go(e);
        }
    }

    @Override
    public synchronized void i(aq out, Time value) throws IOException {
        out.T0(value == null ? null : dateFormat.format(value));
    }
}
