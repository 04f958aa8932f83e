package com.drarotro.views.customs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off: while not swipable it takes no touch events, so
 * only setCurrentItem moves it.
 */
public class MyViewPager extends ViewPager {

    private boolean swipable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipable(boolean swipable) {
        this.swipable = swipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While not swipable, both methods return false, so touches reach the pages' children and
        // a drag never turns a page.
        return swipable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipable && super.onTouchEvent(event);
    }
}
