/*
 * A stand-in for HockeySDK's CrashManager (crash reporting to the HockeyApp service). The served
 * HockeySDK refuses the app's placeholder app id, and its service can't be had here: this stand-in
 * only logs which app id registered, and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

    public static void register(Context context, String appIdentifier) {
        Log.i("CrashManager", "registered " + appIdentifier + " for " + context.getPackageName());
    }
}
