package com.drarotro.views.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drarotro.common.Helper;

/**
 * The feed card's ripple wrapper: RippleDecoratorView's ripple under the material-ripple style of
 * settings (alpha 0..255, expand and fade durations, fixed radius in dp, starting diameter). With
 * delayed click, a tap on the child plays the ripple first and clicks the child when it ends.
 */
public class MaterialRippleLayout extends RippleDecoratorView {

    private int rippleDuration = 300;
    private int rippleFadeDuration;
    private boolean rippleDelayClick;

    public MaterialRippleLayout(Context context) {
        super(context);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void cancelAnimations() {
        stopRipple();
    }

    public void setDefaultRippleAlpha(int alpha) {
        // Alpha arrives as 0..255 and is stored as the decorator's 0..1 factor, so 128 gives about
        // 0.5.
        setRippleMaxAlpha(alpha / 255f);
    }

    public void setRippleAlpha(int alpha) {
        setRippleMaxAlpha(alpha / 255f);
    }

    public void setRippleDuration(int rippleDuration) {
        this.rippleDuration = rippleDuration;
        applyTiming();
    }

    public void setRippleFadeDuration(int rippleFadeDuration) {
        this.rippleFadeDuration = rippleFadeDuration;
        applyTiming();
    }

    /** the ripple expands for rippleDuration, then fades for rippleFadeDuration */
    private void applyTiming() {
        // With 100 frames, the peak frame is the expand share in percent. A 300 ms expand and a
        // 100 ms fade give 400 ms in total and peak frame 75. A total of 0 puts the peak at the
        // last frame instead of dividing by zero.
        int total = rippleDuration + rippleFadeDuration;
        setRippleAnimationDuration(total);
        setRippleAnimationFrames(100);
        setRippleAnimationPeakFrame(total <= 0 ? 100 : 100 * rippleDuration / total);
    }

    public void setRippleOverlay(boolean rippleOverlay) {
        // the decorator always draws its ripple over the child
    }

    public void setFixedRadiusDp(int radiusDp) {
        // The dp value is converted to pixels for this screen's density.
        setRippleRadius((int) Helper.pxFromDp(radiusDp, getContext()));
    }

    public void setRippleDiameter(int diameter) {
        // the decorator's ripple always grows from a point
    }

    public void setRippleDelayClick(boolean rippleDelayClick) {
        this.rippleDelayClick = rippleDelayClick;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the up of a tap on a clickable first child is taken over. Every other event goes
        // through the decorator unchanged.
        if (rippleDelayClick && event.getActionMasked() == MotionEvent.ACTION_UP
                && getChildCount() > 0 && getChildAt(0).isClickable()) {
            final View child = getChildAt(0);
            // The child gets a cancel instead of the up, so it does not click yet. The copied
            // event is recycled once it has been dispatched.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            startRipple(event.getX(), event.getY());
            // The click fires when the whole ripple, expand plus fade, has finished.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.performClick();
                }
            }, rippleAnimationDuration);
            // The up is consumed here, so the decorator's own tap ripple does not start a second
            // time.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
