/*
 * Start-up screen that automatically creates feeds from a list of template ids, then fades from a
 * loading view to a greeting view. setModel supplies the ids, which onSaveInstanceState stores and
 * onCreate restores. onViewCreated hides the global progress indicator and starts loading all
 * templates. When they arrive, createFeeds sends the matching ones through FeedComposer. Success
 * posts StartAutocreateScreenSkipEvent with the first new feed id and runs two timed animations. A
 * load failure, a request failure or no matching template posts RemoveAutocreateStartScreenEvent
 * and ShowStartScreenEvent.
 */
package com.drarotro.views.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.drarotro.composers.FeedTemplatesComposer;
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

import java.util.ArrayList;
import java.util.List;

public class OneFeedAutocreateFeeds extends MyFragment {
    /**
     * Public, mutable tag string for this fragment.
     */
    public static String TAG="OneFeedAutocreateFeeds";

    SmoothProgressBar startAutocreateControllerBar;
    RelativeLayout startAutocreateHello;
    RelativeLayout startAutocreateLoading;
    Button startAutocreateOk;
    private RelativeLayout startAutocreateFeedHolder;
    List<StreamModel> streamModels;
    List<FeedTemplateModel> feedTemplateModels;
    private List<String> templateIds;
    private boolean streamsGetted = false;
    private boolean feedTemplatesGetted = false;

    public void onCreate(Bundle saved) {
        Log.i("MyNews", "notardq lifecycle");
        super.onCreate(saved);
        // After recreation setModel is not called again, so the ids come from the saved state.
        if (saved != null) {
            // getStringArrayList returns null when the key is absent. In that case templateIds
            // stays as it was, which is null for a new instance.
            templateIds = saved.getStringArrayList(TEMPLATE_IDS_KEY);
        }
        GA.getInstance().sendView("StartAutocreateFeed");
    }

