/*
 * Keeps the device's GCM topic subscriptions in line with the regular feeds. updateGcmTopicIds
 * collects each regular feed's topic key and passes the list to subscribeOnlyThisTopics. That
 * method compares the list with the topics saved in SettingsProvider, then unsubscribes stale
 * topics and subscribes the desired ones on a background thread. It saves the desired list only
 * when no IOException occurred. The other entry points decide only when the update runs: now on
 * the main thread, only when nothing is saved yet, or after a 20 second wait. init must supply a
 * Context before any subscription work, because GcmPubSub is obtained from it.
 */
package com.drarotro.composers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmPubSub;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.models.DomainModel;
import com.drarotro.models.FeedModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GcmComposer {

    public static String INDX_TITLE = "INDX_TITLE";
    public static String INDX_TYPE = "INDX_TYPE";
    public static String INDX_FEEDID = "INDX_FEEDID";
    public static String INDX_ARTICLEID = "INDX_ARTICLEID";
    public static String INDX_RENDER = "INDX_RENDER";
    private static GcmComposer instance;
    private final Map<String, DomainModel> domainModelsComposed = new HashMap<>();


    private static int TOPIC_UPDATE_MAX_TRYOUTS = 3;
    /**
     * Set by init and used by the background task to obtain GcmPubSub.
     */
    private Context context;
    private int topicUpdateTryOuts = 0;

    private GcmComposer() {
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Creates the single instance on first call. init is a separate step, so a fresh instance has
     * no context until init runs.
     */
    public static GcmComposer getInstance() {
        if (instance == null) {
            instance = new GcmComposer();
        }

        return instance;
    }

    public void updateGcmTokensIfEmpty() {
        Logger.log("gcmak updateGcmTokensIfEmpty");
        // A null or empty saved topic list counts as never subscribed and triggers a full update;
        // otherwise nothing happens.
        if (SettingsProvider.getInstance().getGcmTopicIds() == null || SettingsProvider.getInstance().getGcmTopicIds().size() <= 0) {
            updateGcmTopicIdsOnMainThread();
        } else {
            Logger.log("gcmak initial topics already ubsribed");
        }
    }


    public void updateTopicIdsDelayed() {
        Logger.log("gcmak updateTopicIdsDelayed");
        // The sleep of 1000 * 20 milliseconds, which is 20 seconds, runs on a pool thread so the
        // caller is not blocked. onPostExecute then runs on the main thread and starts the update.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    Thread.sleep(1000 * 20);
                } catch (InterruptedException e) {
                    // An interruption only cuts the wait short; the update still runs.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                updateGcmTopicIds();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Subscribes the regular feeds' topics now, on the main thread that updateGcmTopicIds needs.
     */
    public void updateGcmTopicIdsOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateGcmTopicIds();
            }
        });
    }

    public void updateGcmTopicIds() {
        // In one-feed mode, or when there are no regular feeds, the method returns without
        // touching subscriptions and leaves the saved topics as they were.
        Logger.log("gcmak needUpdateGcm");
        //populate topics from feeds
        if (!SettingsProvider.getInstance().isOneFeed() && FeedComposer.getInstance().getOnlyRegularFids() != null && FeedComposer.getInstance().getOnlyRegularFids().size() > 0) {

            List<String> topicIds = new ArrayList<>();
            Logger.log("gcmak populate");
            for (String fid : FeedComposer.getInstance().getOnlyRegularFids()) {
                FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(fid);
                Logger.log("gcmak feedModel=" + feedModel);
                // Feeds with no query or no topic key contribute nothing, so the desired list can
                // be shorter than the feed list.
                if (feedModel.getQuery() != null && feedModel.getQuery().getGcmTopicKey() != null) {
                    Logger.log("gcmak feedModel.getQuery().getGcmTopicKey()=" + feedModel.getQuery().getGcmTopicKey());
                    topicIds.add(feedModel.getQuery().getGcmTopicKey());
                }
            }

            subscribeOnlyThisTopics(topicIds);

        }
    }

    public void subscribeOnlyThisTopics(final List<String> desiredTopicIds) {

        Logger.log("gcmak");

        final String token = SettingsProvider.getInstance().getGcmToken();

        // Without a saved GCM token nothing is unsubscribed, subscribed or saved.
        if (token != null) {

            Logger.log("gcmak token!=null");

            List<String> currentTopicIds = SettingsProvider.getInstance().getGcmTopicIds();
            // A missing saved list is treated as empty, so every desired topic is new and nothing
            // is deleted.
            if (currentTopicIds == null) {
                currentTopicIds = new ArrayList<>();
            }

            final List<String> deleteTopicIds = new ArrayList<>();
            List<String> subscribeTopicIds = new ArrayList<>();
            // Stale topics are the saved ones absent from the desired list. Example: saved [a, b]
            // and desired [b, c] give delete [a]; the loop below then subscribes both b and c, so
            // b is subscribed again.
            for (String currentTopicId : currentTopicIds) {
                if (!desiredTopicIds.contains(currentTopicId)) {
                    deleteTopicIds.add(currentTopicId);
                }
            }

            Logger.log("gcmak currentTopicIds=" + TextUtils.join(",", currentTopicIds));
            Logger.log("gcmak deleteTopicIds=" + TextUtils.join(",", deleteTopicIds));
            Logger.log("gcmak desiredTopicIds=" + TextUtils.join(",", desiredTopicIds));


            //unsubscribe stale topics, then subscribe desired ones
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Per-task flag, written in doInBackground and read in onPostExecute, which
                // AsyncTask runs after the background work ends.
                private boolean failed = false;

                @Override
                protected Void doInBackground(Void... params) {
                    Logger.log("gcmak doInBackground");
                    try {

                        // Unsubscribing runs before subscribing. An IOException stops both loops
                        // at that point, and the calls already made stay in effect.
                        for (String deleteTopicId : deleteTopicIds) {
                            // Topic names are sent with the /topics/ prefix, while the saved list
                            // holds the bare keys.
                            GcmPubSub.getInstance(context).unsubscribe(token, "/topics/" + deleteTopicId);
                            Logger.log("gcmak unsubscribed =" + deleteTopicId);
                        }

                        for (String desiredTopicId : desiredTopicIds) {
                            // Subscribe desired topics
                            GcmPubSub.getInstance(context).subscribe(token, "/topics/" + desiredTopicId, null);
                            Logger.log("gcmak subscribed =" + desiredTopicId);
                        }


                    } catch (IOException e) {
                        Logger.log("gcmak IOException! " + e.getMessage());
                        e.printStackTrace();
                        failed = true;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Logger.log("gcmak onPostExecute");
                    // After an IOException the stored list stays as it was, so the next update
                    // unsubscribes its stale topics and subscribes the desired ones again. This
                    // also requires init to have set the context first.
                    if (!failed) {
                        SettingsProvider.getInstance().setGcmTopicIds(desiredTopicIds);
                    }
                }
            };

            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
