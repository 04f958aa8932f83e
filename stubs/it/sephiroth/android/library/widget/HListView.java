// Stand-in for it.sephiroth.android.library.widget.HListView (the horizontal list of the
// "hlistview" library, which no registry serves). Every adapter position has its own child view,
// so child i is position i (getFirstVisiblePosition() is 0); children are laid out left to right
// with the divider between them, re-filled when the adapter's data change, and the row scrolls by
// drag or by the calls below.
package it.sephiroth.android.library.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class HListView extends ViewGroup {

    private static final int DEFAULT_SCROLL_DURATION = 250;

    private ListAdapter adapter;
    private Drawable divider;
    private int dividerWidth;
    private int contentWidth;

    private ValueAnimator scrollAnimator;
    private final int touchSlop;
    private float lastX;
    private boolean dragging;

    private int pendingPosition = -1;
    private int pendingOffset;
    private int pendingDuration;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillFromAdapter();
        }

        @Override
        public void onInvalidated() {
            fillFromAdapter();
        }
    };

    public HListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        scrollTo(0, 0);
        fillFromAdapter();
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
        invalidate();
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    /**
     * Every position is a child, so the first child always holds position 0.
     */
    public int getFirstVisiblePosition() {
        return 0;
    }

    public void smoothScrollToPositionFromLeft(int position, int offset) {
        smoothScrollToPositionFromLeft(position, offset, DEFAULT_SCROLL_DURATION);
    }

    /**
     * Scrolls so the left edge of the item at position ends up offset pixels from the left edge of
     * the list.
     */
    public void smoothScrollToPositionFromLeft(int position, int offset, int duration) {
        if (!isLaidOut() || isLayoutRequested()) {
            pendingPosition = position;
            pendingOffset = offset;
            pendingDuration = duration;
        } else if (position >= 0 && position < getChildCount()) {
            scrollToPosition(position, offset, duration);
        }
    }

    public void setSelectionFromLeft(int position, int offset) {
        smoothScrollToPositionFromLeft(position, offset, 0);
    }

    private void fillFromAdapter() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old, this);
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    private void scrollToPosition(int position, int offset, int duration) {
        int target = clampScroll(getChildAt(position).getLeft() - offset);
        stopScrollAnimation();
        if (duration <= 0) {
            scrollTo(target, 0);
        } else {
            scrollAnimator = ValueAnimator.ofInt(getScrollX(), target);
            scrollAnimator.setDuration(duration);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo(clampScroll((Integer) animation.getAnimatedValue()), 0);
                }
            });
            scrollAnimator.start();
        }
    }

    private void stopScrollAnimation() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    private int clampScroll(int x) {
        int max = Math.max(0, contentWidth - getWidth());
        return Math.max(0, Math.min(x, max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, unspecified, heightMeasureSpec);
            width += child.getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i > 0) {
                x += dividerWidth;
            }
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        int position = pendingPosition;
        pendingPosition = -1;
        if (position >= 0 && position < getChildCount()) {
            scrollToPosition(position, pendingOffset, pendingDuration);
        } else {
            scrollTo(clampScroll(getScrollX()), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider != null && dividerWidth > 0) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                int left = getChildAt(i).getRight();
                divider.setBounds(left, getPaddingTop(), left + dividerWidth, getHeight() - getPaddingBottom());
                divider.draw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrollAnimation();
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo(clampScroll(getScrollX() + (int) (lastX - event.getX())), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
