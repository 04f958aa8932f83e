// Stand-in for the tracker of the MyTracker analytics SDK (renamed package
// ru.pelraro.android.mytracker, which no registry serves): after init() it writes each tracked
// event to the log under its app id.
package ru.pelraro.android.mytracker;

import android.util.Log;

public class Tracker {

    private final String appId;
    private boolean initialized;

    Tracker(String appId) {
        this.appId = appId;
    }

    public void init() {
        initialized = true;
    }

    void track(String what, String lang) {
        if (initialized) {
            Log.d("MyTracker", appId + " " + what + " lang=" + lang);
        }
    }
}
