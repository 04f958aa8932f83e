/*
 * Runs the first-run screen that creates feeds for the user without input. Once the view exists,
 * it hides the shared progress indicator, stretches the holder to the display size and starts its
 * own bar. About one second later, on the UI thread, it asks ReffererComposer for suggested feeds.
 * A non-empty suggestion is passed to FeedComposer.autoGenerateFeeds, and on success a
 * StartAutocreateScreenSkipEvent is posted, then the hello layer fades in and the loading layer
 * fades out on timed Handler steps. Each error, empty or failed path instead posts
 * RemoveAutocreateStartScreenEvent followed by ShowStartScreenEvent.
 */
package com.drarotro.views.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.ReffererComposer;
import com.drarotro.events.ProgressVisibilityControlEvent;
import com.drarotro.events.RemoveAutocreateStartScreenEvent;
import com.drarotro.events.ShowStartScreenEvent;
import com.drarotro.events.StartAutocreateScreenSkipEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.StreamModel;
import com.drarotro.views.customs.MyFragment;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;
import java.util.Map;

public class StartAutocreateFeeds extends MyFragment {
    public static String TAG = "StartAutocreateFeed";


    List<FeedTemplateModel> feedTemplateModels;
    List<StreamModel> streamModels;

    private RelativeLayout startAutocreateFeedHolder;
    RelativeLayout startAutocreateLoading;
    RelativeLayout startAutocreateHello;
    SmoothProgressBar startAutocreateControllerBar;
    Button startAutocreateOk;

    private boolean streamsGetted = false;
    private boolean feedTemplatesGetted = false;

