package com.drarotro.common;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer button's icon: three bars (hamburger) at parameter 0 that turn into an arrow at
 * parameter 1 while the drawer slides. The figure also turns half a circle on the way; flip
 * reverses the direction of that turn, so closing the drawer turns the icon back the way it came.
 */
public class DrawerArrowDrawable extends Drawable {

    private static final float SIZE_DP = 24f;
    private static final float STROKE_DP = 2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // Intrinsic size in px; e.g. 24dp at density 2 is 48px.
        size = SIZE_DP * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_DP * density);
        paint.setColor(0xFF000000);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** 0 = hamburger, 1 = arrow; values outside are clamped. */
    public void setParameter(float parameter) {
        this.parameter = Math.max(0f, Math.min(1f, parameter));
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Bars scale with the smaller of the bounds and the intrinsic size, so large bounds don't
        // stretch the icon; e.g. 48px gives half 16.8, gap 11.76, head 13.44.
        float half = Math.min(Math.min(bounds.width(), bounds.height()), size) * 0.35f;
        float gap = half * 0.7f;
        float head = half * 0.8f;
        float p = parameter;

        // Saved and restored so the rotation doesn't reach anything drawn on the canvas after the
        // icon.
        canvas.save();
        // At p = 1 the figure has turned 180°, so the arrow drawn pointing right ends up pointing
        // left.
        canvas.rotate((flip ? -180f : 180f) * p, cx, cy);

        // middle bar: the arrow's shaft
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);

        // top and bottom bars swing in to form the arrow head at the right end of the shaft
        float headX = cx + half - head * 0.7071f;
        // 0.7071 is cos 45°: the head's arms meet the right end of the shaft at 45°.
        float headDy = head * 0.7071f;
        float startX = lerp(cx - half, headX, p);
        float endX = cx + half;
        float topStartY = lerp(cy - gap, cy - headDy, p);
        float topEndY = lerp(cy - gap, cy, p);
        float bottomStartY = lerp(cy + gap, cy + headDy, p);
        float bottomEndY = lerp(cy + gap, cy, p);
        canvas.drawLine(startX, topStartY, endX, topEndY, paint);
        canvas.drawLine(startX, bottomStartY, endX, bottomEndY, paint);

        canvas.restore();
    }

    /**
     * t = 0 gives from, t = 1 gives to; draw only passes values from 0 to 1.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public int getIntrinsicWidth() {
        // Fractional sizes are truncated, e.g. 24dp at density 1.33 is 31.92px, reported as 31.
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only anti-aliased strokes are drawn over a transparent background.
        return PixelFormat.TRANSLUCENT;
    }
}
