/*
 * Static logging wrappers over android.util.Log that prefix each message with the current Date
 * text and do nothing while enabled is false.
 */
package com.ralvivan;

import android.util.Log;

import java.util.Date;

/**
 * xdsl日志
 */
public class XdslLog
{
    public static boolean enabled = false;// 开关

    static{
        // Compares this class's simple name, XdslLog, with a fixed literal, so the flag starts out
        // false; other code can still set the public field.
        enabled = "LogXdslBase".equals(XdslLog.class.getSimpleName());
    }

    public static void logVerbose(String tag,String msg){
        if(enabled)Log.v(tag,new Date().toString()+msg);
    }

    public static void logInfo(String tag,String msg){
        if(enabled)Log.i(tag,new Date().toString()+msg);
    }

    public static void logDebug(String tag,String msg){
        if(enabled)Log.d(tag,new Date().toString()+msg);
    }

    public static void logAssert(String tag,String msg){
        if(enabled)Log.println(Log.ASSERT, tag,new Date().toString()+msg);
    }

    public static void logError(String tag,String msg){
        if(enabled)Log.e(tag,new Date().toString()+msg);
    }

    public static void logWarn(String tag,String msg){
        if(enabled)Log.w(tag,new Date().toString()+msg);
    }
}
