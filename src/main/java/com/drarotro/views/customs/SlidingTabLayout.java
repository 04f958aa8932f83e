/*
 * Builds and drives a row of tab labels for a ViewPager. setViewPager clears the strip, installs a
 * PageListener and fills the inner TabStrip with one TextView per adapter page. The listener
 * passes each scroll position and offset to the strip, which draws the indicator between the
 * current and next tab, and to scrollToTab, which smooth-scrolls the row. Text colour and even
 * distribution are read when tabs are built, so they should be set before setViewPager; indicator
 * colours are read at each draw.
 */
package com.drarotro.views.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.common.Helper;

/**
 * Tab strip for a ViewPager: one tab per page, titled by the adapter's getPageTitle. Tapping a tab
 * shows its page; an indicator bar under the tabs follows the pager while it is dragged, and the
 * strip scrolls to keep the selected tab in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 16;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private int tabTextColor = 0xFF000000;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, which lets the weighted tabs of
        // distributeEvenly fill it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // The strip is the scroll view's single child and holds all tabs.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setTabTextColor(int color) {
        // Also kept for tabs created later by populateTabStrip.
        tabTextColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    /** colours of the indicator, used in turn for the pages (one colour: the same for all) */
    public void setSelectedIndicatorColors(int... colors) {
        // The colour at draw time is indicatorColors[position % length], so with three colours
        // page 4 uses the second.
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        // Only affects tabs built by a later setViewPager.
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        // Replaces the pager's page-change listener with this layout's own.
        viewPager.setOnPageChangeListener(new PageListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Padding of 16 dp on every side, converted to pixels once for all tabs.
        int padding = (int) Helper.pxFromDp(TAB_PADDING_DP, getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(tabTextColor);
            tab.setPadding(padding, padding, padding, padding);
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty label, so each page still gets a tab.
            tab.setText(title == null ? "" : title);
            LinearLayout.LayoutParams params;
            if (distributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the strip.
                params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting the page makes the pager report scrolling and selection back to
                    // PageListener, which moves the indicator.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, params);
        }
        // Puts the indicator under the pager's current page right away, without waiting for a page
        // change.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Example: a tab at left 400 and width 100 with offset 0.5 gives x = 450; in a 300 px wide
        // view the target is 450 - 100 = 350, which centres the tab. Targets below 0 are clamped
        // to 0.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        smoothScrollTo(Math.max(0, x - (getWidth() - tab.getWidth()) / 2), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page whose left edge is showing, and positionOffset is the fraction
            // of the way to the next page.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A settled page has offset 0.
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * One colour by default, used for every page.
         */
        int[] indicatorColors = {0xFF63C186};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorHeight = (int) Helper.pxFromDp(INDICATOR_HEIGHT_DP, context);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Skips drawing when there are no tabs or the position has no tab yet.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Interpolation: with the current tab at 0..100, the next at 100..250 and offset
                // 0.4, the bar spans 40..160.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            // The bar sits along the bottom edge, indicatorHeight pixels tall.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
