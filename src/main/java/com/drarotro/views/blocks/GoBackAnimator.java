/*
 * Shows a pull-to-refresh indicator made of a progress bar, a circle and a text, all anchored to
 * the top or the bottom edge according to the bottomPosition attribute. The host passes each touch
 * event and its scroll state to touchHandler, which turns drag distance into a percent from 0 to
 * 100. setAnimProgress applies that percent by shifting the circle and text margins and scaling
 * the bar along X. Releasing at 100 calls the RefreshHandler, and rollBack animates all three
 * parts back to 0. The margin formulas rely on child heights that init captures at the first
 * global layout.
 */
package com.drarotro.views.blocks;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Helper;

public class GoBackAnimator extends RelativeLayout {

    RelativeLayout goBackFloatHolder;
    View goBackProgressBar;
    View goBackCircle;
    TextView goBackText;
    Context context;

    boolean needReinit = false;
    boolean lockShadowAnim = false;
    /**
     * Starts true, so in top mode moves are ignored until the first ACTION_DOWN. It is set again
     * when a pull is cancelled, blocking moves until the next down.
     */
    boolean needRetouch = true;

    int initMarginCircleHeight;
    int initMarginTextHeight;

    int curMarginCircle;
    int curMarginCirclePercent;
    int curMarginText;
    int curMarginTextPercent;

    int curPercent;
    boolean bottomPosition;

    int shapeColor;

    /**
     * The largest Y reached in the current top-mode gesture, used to detect the finger moving back
     * up.
     */
    float maxTouch = 0;

    Drawable loginActivityBackground;

    String progressTitle = "El progresso";

    TextView textLabel;

    boolean showButton = false;
    boolean showText = true;

    Button buttonShowWeb;
    String buttonText = "Show me";

    float curScaleFactor;

    String title = "";

    int curScroll = 0;

    boolean doGoBack = false;
    boolean scrollUpStart = false;
    float scrollUpInitY = 0;

    boolean doGoBackBottom = false;
    boolean scrollDownStart = false;
    float scrollDownInitY = 0;

    private RefreshHandler refreshHandler;

    /**
     * Only the attribute constructor inflates the layout and binds the child views; with this one
     * those fields stay null.
     */
    public GoBackAnimator(Context context) {
        super(context);
        this.context = context;
        curPercent = 0;
        curScaleFactor = 0;
    }

