// Stand-in for the tracker parameters of the MyTracker analytics SDK (renamed package
// ru.pelraro.android.mytracker, which no registry serves): whether activity starts and stops are
// tracked, and the language sent with each event.
package ru.pelraro.android.mytracker;

public class MyTrackerParams {

    private boolean trackingLaunchEnabled;
    private String lang;

    public void setTrackingLaunchEnabled(boolean trackingLaunchEnabled) {
        this.trackingLaunchEnabled = trackingLaunchEnabled;
    }

    boolean isTrackingLaunchEnabled() {
        return trackingLaunchEnabled;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    String getLang() {
        return lang;
    }
}
