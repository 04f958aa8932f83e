/*
 * Pager adapter that makes one FeedView per feed held by the FeedComposer singleton, with the page
 * count taken from the size of its feed list. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged discards existing pages and rebuilds them through getItem.
 */
package com.drarotro.views.fragments.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;
import com.drarotro.models.FeedModel;
import com.drarotro.views.blocks.MyActionBar;

public class FeedViewPagerAdapter extends FragmentStatePagerAdapter {
    static final int PAGE_COUNT = 10;
    private int startPosition = 1;
    private FragmentManager fm;
    MyActionBar myActionBar;

    public FeedViewPagerAdapter(FragmentManager fm, int startPosition, MyActionBar myActionBar) {
        super(fm);
        this.myActionBar = myActionBar;
        this.startPosition = startPosition;
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as changed, so after the feed list changes each position gets a new
        // fragment for whatever feed now sits there.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Logger.log("fopadq position=" + position);
        Logger.log("fopadq getCount=" + getCount());

        String feedId = FeedComposer.getInstance().getFeedByPosition(position).get_id();

        FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
        if (feedModel != null) Logger.log("fopadq new FeedView feedId=" + feedId + " feedModel=" + feedModel.getName());

        FeedView feedView = new FeedView();
        // The id and tab position are set before the pager attaches the fragment, so onViewCreated
        // finds an id and skips restoring one from saved state.
        feedView.setFeedId(feedId);

        feedView.setPositionInTabs(position);

        return feedView;
    }

    @Override
    public int getCount() {
        return FeedComposer.getInstance().getFeedsList().size();
    }

    public FragmentManager getFm() {
        return fm;
    }

    public void setFm(FragmentManager fm) {
        this.fm = fm;
    }

}
