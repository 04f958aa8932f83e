/*
 * Shows one feed in a two-page pager: page 0 is a BackFragment and page 1 is a FeedView for
 * feedId, marked as a criteria feed and given feedRoots. The id is saved and restored across
 * recreation, and it is served to callers through getCurrentFeedId. feedIdChanged swaps the id and
 * forces both pages to be rebuilt. On view creation the fragment reports a screen view and an
 * event with the feed's name.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.GA;
import com.drarotro.composers.FeedComposer;
import com.drarotro.enums.FeedRoots;
import com.drarotro.views.fragments.feed.FeedView;

public class FeedViewSlide extends SlideTabs  implements FeedIdProvider{
	public static String TAG = "FeedViewSlide";
	
	private String feedId;
	private static final String FEED_KEY = "feedId";
	private int position;

	private FeedRoots feedRoots;
	
    @Override
    public void onCreate(Bundle saved) {
        
        // The id is restored before super.onCreate runs.
        if (saved !=null) {
            this.feedId = saved.getString(FEED_KEY);
        }

        super.onCreate(saved);
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        // The adapter must exist before super.onViewCreated, which attaches it to the
        // pager.
        pagerAdapter = new SlideTabsPagerAdapter( getChildFragmentManager(), feedId);
		GA.getInstance().sendView("One feed loaded");
		// The feed must already be known to FeedComposer here, because its name is read for the
		// event.
		GA.getInstance().sendEvent(GA.UI_ACTIONS, "One feed loaded", FeedComposer.getInstance().getFeedModelById(feedId).getName(), 0L);
        
        super.onViewCreated(view, saved);
    }

    /**
     * The adapter gets the new id too, so the recreated pages show the new feed.
     */
    public void feedIdChanged(String feedId) {
        this.feedId = feedId;
        ((SlideTabsPagerAdapter) pagerAdapter).feedId = feedId;
        pagerAdapter.notifyDataSetChanged();
            
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        toSave.putString(FEED_KEY, feedId);
        super.onSaveInstanceState(toSave);
    }        
    
    
    
    public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
    
    public class SlideTabsPagerAdapter extends FragmentStatePagerAdapter {

    	/**
    	 * The adapter keeps its own copy of the id. feedIdChanged keeps it in step with the outer
    	 * field, but setFeedId changes only the outer field.
    	 */
    	String feedId;
        public SlideTabsPagerAdapter(FragmentManager fm, String feedId) {
            super(fm);
            this.feedId = feedId;
        }
        
        /**
         * Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which
         * is how feedIdChanged takes effect.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
       }
        
        @Override
        public Fragment getItem(int position) {


            Fragment fragment;

            // Position 0 gives a BackFragment; position 1, the only other one, gives the FeedView.
            if (position == 0) {
            	fragment = new BackFragment();
            } else {
            	FeedView feedView = new FeedView();
            	feedView.setCriteriaFeed(true);
                feedView.setFeedId(feedId);
                // feedRoots is read from the outer fragment when the page is created, so set it
                // before the pages are built.
                feedView.setFeedRoots(feedRoots);
                fragment = feedView;
            }
            
            return fragment;
            

        }

        @Override
        public int getCount() {
            // The count is fixed at two: the back page and the feed page.
            return 2;
        }

    }

	@Override
	public String getCurrentFeedId() {
		return feedId;
	}

	public FeedRoots getFeedRoots() {
		return feedRoots;
	}

	public void setFeedRoots(FeedRoots feedRoots) {
		this.feedRoots = feedRoots;
	}
	
}
