// Stand-in for MyTracker, the static facade of the MyTracker analytics SDK (under the renamed
// package ru.pelraro.android.mytracker, which no registry serves). There is no tracking server
// here: each event goes to the log through the Tracker made by createTracker, once it is
// initialised.
package ru.pelraro.android.mytracker;

import android.app.Activity;
import android.content.Context;

public class MyTracker {

    private static Tracker tracker;
    private static final MyTrackerParams trackerParams = new MyTrackerParams();

    public static Tracker createTracker(String appId, Context context) {
        tracker = new Tracker(appId);
        return tracker;
    }

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    public static void trackEvent(String name) {
        track("event " + name);
    }

    public static void trackLoginEvent() {
        track("login");
    }

    public static void trackRegistrationEvent() {
        track("registration");
    }

    public static void onStartActivity(Activity activity) {
        if (trackerParams.isTrackingLaunchEnabled()) {
            track("start " + activity.getClass().getSimpleName());
        }
    }

    public static void onStopActivity(Activity activity) {
        if (trackerParams.isTrackingLaunchEnabled()) {
            track("stop " + activity.getClass().getSimpleName());
        }
    }

    private static void track(String what) {
        if (tracker != null) {
            tracker.track(what, trackerParams.getLang());
        }
    }
}
