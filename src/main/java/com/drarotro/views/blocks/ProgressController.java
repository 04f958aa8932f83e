/*
 * Sliding progress panel driven by ProgressEvent messages. Each started ProgressModel joins a set
 * of active work and adds a line to an on-screen log. The first start while the panel is hidden
 * slides the panel in, starts the bar and, after a delay, slides in the details area. Stops remove
 * models, and if the set stays empty for a short delay, the panel slides out. Sliding animates top
 * margins between 0 (shown) and -200 (hidden) pixels. The cancel button makes the panel ignore all
 * currently active models from then on, hides it and posts a request cancellation.
 */
package com.drarotro.views.blocks;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.events.CancelAllRequestsEvent;
import com.drarotro.events.ProgressEvent;
import com.drarotro.events.ProgressVisibilityControlEvent;
import com.drarotro.models.ProgressModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashSet;
import java.util.Set;

public class ProgressController extends RelativeLayout {


    SmoothProgressBar progressControllerBar;
    LinearLayout progressControllerLog;
    RelativeLayout progressControllerAllHolder;
    RelativeLayout progressControllerDetails;

    TextView progressControllerText1;
    TextView progressControllerText2;
    TextView progressControllerText3;

    Context context;

    /**
     * anim moves the whole view and animDetails moves the details area. Each is cancelled and
     * replaced whenever a new slide of its area starts.
     */
    ValueAnimator anim;
    ValueAnimator animDetails;

    /**
     * Active models, each kept once by equals and hashCode. cancelledProgressModels is only ever
     * added to in this class, so events for a model cancelled once are dropped for the life of
     * this view.
     */
    Set<ProgressModel> progressModels = new HashSet<>();
    Set<ProgressModel> cancelledProgressModels = new HashSet<>();

    /**
     * True when the panel is at, or sliding towards, its hidden position. It starts true,
     * doShowAll clears it, and doHideAll and fastHideDetails set it.
     */
    private boolean hided = true;

    ImageButton progressControllerCancel;

    public ProgressController(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ProgressController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress_controller, this, true);
        // clearAll is the matching unregister.
        EventBus.getDefault().register(this);

        progressControllerBar = (SmoothProgressBar) findViewById(R.id.progressControllerBar);
        progressControllerCancel = (ImageButton) findViewById(R.id.progressControllerCancel);

        progressControllerLog = (LinearLayout) findViewById(R.id.progressControllerLog);
        progressControllerDetails = (RelativeLayout) findViewById(R.id.progressControllerDetails);
        progressControllerAllHolder = (RelativeLayout) findViewById(R.id.progressControllerAllHolder);

        progressControllerCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Models active at the moment of cancelling are remembered, so their later start
                // or stop events cannot reopen the panel.
                cancelledProgressModels.addAll(progressModels);

                if (animDetails != null) {
                    animDetails.removeAllUpdateListeners();
                    animDetails.removeAllListeners();
                    animDetails.cancel();
                    animDetails = null;
                }

                if (anim != null) {
                    anim.removeAllUpdateListeners();
                    anim.removeAllListeners();
                    anim.cancel();
                    anim = null;
                }
                progressModels.clear();

                doHideAll();
                // Also stops the shared image loader. The cancellation is posted with
                // notifySubscribers true, unlike the offline switch.
                ImageLoader.getInstance().stop();

                CancelAllRequestsEvent cancelAllRequestsEvent = new CancelAllRequestsEvent();
                cancelAllRequestsEvent.setNotifySubscribers(true);
                EventBus.getDefault().post(cancelAllRequestsEvent);

                Toast toast = Toast.makeText(context, "Все запросы отменены!", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Delivered on the main thread, so the Handlers below post their delayed checks to the UI
     * looper. Every start event adds a log line, but only a first start reopens the panel. For
     * example, starting A then B shows the panel once, when A makes the set size 1.
     */
    public void onEventMainThread(final ProgressEvent progressEvent) {
        if (!cancelledProgressModels.contains(progressEvent.getProgressModel())) {

                ProgressModel progressModel = progressEvent.getProgressModel();

                if (progressEvent.isNeedStart()) {
                    boolean needDisplay = false;
                    if (!progressModels.contains(progressModel)) {
                        progressModels.add(progressModel);

                        if (progressModels.size() == 1) {
                            if (hided) {
                                needDisplay = true;
                            }
                        }

                    }

                    if (needDisplay) {
                        // Old log lines are cleared first. fastHideDetails sets hided to true and
                        // doShowAll then sets it to false, so this order leaves the panel marked
                        // as shown.
                        progressControllerLog.removeAllViews();
                        fastHideDetails();
                        doShowAll();
                        progressControllerBar.progressiveStart();
                        // Details slide in after 1550 ms only if work is still active, so tasks
                        // that finish sooner show just the bar.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (progressModels.size() > 0) {
                                    doShowDetails();
                                }
                            }
                        }, 1550);
                    }