    public GoBackAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.go_back_animator, this, true);

        // Child heights are still 0 during construction, so init waits for the first layout and
        // then unregisters itself.
        final ViewTreeObserver observer = this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                init();
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        curPercent = 0;
        curScaleFactor = 0;

        // This is how we access the styleable attributes defined in the xml file
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GoBackAnimator);
        final int n = a.getIndexCount();

        // Only title and bottomPosition are read; any attribute not set keeps its default of "" or
        // false.
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            switch ( attr ) {
                case R.styleable.GoBackAnimator_title:
                    title = a.getString(R.styleable.GoBackAnimator_title);
                    break;
                case R.styleable.GoBackAnimator_bottomPosition:
                    bottomPosition = a.getBoolean(R.styleable.GoBackAnimator_bottomPosition, false);
                    break;
            }
        }
        a.recycle();

        goBackFloatHolder = (RelativeLayout) findViewById(R.id.goBackFloatHolder);
        goBackProgressBar = findViewById(R.id.goBackProgressBar);
        goBackCircle = findViewById(R.id.goBackCircle);
        goBackText = (TextView) findViewById(R.id.goBackText);

        // All four children are anchored to the same edge, so the whole indicator sits at the top
        // or the bottom.
        RelativeLayout.LayoutParams lpBar = (LayoutParams) goBackProgressBar.getLayoutParams();
        if(bottomPosition)
            lpBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else
            lpBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        goBackProgressBar.setLayoutParams(lpBar);

        RelativeLayout.LayoutParams lpFloatHolder = (LayoutParams) goBackFloatHolder.getLayoutParams();
        if(bottomPosition)
            lpFloatHolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else
            lpFloatHolder.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        goBackFloatHolder.setLayoutParams(lpFloatHolder);

        RelativeLayout.LayoutParams lpText = (LayoutParams) goBackText.getLayoutParams();
        if(bottomPosition)
            lpText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else
            lpText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        goBackText.setLayoutParams(lpText);

        RelativeLayout.LayoutParams lpCircle = (LayoutParams) goBackCircle.getLayoutParams();
        if(bottomPosition)
            lpCircle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else
            lpCircle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        goBackCircle.setLayoutParams(lpCircle);


        goBackText.setText(title);

        // Heights are still 0 here, so the circle margin computes to 0. init repeats this call at
        // 0 with the real heights, which hides the circle.
        setAnimProgress(0);

        setVisibility(View.VISIBLE);
    }

    private void init(){
        initMarginCircleHeight = goBackCircle.getHeight();
        initMarginTextHeight = goBackText.getHeight();
        setAnimProgress(0);
    }

    /**
     * This only raises the holder's alpha back to 1 once the percent is positive. Nothing in this
     * class lowers it.
     */
    public void setAnimProgress(int percent){
        if(percent>0)
            if(goBackFloatHolder.getAlpha()==0)
                goBackFloatHolder.setAlpha(1);
        setMarginCircle(percent);
        setMarginText(percent);
        setProgress((float)percent/100f);

        curPercent = percent;

    }

    private void setMarginCircle(int percent){
        curMarginCirclePercent = percent;
        // Circle height 100: 0% gives -100, 50% gives -75 and 100% gives -50. In top mode the
        // circle starts fully above the edge and ends half shown.
        curMarginCircle = (int) (((initMarginCircleHeight / 2) * ((float)percent / 100f)) - initMarginCircleHeight);
        RelativeLayout.LayoutParams lpCircle = new RelativeLayout.LayoutParams(goBackCircle.getLayoutParams());
        if(bottomPosition){
            lpCircle.setMargins(lpCircle.leftMargin, -curMarginCircle, lpCircle.rightMargin, curMarginCircle);
            goBackCircle.setLayoutParams(lpCircle);
        }else{
            lpCircle.setMargins(lpCircle.leftMargin, curMarginCircle, lpCircle.rightMargin, lpCircle.bottomMargin);
            goBackCircle.setLayoutParams(lpCircle);
        }
    }

    private void setMarginText(int percent) {

        curMarginTextPercent = percent;
        // initMarginTextHeight is the text's own height and getHeight()/4 is integer division. For
        // a height of 800 and text of 40, 0% gives -40 and 100% gives 160.
        curMarginText = (int) (((this.getHeight() / 4) * ((float)percent / 100f)) - initMarginTextHeight);

        RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(goBackText.getLayoutParams());
        Helper.pxFromDp(curMarginText, context);
        if(bottomPosition){
            // Bottom mode ignores the value above. With a height of 800, 0% gives a top margin of
            // 800 (pushed below the view) and 100% gives 600.
            curMarginText = this.getHeight() - (int) ((this.getHeight() / 4) * ((float)percent / 100f));
            lpText.setMargins(lpText.leftMargin, curMarginText, lpText.rightMargin, lpText.bottomMargin);
            goBackText.setLayoutParams(lpText);
        }else{
            lpText.setMargins(lpText.leftMargin, curMarginText, lpText.rightMargin, lpText.bottomMargin);
            goBackText.setLayoutParams(lpText);
        }

    }

    /**
     * Does nothing at 0%. Otherwise the three animators run in parallel.
     */
    public void rollBack(){

        if(curPercent>0){
            startAnimationCircle();
            startAnimationProgress();
            startAnimationText();
        }
    }

    /**
     * Scales the bar's width by a factor from 0 to 1 around its pivot, which is the centre by
     * default.
     */
    public void setProgress(float scaleFactor) {
        curScaleFactor = scaleFactor;
        goBackProgressBar.setScaleX(scaleFactor);
    }

    public void startAnimationCircle() {
        ValueAnimator animator = ValueAnimator.ofInt(curMarginCirclePercent, 0);
        // The duration is curPercent times 5 ms, so 100% takes 500 ms and 40% takes 200 ms. These
        // animators change the margin percents and the scale but not curPercent, which keeps its
        // value from before the rollback.
        animator.setDuration(curPercent*5);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setMarginCircle((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {}
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
        animator.start();
    }

    public void startAnimationText() {
        ValueAnimator animator = ValueAnimator.ofInt(curMarginTextPercent, 0);
        animator.setDuration(curPercent*5);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setMarginText((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {}
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
        animator.start();
    }


    public void startAnimationProgress() {
        ValueAnimator animator = ValueAnimator.ofFloat(curScaleFactor, 0f);
        animator.setDuration(curPercent*5);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {}
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
        animator.start();
    }

    /**
     * bottomPosition, fixed at inflation, decides which gesture logic handles every event.
     */
    public void touchHandler(MotionEvent event, int curScroll, int bottomDiff, float touchDown, int firstVisiblePosition) {

        if(bottomPosition)
            handleBottomPull(event, curScroll, bottomDiff);
        else
            handleUpPull(event, curScroll, bottomDiff, touchDown, firstVisiblePosition);

    }

    private void handleUpPull(MotionEvent event, int curScroll, int bottomDiff, float touchDown, int firstVisiblePosition) {
        final int action = event.getAction();
        this.curScroll = curScroll;

        // A new touch clears all state from the previous gesture, including a cancelled pull.
        if (action == MotionEvent.ACTION_DOWN) {
            doGoBack = false;
            needRetouch = false;
            maxTouch = 0;
            scrollUpStart = false;
            scrollUpInitY = 0;
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            maxTouch = 0;
            needRetouch = false;
            scrollUpStart = false;
            scrollUpInitY = 0;

            // Both branches roll back, so in top mode the indicator retracts right after the
            // refresh is triggered.
            if (doGoBack) {

                goBackText.setText("ЗАГРУЖАЮ!");
                if(refreshHandler!=null)
                    refreshHandler.onRefresh();

                rollBack();

            } else {
                rollBack();
            }
            doGoBack = false;
        }

        if (action == MotionEvent.ACTION_MOVE && !needRetouch) {
            // Moving back up by more than 20px cancels the pull
            if((event.getY()+20)<maxTouch){
                rollBack();
                needRetouch = true;
                doGoBack = false;

            }else{
                if(event.getY()>maxTouch)
                    maxTouch = event.getY();
                // The pull's starting Y is recorded only while the first item is visible and the
                // scroll is 0.
                if (firstVisiblePosition==0 && curScroll==0 && !scrollUpStart) {
                    scrollUpInitY = event.getY();
                    scrollUpStart = true;
                }

                if (firstVisiblePosition==0 && scrollUpStart && curScroll==0) {
                    // The first 15 dp are a dead zone, and the rest is converted to dp and divided
                    // by 1.5. A 90 dp drag gives 75 dp, or 50%; a drag of 165 dp or more reaches
                    // 100 and arms the refresh.
                    int animProgress = (int) (event.getY() - scrollUpInitY - Helper.pxFromDp(15, context));
                    if(animProgress<0)animProgress = 0;
                    float animProgressDp =  Helper.dpFromPx(animProgress, context);

                    if((animProgressDp/1.5)<100)
                        setAnimProgress((int) (animProgressDp/1.5));
                    else {
                        setAnimProgress(100);
                        doGoBack = true;
                    }

                }
            }
        }
    }

    private void handleBottomPull(MotionEvent event, int curScroll, int bottomDiff) {
        final int action = event.getAction();
        this.curScroll = curScroll;

        // Unlike top mode, only ACTION_UP ends the gesture here. A triggered refresh leaves the
        // indicator at 100 without rolling it back.
        if (action == MotionEvent.ACTION_UP) {
            scrollDownStart = false;
            scrollDownInitY = 0;
            if (doGoBackBottom) {
                goBackText.setText("Loading");
                if(refreshHandler!=null)
                    refreshHandler.onRefresh();
            } else {
                rollBack();
            }
            doGoBackBottom = false;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            // The starting Y is taken on the first move while bottomDiff is 0.
            if (bottomDiff==0 && !scrollDownStart) {
                scrollDownInitY = event.getY();
                scrollDownStart = true;
            }

            if (scrollDownStart) {
                // Upward drag minus a 25 dp dead zone: 175 dp of upward drag gives 150 dp, which
                // reaches 100%.
                int animProgress = (int) (-Helper.pxFromDp(25, context) + scrollDownInitY - event.getY());
                if(animProgress<0)animProgress = 0;
                float animProgressDp =  Helper.dpFromPx(animProgress, context);

                if((animProgressDp/1.5)<100)
                    setAnimProgress((int) (animProgressDp/1.5));
                else {
                    setAnimProgress(100);
                    doGoBackBottom = true;
                }

            }
        }
    }

    /**
     * Clears only the needReinit flag; no views or margins are reset.
     */
    public void reInit() {
        needReinit = false;
    }

    /**
     * @return the refreshHandler
     */
    public RefreshHandler getRefreshHandler() {
        return refreshHandler;
    }

    /**
     * @param refreshHandler the refreshHandler to set
     */
    public void setRefreshHandler(RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

}
