// Stand-in for Tracer, the logger of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): writes to the Android log.
package ru.pelraro.android.mytarget;

import android.util.Log;

public class Tracer {

    private static final String TAG = "myTarget";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