                    Time now = new Time();
                    now.setToNow();
                    now.format("%H.%M.%S");

                    // 12 dp is converted to pixels. Inserting at index 0 puts the newest entry on
                    // top.
                    int padd = (int) Helper.pxFromDp(12, context);

                    TextView tv = new TextView(context);
                    tv.setPadding(padd, padd, padd, padd);
                    tv.setText(progressModel.getWhat() + " " + progressModel.getDetails());
                    tv.setTextColor(0xffa4a4a4);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

                    progressControllerLog.addView(tv, 0);

                } else if (progressEvent.isNeedStop()) {
                    progressModels.remove(progressModel);

                    // The 450 ms delay and the second size check keep the panel up when a new
                    // start follows right after the last stop.
                    if (progressModels.size() == 0) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (progressModels.size() == 0) {
                                    doHideAll();
                                    progressControllerBar.progressiveStop();
                                }
                            }
                        }, 450);
                    }
                }

        }
    }

    /**
     * Jumps straight to the hidden margin, and unlike doHideAll leaves hided unchanged.
     */
    public void fastHideAll() {
        setTopMarginAll(-200);
        progressControllerBar.progressiveStop();
    }

    public void fastHideDetails() {
        setTopMarginDetails(-200);
        hided = true;
    }


    /**
     * Starts from the current margin, so a reversal mid-slide continues smoothly. For example, a
     * show at -120 animates from -120 to 0.
     */
    public void doShowDetails() {
        int endMargin = 0;
        int curMargin = getCurMarginDetails();
        doAnimDetails(curMargin, endMargin);
    }

    public void doHideDetails() {
        int endMargin = -200;
        int curMargin = getCurMarginDetails();
        doAnimDetails(curMargin, endMargin);
    }


    public void doShowAll() {
        int endMargin = 0;
        int curMargin = getCurMarginAll();
        doAnimAll(curMargin, endMargin);
        hided = false;
    }

    public void doHideAll() {
        int endMargin = -200;
        int curMargin = getCurMarginAll();
        doAnimAll(curMargin, endMargin);
        hided = true;
    }

    private int getCurMarginAll() {
        // The cast needs layout params from a parent that uses MarginLayoutParams; any other kind
        // throws here.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        return marginLayoutParams.topMargin;
    }

    private int getCurMarginDetails() {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) progressControllerDetails.getLayoutParams();
        return marginLayoutParams.topMargin;
    }

    private void setTopMarginDetails(int topMargin) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) progressControllerDetails.getLayoutParams();
        marginLayoutParams.topMargin = topMargin;
        progressControllerDetails.setLayoutParams(marginLayoutParams);
    }

    private void setTopMarginAll(int topMargin) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        marginLayoutParams.topMargin = topMargin;
        setLayoutParams(marginLayoutParams);
    }


    public void doAnimAll(int curMargin, int endMargin) {
        Logger.log("niakl curMargin=" + curMargin + " endMargin=" + endMargin);
        // Listeners are removed before cancelling so the old animator cannot fight the new one.
        // The new slide lasts 200 ms and writes each animated value as the top margin.
        if (anim != null) {
            anim.removeAllUpdateListeners();
            anim.removeAllListeners();
            anim.cancel();
            anim = null;
        }
        anim = ValueAnimator.ofInt(curMargin, endMargin);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                setTopMarginAll(animProgress);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }


    public void doAnimDetails(int curMargin, int endMargin) {
        // Same scheme as doAnimAll for the details area, over 500 ms.
        if (animDetails != null) {
            animDetails.removeAllUpdateListeners();
            animDetails.removeAllListeners();
            animDetails.cancel();
            animDetails = null;
        }
        animDetails = ValueAnimator.ofInt(curMargin, endMargin);
        animDetails.setDuration(500);
        animDetails.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                setTopMarginDetails(animProgress);
            }
        });
        animDetails.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animDetails.start();
    }


    public void clearAll() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the posting thread, unlike progress events. It toggles only the inner holder's
     * visibility, leaving margins, the active set and hided alone.
     */
    public void onEvent(ProgressVisibilityControlEvent progressVisibilityControlEvent) {
        if (progressVisibilityControlEvent.isVisible()) {
            showAll();
        } else {
            hideAll();
        }
    }

    public void hideAll() {
        progressControllerAllHolder.setVisibility(GONE);
    }

    public void showAll() {
        progressControllerAllHolder.setVisibility(VISIBLE);
    }
}
