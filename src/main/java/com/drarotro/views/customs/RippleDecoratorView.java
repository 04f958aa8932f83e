/*
 * Draws a tap ripple over a RelativeLayout's children. dispatchTouchEvent records the down point
 * and, on the up of a tap, calls startRipple, which runs a ValueAnimator from 0 to 1. Each update
 * stores progress and invalidates; dispatchDraw then paints, after the children, a circle of
 * radius maxRadius * progress whose alpha pulse() raises and lowers over the frame count, plus an
 * optional full-area highlight. progress is the only state shared between the animator and
 * drawing, and -1 means no ripple. Subclasses can call startRipple and stopRipple directly.
 */
package com.drarotro.views.customs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Wraps one child and, when the child is tapped, draws a ripple over it: a circle that grows from
 * the touch point (or the centre) to the ripple radius, its alpha rising to the maximum at the
 * peak frame and falling to 0 at the last frame; optionally a highlight of the whole area fades
 * in and out the same way. Touches still reach the child.
 */
public class RippleDecoratorView extends RelativeLayout {

    public enum Styles {
        FILL
    }

    public enum Triggers {
        onTap
    }

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();

    private int rippleColor = 0xFFFFFFFF;
    private Styles rippleStyle = Styles.FILL;
    private float rippleMaxAlpha = 0.5f;
    private boolean rippleCentered;
    private int ripplePadding;
    private int rippleRadius;
    private Triggers rippleAnimationTrigger = Triggers.onTap;
    /**
     * Protected so a subclass can read it, for instance to schedule work for when the ripple ends.
     */
    protected int rippleAnimationDuration = 300;
    /**
     * The frame count and peak frames only shape the alpha curve; the animator's timing comes from
     * rippleAnimationDuration alone.
     */
    private int rippleAnimationFrames = 60;
    private int rippleAnimationPeakFrame = 30;
    private boolean highlightAnimation;
    private int highlightColor = 0xFFFFFFFF;
    private float highlightMaxAlpha = 0.3f;
    /**
     * Measured on the same rippleAnimationFrames scale as the ripple's peak.
     */
    private int highlightAnimationPeakFrame = 30;

    private float touchX;
    private float touchY;
    private float rippleX;
    private float rippleY;
    /**
     * Animation fraction 0..1 while a ripple runs; -1 when none is shown.
     */
    private float progress = -1f;
    private ValueAnimator animator;

    public RippleDecoratorView(Context context) {
        super(context);
        // Marks the layout as drawing something of its own, since the ripple is painted in
        // dispatchDraw on top of the child.
        setWillNotDraw(false);
    }

    public RippleDecoratorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    public void setRippleStyle(Styles rippleStyle) {
        this.rippleStyle = rippleStyle;
    }

    public void setRippleMaxAlpha(float rippleMaxAlpha) {
        this.rippleMaxAlpha = rippleMaxAlpha;
    }

    public void setRippleCentered(boolean rippleCentered) {
        this.rippleCentered = rippleCentered;
    }

    public void setRipplePadding(int ripplePadding) {
        this.ripplePadding = ripplePadding;
    }

    public void setRippleRadius(int rippleRadius) {
        this.rippleRadius = rippleRadius;
    }

    public void setRippleAnimationTrigger(Triggers rippleAnimationTrigger) {
        this.rippleAnimationTrigger = rippleAnimationTrigger;
    }

    public void setRippleAnimationDuration(int rippleAnimationDuration) {
        this.rippleAnimationDuration = rippleAnimationDuration;
    }

    public void setRippleAnimationFrames(int rippleAnimationFrames) {
        this.rippleAnimationFrames = rippleAnimationFrames;
    }

    public void setRippleAnimationPeakFrame(int rippleAnimationPeakFrame) {
        this.rippleAnimationPeakFrame = rippleAnimationPeakFrame;
    }

    public void setHighlightAnimation(boolean highlightAnimation) {
        this.highlightAnimation = highlightAnimation;
    }

    public void setHighlighColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setHighlightMaxAlpha(float highlightMaxAlpha) {
        this.highlightMaxAlpha = highlightMaxAlpha;
    }

    public void setHighlightAnimationPeakFrame(int highlightAnimationPeakFrame) {
        this.highlightAnimationPeakFrame = highlightAnimationPeakFrame;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down point is kept because the ripple started on the up grows from where the
            // finger first landed, not where it lifted.
            touchX = event.getX();
            touchY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && rippleAnimationTrigger == Triggers.onTap) {
            startRipple(touchX, touchY);
        }
        // The event is always passed on, so the child still gets every touch and its own click.
        return super.dispatchTouchEvent(event);
    }

    protected void startRipple(float x, float y) {
        // Cancels any running ripple so only one animator updates progress at a time.
        stopRipple();
        // The centre is taken from the current size when the ripple starts and stays fixed for its
        // whole run.
        rippleX = rippleCentered ? getWidth() / 2f : x;
        rippleY = rippleCentered ? getHeight() / 2f : y;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(rippleAnimationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                // Each update redraws the view, and dispatchDraw reads the new progress.
                invalidate();
            }
        });
        animator.start();
    }

    protected void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting to -1 and invalidating erases a ripple stopped half-way.
        progress = -1f;
        invalidate();
    }

    /** alpha factor 0..1 at the current frame: up to 1 at peakFrame, back to 0 at the last frame */
    private float pulse(int peakFrame) {
        // Example with 60 frames and peak 30: progress 0.25 gives frame 15 and factor 15/30 = 0.5;
        // progress 0.75 gives frame 45, rest 30 and factor 1 - 15/30 = 0.5. A peak of 0 or below
        // starts at full strength, and a peak at or past the last frame leaves no fading part, so
        // later frames give 0.
        float frame = progress * rippleAnimationFrames;
        if (frame <= peakFrame) {
            return peakFrame <= 0 ? 1f : frame / peakFrame;
        }
        int rest = rippleAnimationFrames - peakFrame;
        return rest <= 0 ? 0f : Math.max(0f, 1f - (frame - peakFrame) / rest);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn while idle (-1) or once the animator has reached 1, so the last frame
        // leaves no trace.
        if (progress < 0f || progress >= 1f) {
            return;
        }
        if (highlightAnimation) {
            highlightPaint.setColor(highlightColor);
            // Alpha on the 0..255 scale: with max 0.3 and pulse 1 this is (int) 76.5 = 76.
            highlightPaint.setAlpha((int) (255 * highlightMaxAlpha * pulse(highlightAnimationPeakFrame)));
            canvas.drawRect(ripplePadding, ripplePadding, getWidth() - ripplePadding,
                    getHeight() - ripplePadding, highlightPaint);
        }
        // With no fixed radius the circle grows to the view's diagonal, e.g. 500 px for a 300 x
        // 400 view, so it covers the whole area from any start point.
        float maxRadius = rippleRadius > 0 ? rippleRadius
                : (float) Math.hypot(getWidth(), getHeight());
        ripplePaint.setStyle(rippleStyle == Styles.FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        ripplePaint.setColor(rippleColor);
        // For example, max alpha 0.5 at pulse 0.5 gives (int) 63.75 = 63.
        ripplePaint.setAlpha((int) (255 * rippleMaxAlpha * pulse(rippleAnimationPeakFrame)));
        canvas.save();
        // The clip keeps the circle inside the area inset by ripplePadding on every side.
        canvas.clipRect(ripplePadding, ripplePadding, getWidth() - ripplePadding, getHeight() - ripplePadding);
        canvas.drawCircle(rippleX, rippleY, maxRadius * progress, ripplePaint);
        canvas.restore();
    }
}