    @Override
    public void onCreate(Bundle saved) {
        Log.i("MyNews", "notardq lifecycle");
        super.onCreate(saved);
        GA.getInstance().sendView("StartAutocreateFeed");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_autocreate_feeds, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("MyNews", "vbplat  onViewCreated");

        startAutocreateFeedHolder = (RelativeLayout)getView().findViewById(R.id.startAutocreateFeedHolder);
        startAutocreateLoading = (RelativeLayout)getView().findViewById(R.id.startAutocreateLoading);
        startAutocreateHello= (RelativeLayout)getView().findViewById(R.id.startAutocreateHello);
        startAutocreateControllerBar = (SmoothProgressBar)getView().findViewById(R.id.startAutocreateControllerBar);



        // Hides the shared progress indicator while this screen shows its own bar; the Ok button
        // posts the inverse before the screen is removed.
        ProgressVisibilityControlEvent progressVisibilityControlEvent = new ProgressVisibilityControlEvent();
        progressVisibilityControlEvent.setVisible(false);
        EventBus.getDefault().post(progressVisibilityControlEvent);
        startAutocreateOk = (Button)getView().findViewById(R.id.startAutocreateOk);
        super.onViewCreated(view, savedInstanceState);
        // Reads the display size in pixels, so the holder covers the whole screen whatever its
        // layout XML says. For example, a reported 1080x1920 gives the holder params a width of
        // 1080 and a height of 1920.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)startAutocreateFeedHolder.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        startAutocreateFeedHolder.setLayoutParams(layoutParams);
        // Starts the indeterminate bar, which is stopped only on the success path in createFeeds,
        // just before the hello fade.
        startAutocreateControllerBar.progressiveStart();


        // short pause before generating the feeds
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) {
                try {
                    // The sleep runs on the thread pool, not the UI thread, so the screen stays
                    // responsive. onPostExecute then calls doGenerate on the UI thread. An
                    // interrupt only ends the wait early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                doGenerate();
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Lets the user leave the screen: it restores the shared progress indicator and asks for
        // this screen to be removed.
        startAutocreateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressVisibilityControlEvent progressVisibilityControlEvent = new ProgressVisibilityControlEvent();
                progressVisibilityControlEvent.setVisible(true);
                EventBus.getDefault().post(progressVisibilityControlEvent);
                EventBus.getDefault().post(new RemoveAutocreateStartScreenEvent());
            }
        });
    }
    /**
     * Requests suggested feeds and passes any result to createFeeds, which makes the final check
     * for an empty suggestion.
     */
    public void doGenerate() {
        // onError and onEmpty send the start screen, as an empty suggestion does.
        ReffererComposer.getInstance().getSortedFeedsSuppouse(new ReffererComposer.SortedFeedsSuppouseDataHandler() {
            @Override
            public void haveSortedFeedsSuppouse(Map<Integer, Object> sortedFeeds, Object reffererObject) {
                createFeeds(sortedFeeds, reffererObject);
            }
            @Override
            public void onError() {
                EventBus.getDefault().post(new RemoveAutocreateStartScreenEvent());
                EventBus.getDefault().post(new ShowStartScreenEvent());
            }
            @Override
            public void onEmpty() {
                EventBus.getDefault().post(new RemoveAutocreateStartScreenEvent());
                EventBus.getDefault().post(new ShowStartScreenEvent());
            }
        });
    }
    /**
     * Turns suggested feeds into real ones. The selected feed id is cleared before the request, so
     * no earlier selection survives.
     */
    public void createFeeds(Map<Integer, Object> sortedFeeds, final Object reffererObject) {
        SettingsProvider.getInstance().resetSelectedFeedId();
        // A null map and an empty map are treated alike and lead straight to the start-screen
        // fallback in the else branch.
        final boolean someSelected = (sortedFeeds != null && sortedFeeds.size() > 0);
        Logger.log("bopal someSelected=" + someSelected);
        if (someSelected) {
            SettingsProvider.getInstance().setSelectedFeedId("");
            Logger.log("bopal send query");
            FeedComposer.getInstance().autoGenerateFeeds(sortedFeeds, new FeedComposer.HaveFeedsApiResults() {
                @Override
                public void onApiResultOk(List<FeedModel> feedModels) {
                    Logger.log("bopal onApiResultOk");
                    String pushedFeedId = null;
                    // The referrer is marked as handled only after feeds were created, so a failed
                    // request leaves it available for another try.
                    if (reffererObject != null) {
                        SettingsProvider.getInstance().setBroadcastedReferrerHandled(true);
                    }
                    // The first returned feed is the one passed on; a null or empty list leaves
                    // pushedFeedId null, and the skip event is still posted.
                    if (feedModels != null && feedModels.size() > 0) {
                        pushedFeedId = (feedModels.get(0)).get_id();
                    }
                    StartAutocreateScreenSkipEvent event = new StartAutocreateScreenSkipEvent();
                    event.setPushedFeedId(pushedFeedId);
                    EventBus.getDefault().post(event);
                    Logger.log("bopal start pause");
                    Handler handler = new Handler();
                    // Timeline after success: at 1550 ms the bar stops and the hello layer starts
                    // a 1150 ms fade-in. At 2100 ms the loading layer starts its own 1150 ms
                    // fade-out, so the two fades overlap.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAutocreateControllerBar.progressiveStop();
                            doHeeloScreen();
                            Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    removeLoadingScreen();
                                }
                            }, 550);
                        }
                    }, 1550);
                }
                @Override
                public void onApiResultFail() {
                    Logger.log("bopal onApiResultFail ");
                    EventBus.getDefault().post(new RemoveAutocreateStartScreenEvent());
                    EventBus.getDefault().post(new ShowStartScreenEvent());
                }
            });
        } else {
            Logger.log("bopal no someSelected");
            EventBus.getDefault().post(new RemoveAutocreateStartScreenEvent());
            EventBus.getDefault().post(new ShowStartScreenEvent());
        }
    }
    public void doHeeloScreen() {
        Logger.log("bopal doHeeloScreen");
        // Animates the hello layer's alpha from 0 to 1 over 1150 ms. Each update frame writes the
        // current value straight to the view.
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.setDuration(1150);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curAlpha = (float)animation.getAnimatedValue();
                startAutocreateHello.setAlpha(curAlpha);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Logger.log("bopal onAnimationStart");
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.log("bopal onAnimationEnd");
                // Pins the final alpha at exactly 1, so the layer ends fully opaque.
                startAutocreateHello.setAlpha(1);
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeAnimator.start();
    }
    public void removeLoadingScreen() {
        Logger.log("bopal doHeeloScreen");
        // Mirrors doHeeloScreen on the loading layer, taking alpha from 1 to 0 over 1150 ms so the
        // hello layer beneath shows through.
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1, 0);
        fadeAnimator.setDuration(1150);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curAlpha = (float)animation.getAnimatedValue();
                startAutocreateLoading.setAlpha(curAlpha);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Logger.log("bopal onAnimationStart");
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.log("bopal onAnimationEnd");
                // Pins the final alpha at exactly 0, so the loading layer ends fully transparent.
                startAutocreateLoading.setAlpha(0);
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        fadeAnimator.start();
    }




}
