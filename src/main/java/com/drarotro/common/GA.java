/*
 * Sends analytics hits to two trackers, Google Analytics and MyTracker, through one lazily created
 * singleton. init must run first: it creates both trackers and replaces the UI_ACTIONS category
 * with the app label; until gaTracker exists, and whenever offline mode is on, sendView and
 * sendEvent return without sending. Each send runs on the shared AsyncTask thread pool, waits two
 * seconds, then records the hit with both trackers. sendFeedAdded maps the root a feed was added
 * from to one of the action names defined here.
 */
package com.drarotro.common;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drarotro.R;
import com.drarotro.enums.FeedRoots;

import java.util.Locale;

import ru.pelraro.android.mytracker.MyTracker;

public class GA {


    /**
     * Action names passed to sendEvent; each also becomes part of the MyTracker event name built
     * in sendEvent.
     */
    public static final String FEED_FROM_STREAM_ADDED = "Feed from stream added";
    public static final String FEED_FROM_RSS_ADDED = "Feed from rss added";
    public static final String FEED_FROM_TAG_ADDED = "Feed from tag added";
    public static final String FEED_FROM_TEMPLATE_ADDED = "Feed from template added";
    public static final String FEED_DELETED = "Feed deleted manually";
    public static final String FEED_UPDATED = "Feed updated manually";
    public static final String SOURCE_NAME_FEED = "Add separate feed by source name";
    public static final String FRIENDS_BANNER_ACCEPTED = "Friends banner accepted";
    public static final String FRIENDS_BANNER_DECLINE = "Friends banner declined";
    public static final String RSS_SELECTOR_DISPLAYED = "RSS selector displayed";
    public static final String FREEBASE_FEED_DISPLAYED = "Freebase feed displayed";
    public static final String SEARCH_FEED_DISPLAYED = "Search feed displayed";

    public static final String FEED_SCROLLED = "Feed scrolled";
    public static final String SHARE_CLICKED = "Share button clicked";
    public static final String IMAGE_DOWNLOAD_CLICKED = "Images save button clicked";
    public static final String VOTE_CLICKED = "Vote clicked";
    public static final String DOWNLOAD_FEEDS_CLICKED = "Feeds download clicked";

    public static final String NAVIGATION_OPENED = "Navigation opened";
    public static final String NAVIGATION_EDIT_CLICKED = "Navigation edit clicked";
    public static final String NAVIGATION_FEED_CLICKED = "Navigation feed clicked";
    public static final String NAVIGATION_REODERED = "Navigation reodered";
    public static final String NAVIGATION_SHARE_TO_FRIEND_CLICKED = "Navigation share friend clicked";

    public static final String FEED_LOADED = "Feed loaded";
    public static final String ONE_FEED_FEED_LOADED = "One feed loaded";

    public static final String ARTICLE_LOADED = "Article loaded";
    public static final String ARTICLE_TEXT_VIEW_LOADED = "Article textview loaded";
    public static final String VIDEO_YOUTUBE_LOADED = "Video Youtube loaded";
    public static final String ARTICLE_ONE_IMAGE_LOADED = "Article one image loaded";
    public static final String IMAGE_LOADED = "Image loaded";

    public static final String NOTIFICATION_DISPLAYED = "Notification displayed";
    public static final String NOTIFICATION_CLICKED = "Notification clicked";




    /**
     * Not final: init replaces it with the app label, and callers read it at the moment they call
     * sendEvent, so calls made after init use the label.
     */
    public static String UI_ACTIONS = "UI actions";

    private static GA instance;

    private GA() {
    }

    /**
     * Creates the instance on the first call, with no locking.
     */
    public static GA getInstance() {
        if(instance == null) {
            instance = new GA();
        }
        return instance;
    }

    private Tracker gaTracker;
    private ru.pelraro.android.mytracker.Tracker myTracker;


    public void init(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        // Tracker settings come from the global_tracker XML resource; advertising ID collection is
        // switched on for this tracker.
        gaTracker = analytics.newTracker(R.xml.global_tracker);
        gaTracker.enableAdvertisingIdCollection(true);

        // MyTracker is set to track launches and report the device language, such as "en", before
        // its init call.
        myTracker = MyTracker.createTracker("MYTRACKER_APP_ID", context);
        MyTracker.getTrackerParams().setTrackingLaunchEnabled(true);
        MyTracker.getTrackerParams().setLang(Locale.getDefault().getLanguage());
        myTracker.init();

        UI_ACTIONS = Helper.getAppLable(context);
    }

    public void sendView(final String viewHame) {
        Logger.log("GoogleAnalytics sendView =" + viewHame);

        // Before init or in offline mode the view is dropped, not queued for later.
        if(gaTracker == null || SettingsProvider.getInstance().isOffLineMode()) {return;}

        // THREAD_POOL_EXECUTOR runs tasks in parallel, so two quick calls may reach the trackers
        // in either order.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // An interrupt only prints the stack trace; the hit is still sent, just
                    // sooner.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The tracker is shared by the pool's tasks, so its screen name is set and sent
                // in one step.
                synchronized (gaTracker) {
                    gaTracker.setScreenName(viewHame);
                    gaTracker.send(new HitBuilders.AppViewBuilder().build());
                }

                // A view named "Main" is recorded in MyTracker as "activity_Main".
                MyTracker.trackEvent("activity_" + viewHame);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Logger.log("gaga9 sending view!");
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Roots other than these four send nothing, since the switch has no default; the criteria
     * string becomes the event label.
     */
    public void sendFeedAdded(FeedRoots feedRoots, String criteria) {
        Logger.log("jlapd feedRoots=" + feedRoots.name() + " criteria=" + criteria);
        switch (feedRoots) {
            case STREAM:
                sendEvent(GA.UI_ACTIONS, GA.FEED_FROM_STREAM_ADDED, criteria, 0l);
                break;
            case RSS:
                sendEvent(GA.UI_ACTIONS, GA.FEED_FROM_RSS_ADDED, criteria, 0l);
                break;
            case TEMPLATE:
                sendEvent(GA.UI_ACTIONS, GA.FEED_FROM_TEMPLATE_ADDED, criteria, 0l);
                break;
            case TAG:
                sendEvent(GA.UI_ACTIONS, GA.FEED_FROM_TAG_ADDED, criteria, 0l);
                break;
        }
    }

    /**
     * Category, action, label and value go to the hit unchanged; the callers in this class pass 0
     * as the value.
     */
    public void sendEvent(final String category, final String action, final String label, final Long value) {
        Logger.log("GoogleAnalytics sendEvent =" + action + " label=" + label);

        if(gaTracker == null || SettingsProvider.getInstance().isOffLineMode()) {return;}

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // As in sendView, an interrupted wait is printed and the event is still sent.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.log("gaga9 sending event!");
                // Unlike sendView this send is not inside a synchronized block; no screen name is
                // set on the tracker first.
                gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());

                // Category "UI actions" with action "Vote clicked" gives the MyTracker name
                // "event_UI actions_Vote clicked".
                MyTracker.trackEvent("event_" + category + "_" + action);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
