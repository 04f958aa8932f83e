/*
 * Helpers for verbose logging that split long text into 2500-character lines under one tag and
 * find the calling class and method from the stack trace.
 */
package com.drarotro.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Logger {

    private static void longInfoWho(String str, String whoClass, String whoMethod) {
        int maxLogStringSize = 2500;
        // For 6000 chars, i runs from 0 to 2, giving 0-2500, 2500-5000 and 5000-6000. A length
        // that is an exact multiple also logs a final empty chunk.
        for (int i = 0; i <= str.length() / maxLogStringSize; i++) {
            int start = i * maxLogStringSize;
            int end = (i + 1) * maxLogStringSize;
            end = end > str.length() ? str.length() : end;
            Log.v("MyNews", whoClass + "." + whoMethod + " " + str.substring(start, end));
        }
    }

    public static void log(String value){
    }

    public static void log(String value, boolean file){
    }

    public static Map<String, String> getMethodName(){
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        int i = 0;
        Map<String, String> ret = new HashMap<>();
        // Frame 4 is the caller of the logging method
        for (StackTraceElement ste : stes) {
            if (i == 4) {
                String[] classes = ste.getClassName().split("\\.");
                // Keeps the text after the last dot, so nested classes keep their $ part.
                ret.put("class", classes[classes.length - 1]);
                ret.put("method", ste.getMethodName());
                break;
            }
            i++;
        }

        return ret;
    }

}
