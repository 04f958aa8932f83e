/*
 * Shows a two-page slide: page 0 is a BackFragment and page 1 a YouTubeHolderFragment for the
 * feed, article and video ids set on this fragment. The ids are kept across recreation, and the
 * pager adapter is built from them in onViewCreated before the base class uses it. Entering with a
 * custom animation sets animInProgress for the length of that animation.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drarotro.common.ArticleIdProvider;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;

public class YouTubeViewSlide extends SlideTabs implements FeedIdProvider, ArticleIdProvider {

	private static final String FEED_KEY = "feedId";
	private static final String YOUTUBE_ID = "youtubeId";
	private static final String ARTICLE_ID = "articleId";
	private String feedId;
	private String articleId;
	private int position;
	private String youtubeId;

	@Override
	public void onCreate(Bundle saved) {
		// On recreation the ids come from the saved state before super.onCreate runs; otherwise
		// the setters' values stand.
		if (saved != null) {
			feedId = saved.getString(FEED_KEY);
			youtubeId = saved.getString(YOUTUBE_ID);
			articleId = saved.getString(ARTICLE_ID);
		}
		super.onCreate(saved);
	}

	@Override
	public void onViewCreated(View view, Bundle saved) {
		// The adapter is created before super.onViewCreated, because the base class
		// attaches pagerAdapter there. getFeedModelById must return a model, because getName is
		// called on it.
		pagerAdapter = new SlideTabsPagerAdapter(getChildFragmentManager(), feedId, youtubeId, articleId);
		// Records a screen view, then a UI event whose label is the feed's name.
		GA.getInstance().sendView("Video Youtube loaded");
		GA.getInstance().sendEvent(GA.UI_ACTIONS, "Video Youtube loaded", FeedComposer.getInstance().getFeedModelById(feedId).getName(), 0L);
		super.onViewCreated(view, saved);
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		toSave.putString(FEED_KEY, feedId);
		toSave.putString(YOUTUBE_ID, youtubeId);
		toSave.putString(ARTICLE_ID, articleId);
		super.onSaveInstanceState(toSave);
	}

	public static String TAG = "YouTubeViewSlide";

	/**
	 * An inner, non-static class: getItem reads articleId and youtubeId from the enclosing
	 * fragment, while feedId comes from the copy passed to the constructor.
	 */
	public class SlideTabsPagerAdapter extends FragmentStatePagerAdapter {

		String feedId;

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public SlideTabsPagerAdapter(FragmentManager fm, String feedId, String youtubeId, String articleId) {
			super(fm);
			this.feedId = feedId;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// With a count of 2, any position other than 0 means page 1, a new holder told through
			// forceStart to start its player at once.
			if (position == 0) {
				fragment = new BackFragment();
			} else {
				YouTubeHolderFragment youTubeHolderFragment = new YouTubeHolderFragment();
				youTubeHolderFragment.setArticleId(articleId);
				youTubeHolderFragment.setYoutubeId(youtubeId);
				youTubeHolderFragment.setFeedId(feedId);
				youTubeHolderFragment.setForceStart(true);
				fragment = youTubeHolderFragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	@Override
	public String getCurrentArticleId() {
		return null;
	}

	@Override
	public String getCurrentFeedId() {
		return feedId;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getYoutubeId() {
		return youtubeId;
	}

	public void setYoutubeId(String youtubeId) {
		this.youtubeId = youtubeId;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Logger.log("naofpq enter="+enter+" nextAnim="+nextAnim);
		Animation animation;
		
		if (enter && nextAnim != 0) {
			
			try {
				animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						animInProgress = true;
						Logger.log("naofpq ");
					}

					
					@Override
					public void onAnimationRepeat(Animation animation) {
						Logger.log("mmmn7 ");
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Logger.log("naofpq ");
						animInProgress = false;
					}
				});
			} catch (Exception e) {
				animation = super.onCreateAnimation(transit, enter, nextAnim);
			}
		} else {
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}
		
		return animation;
	}
}