    static final String TEMPLATE_IDS_KEY = "templateIds";
    @Override
    public void onSaveInstanceState(Bundle toSave) {
        // Copies the ids into an ArrayList, because Bundle stores only that list type. templateIds
        // must be non-null here, or the ArrayList constructor throws.
        toSave.putStringArrayList(TEMPLATE_IDS_KEY, new ArrayList<>(templateIds));
        super.onSaveInstanceState(toSave);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.onefeed_autocreate_feeds, container, false);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("MyNews", "vbplat  onViewCreated");
        startAutocreateFeedHolder = (RelativeLayout)getView().findViewById(R.id.startAutocreateFeedHolder);
        startAutocreateLoading = (RelativeLayout)getView().findViewById(R.id.startAutocreateLoading);
        startAutocreateHello = (RelativeLayout)getView().findViewById(R.id.startAutocreateHello);
        startAutocreateControllerBar = (SmoothProgressBar)getView().findViewById(R.id.startAutocreateControllerBar);
        //hide progress
        ProgressVisibilityControlEvent progressVisibilityControlEvent = new ProgressVisibilityControlEvent();
        progressVisibilityControlEvent.setVisible(false);
        EventBus.getDefault().post(progressVisibilityControlEvent);
        startAutocreateOk = (Button)getView().findViewById(R.id.startAutocreateOk);
        super.onViewCreated(view, savedInstanceState);
        // Loading starts from onViewCreated, so setModel must be called before the view is
        // created (a recreated fragment has the ids from its saved state).
        getFeedTemplates();
        startAutocreateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show progress
                ProgressVisibilityControlEvent progressVisibilityControlEvent = new ProgressVisibilityControlEvent();
                progressVisibilityControlEvent.setVisible(true);
                EventBus.getDefault().post(progressVisibilityControlEvent);
                EventBus.getDefault().post(new RemoveAutocreateStartScreenEvent());
            }
        });
    }

    public void setModel(List<String> templateIds) {
        this.templateIds = templateIds;
    }

    /**
     * The handler ignores the list it is given: createFeeds looks each template up by id in
     * FeedTemplatesComposer instead.
     */
    public void getFeedTemplates() {
        FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler() {
            @Override
            public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplateModels) {
                createFeeds();
            }
            @Override
            public void onError() {
                EventBus.getDefault().post(new RemoveAutocreateStartScreenEvent());
                EventBus.getDefault().post(new ShowStartScreenEvent());
            }
        }, false, SettingsProvider.getInstance().getLang(), true);
    }

    public void createFeeds() {
        final List<FeedTemplateModel> feedTemplateModels = new ArrayList<>();
        //Selected feed id must be reset
        SettingsProvider.getInstance().resetSelectedFeedId();
        // Ids without a known template are skipped. For ids [a, b, c] where b is unknown, two
        // templates are sent.
        for (String feedTemplateId : templateIds) {
            if (FeedTemplatesComposer.getInstance().getFeedTemplate(feedTemplateId) != null) {
                FeedTemplateModel feedTemplateModel = FeedTemplatesComposer.getInstance().getFeedTemplate(feedTemplateId);
                // Each template's selected criteria ids are cleared on the object the composer
                // returns, before the request is sent.
                feedTemplateModel.getSelectedCriteriaIds().clear();
                feedTemplateModels.add(feedTemplateModel);
            }
        }
        if (feedTemplateModels.size() > 0) {
            SettingsProvider.getInstance().setSelectedFeedId("");
            Logger.log("bopal send query");
            // Only the first list (templates) is filled in this request.
            FeedComposer.getInstance().generateFeedsFromTemplatesAdd(feedTemplateModels, null,
                    null, null, null, true, new FeedComposer.HaveFeedsApiResults() {
                @Override
                public void onApiResultOk(List<FeedModel> feedModels) {
                    Logger.log("bopal onApiResultOk");

                    //Discard current screen and indicate feed which will be shown
                    String firstAddedFeedId = null;
                    // An empty or null result leaves the pushed feed id null.
                    if (feedModels != null && feedModels.size() > 0) {
                        firstAddedFeedId = feedModels.get(0).get_id();
                    }
                    StartAutocreateScreenSkipEvent startAutocreateScreenSkipEvent = new StartAutocreateScreenSkipEvent();
                    startAutocreateScreenSkipEvent.setPushedFeedId(firstAddedFeedId);
                    EventBus.getDefault().post(startAutocreateScreenSkipEvent);
                    //Discard current screen and indicate feed which will be shown
                    Logger.log("bopal start pause");
                    // Timeline after success: at 1550 ms the bar stops and the greeting fades in
                    // over 1150 ms. At 2100 ms the loading view starts fading out over 1150 ms,
                    // ending around 3250 ms. The Handler uses the Looper of the thread that runs
                    // this callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAutocreateControllerBar.progressiveStop();
                            doHeeloScreen();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //fade out loading screen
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

    /**
     * Fades the greeting view's alpha from 0 to 1 over 1150 ms.
     */
    public void doHeeloScreen() {
        Logger.log("bopal doHeeloScreen");
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(1150);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curAlpha = (float)animation.getAnimatedValue();
                startAutocreateHello.setAlpha(curAlpha);
            }
        });
        fadeAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Logger.log("bopal onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.log("bopal onAnimationEnd");
                // Sets the final alpha explicitly, so the view ends fully opaque whatever the last
                // animated frame was.
                startAutocreateHello.setAlpha(1f);
            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        fadeAnimator.start();
    }

    /**
     * Fades the loading view's alpha from 1 to 0 over 1150 ms, uncovering the greeting view behind
     * it.
     */
    public void removeLoadingScreen() {
        Logger.log("bopal doHeeloScreen");
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(1150);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curAlpha = (float)animation.getAnimatedValue();
                startAutocreateLoading.setAlpha(curAlpha);
            }
        });
        fadeAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Logger.log("bopal onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.log("bopal onAnimationEnd");
                // Forces alpha 0 at the end, so the loading view ends fully transparent.
                startAutocreateLoading.setAlpha(0f);
            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        fadeAnimator.start();
    }
}
