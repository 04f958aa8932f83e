package com.drarotro.views.fragments;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drarotro.R;

/**
 * The two pages of move_criteria_to_query, both already inflated inside the pager: page 0 picks an
 * existing feed (moveCriteriaFeeds), page 1 names a new feed (moveCriteriaNewFeedName).
 * MoveCriteriaToQuery reads the current page to decide which one OK applies.
 */
public class MoveCriteriaToQueryAdapter extends PagerAdapter {
    private final View[] pages;
    private static final String[] TITLES = {"В фид", "Новый фид"};

    public MoveCriteriaToQueryAdapter(View root) {
        // Page order fixes what each index means: 0 is an existing feed and 1 is a new feed.
        // TITLES must keep the same order.
        pages = new View[]{root.findViewById(R.id.moveCriteriaPageFeed), root.findViewById(R.id.moveCriteriaPageNew)};
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pages are children of the pager from the layout, so they are only handed back here.
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Kept in the pager: both pages hold state (the chosen feed, the typed name).
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, so identity comparison matches a view to its page.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position is only ever 0 or 1, matching getCount.
        return TITLES[position];
    }
}
