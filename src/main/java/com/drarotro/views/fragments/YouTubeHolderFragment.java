/*
 * Hosts a YouTube player for one article inside a pager page, with title, description, share,
 * back, more and reload controls around it. The article, video and feed ids come in through
 * setters and are kept across recreation in the saved state. The player is a child ArticleYoutube
 * placed on the child back stack by initYP. initYP runs from init when forceStart is set, from a
 * tab-selected event whose article and video ids both match this holder's, or from the reload
 * button. Tab-unselected events for other items pop that child entry, and onError pops it and
 * shows the reload button.
 */
package com.drarotro.views.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.SharerComposer;
import com.drarotro.events.ArticlesTabItemSelectedEvent;
import com.drarotro.events.ArticlesTabItemUnSelectedEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.ShowTextArticleEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ArticleTabsItem;
import com.drarotro.models.FeedModel;
import com.drarotro.views.blocks.FeedSource;
import com.drarotro.views.blocks.SocialBlock;
import com.drarotro.views.fragments.article.ArticleYoutube;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Each ArticleYoutube it creates gets this fragment as its error handler, so player failures come
 * back through onError.
 */
public class YouTubeHolderFragment extends Fragment implements YouTubeLoadErrorHandler {

	private String articleId;
	private String feedId;

	private String youtubeId;
	private SocialBlock socialBlock;
	private Button youtubeHolderReloadButton;
	private ImageButton youtubeHolderBackButt;
	private ImageButton youtubeHolderShareButton;
	private ImageButton youtubeHolderMoreButton;
	private FeedSource youtubeHolderFeedSource;
	private TextView youtubeHolderCount;
	private TextView youtubeHolderTitle;
	private TextView youtubeHolderDescription;
	private RelativeLayout playerYoutubeHolderLayout;
	private LinearLayout topYoutubeHolder;
	private LinearLayout bottomYouTubeHolder;

	static final String YOUTUBE_ID = "youtubeId";
	static final String ARTICLE_ID = "articleId";
	static final String FEED_ID = "feedId";

	/**
	 * Fragment tag and back-stack name of the player child, built in initYP from the class name
	 * plus the article, video and feed ids. It is saved and restored so onError can still look the
	 * player up after recreation.
	 */
	String TAG;
	/**
	 * When true, init starts the player as soon as the view is built, without waiting for a tab
	 * event.
	 */
	private boolean forceStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("MyNews", "lifecycle YouTubeHolderFragment onCreate");
		// Only on recreation are the fields read back from the bundle; on first creation they keep
		// whatever the setters stored.
		if (savedInstanceState != null) {
			youtubeId = savedInstanceState.getString(YOUTUBE_ID);
			TAG = savedInstanceState.getString("TAG");
			articleId = savedInstanceState.getString(ARTICLE_ID);
			feedId = savedInstanceState.getString(FEED_ID);
			forceStart = savedInstanceState.getBoolean("forceStart");
		}

		Logger.log("lll1 onCreate articleId=" + articleId + " youtubeId=" + youtubeId, false);
	}

	/**
	 * Reached through EventBus once onCreateView has registered this fragment. The ids are
	 * compared by calling equals on the event item's values, so those must not be null.
	 */
	public void onEvent(ArticlesTabItemUnSelectedEvent articlesTabItemUnSelectedEvent) {
		ArticleTabsItem articleTabsItem = articlesTabItemUnSelectedEvent.getArticleTabsItem();

		ArticlesComposer.getInstance().getArticle(articleTabsItem.getArticleId(), "");
		ArticlesComposer.getInstance().getArticle(articleId, "");

		// another tab was selected, so drop the player if it belongs to this holder
		if (!(articleTabsItem.getArticleId().equals(articleId) && articleTabsItem.getYoutubeId().equals(youtubeId))) {
			Logger.log("lll1 ArticlesTabItemUnSelectedEvent nedd to clear!!! TAG=" + TAG);
			// popBackStackImmediate runs the pop before returning instead of queueing it; with an
			// empty child stack nothing is popped.
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				Logger.log("lll1 ArticlesTabItemUnSelectedEvent findFragmentByTag(TAG) != null");
				getChildFragmentManager().popBackStackImmediate();
			}
		}

	}

	/**
	 * Starts the player only when both ids in the event equal this holder's; for example, the same
	 * article with another video id leaves this holder idle. The two models fetched here are only
	 * logged, but getTitle is called on them, so the composer must return a model for both ids.
	 */
	public void onEvent(ArticlesTabItemSelectedEvent articlesTabItemSelectedEvent) {
		ArticleTabsItem articleTabsItem = articlesTabItemSelectedEvent.getArticleTabsItem();

		ArticleModel articleModelIncome = ArticlesComposer.getInstance().getArticle(articleTabsItem.getArticleId(), "");
		Logger.log("lll1 articleModel incomed articleModel=" + articleModelIncome.get_id() + " title="	+ articleModelIncome.getTitle(), false);
		Logger.log("lll1 articleTabsItem incomed videoId=" + articleTabsItem.getYoutubeId(), false);

		ArticleModel articleModelMy = ArticlesComposer.getInstance().getArticle(articleId, "");
		Logger.log("lll1 articleModelMy owned articleModel=" + articleModelMy.get_id() + " title="+ articleModelMy.getTitle(), false);
		Logger.log("lll1 articleModelMy owned videoId=" + youtubeId, false);

		if (articleTabsItem.getArticleId().equals(articleId) && articleTabsItem.getYoutubeId().equals(youtubeId)) {
			Logger.log("lll1 articleTabsItem THIS IS MINE!!!", false);
			initYP();
		}

	}

	/**
	 * Adds a new ArticleYoutube under playerYoutubeHolderLayout unless the child back stack
	 * already has an entry, in which case the existing player is kept. TAG is rebuilt before the
	 * check, so the tag and back-stack name used for the add match what onError later looks up.
	 */
	public void initYP() {
		FragmentManager fm = getChildFragmentManager();

		TAG = ArticleYoutube.class.getName() + articleId + youtubeId + feedId;

		Logger.log("lll1 initYP TAG=" + TAG);

		int count = fm.getBackStackEntryCount();
		Logger.log("lll1 count=" + count);

		// check if article youtube is open
		if (count > 0) {
			// initYP uses the tag as the back-stack name, so the top entry's name finds its
			// fragment; the result is only logged.
			String name = fm.getBackStackEntryAt((count - 1)).getName();
			Logger.log("lll1 name=" + name);
			Fragment curFragment = fm.findFragmentByTag(name);
			Logger.log("lll1 curFragment=" + curFragment);
		}

		// Only the back stack count decides here; onError pops the player's entry, so a reload
		// after an error adds a new player.
		if (count > 0) {
			Logger.log("lll1 findFragmentByTag(TAG) != null");
		} else {
			Logger.log("lll1 findFragmentByTag(TAG) == null");
			FragmentTransaction ft = fm.beginTransaction();
			fm.beginTransaction();
			// The new player gets the ids and this fragment as its error handler before it is
			// added.
			ArticleYoutube articleYoutube = new ArticleYoutube();
			articleYoutube.setArticleId(articleId);
			articleYoutube.setVideoId(youtubeId);
			articleYoutube.setYouTubeLoadErrorHandler(this);
			ft.add(R.id.playerYoutubeHolderLayout, articleYoutube, TAG).addToBackStack(TAG);
			// commitAllowingStateLoss avoids the exception a plain commit throws after the state
			// has been saved; the price is that such an add is not part of the saved state.
			ft.commitAllowingStateLoss();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("MyNews", "lifecycle YouTubeHolderFragment onCreateView");

		View view = inflater.inflate(R.layout.youtube_holder_fragment, container, false);
		Logger.log("teree9");
		// Registration happens here, so tab events reach onEvent only after the view exists;
		// unregistering happens in onDestroy.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i("MyNews", "lifecycle YouTubeHolderFragment onViewCreated");

		topYoutubeHolder = (LinearLayout) view.findViewById(R.id.topYoutubeHolder);
		bottomYouTubeHolder = (LinearLayout) view.findViewById(R.id.bottomYouTubeHolder);

		socialBlock = (SocialBlock) view.findViewById(R.id.socialBlockYoutube);

		youtubeHolderReloadButton = (Button) view.findViewById(R.id.youtubeHolderReloadButton);
		youtubeHolderBackButt = (ImageButton) view.findViewById(R.id.youtubeHolderBackButt);
		youtubeHolderFeedSource = (FeedSource) view.findViewById(R.id.youtubeHolderFeedSource);
		youtubeHolderCount = (TextView) view.findViewById(R.id.youtubeHolderCount);

		youtubeHolderShareButton = (ImageButton) view.findViewById(R.id.youtubeHolderShareButton);
		youtubeHolderMoreButton = (ImageButton) view.findViewById(R.id.youtubeHolderMoreButton);

		youtubeHolderTitle = (TextView) view.findViewById(R.id.youtubeHolderTitle);
		youtubeHolderDescription = (TextView) view.findViewById(R.id.youtubeHolderDescription);

		playerYoutubeHolderLayout = (RelativeLayout) view.findViewById(R.id.playerYoutubeHolderLayout);

		// In landscape the social block is hidden and never given a model; in portrait it is shown
		// and bound to this holder's ids. Any other orientation value leaves it as inflated.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			socialBlock.setVisibility(View.GONE);

			break;
		case Configuration.ORIENTATION_PORTRAIT:
			socialBlock.setVisibility(View.VISIBLE);
			socialBlock.setModel(articleId, null, youtubeId, feedId, false);
			break;
		}

		// The top and bottom bars follow the same rule, but here every non-landscape value counts
		// as portrait.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topYoutubeHolder.setVisibility(View.GONE);
			bottomYouTubeHolder.setVisibility(View.GONE);
		} else {
			topYoutubeHolder.setVisibility(View.VISIBLE);
			bottomYouTubeHolder.setVisibility(View.VISIBLE);
		}

		youtubeHolderBackButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back posts a PopBackState flagged for a slide-left transition and leaves
				// handling to its subscriber.
				PopBackState popBackState = new PopBackState();
				popBackState.setNeedSlideLeft(true);
				EventBus.getDefault().post(popBackState);
			}
		});

		youtubeHolderReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays hidden until onError shows it again after another failure.
				youtubeHolderReloadButton.setVisibility(View.GONE);
				initYP();
				Logger.log("RELOAD!!!");

			}
		});

		youtubeHolderShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sharing needs an article id; without one, a short toast is shown instead.
				if (articleId != null) {
					SharerComposer.getInstance().shareYoutubeVideo(articleId, youtubeId, getActivity());
				} else {
					Toast toast = Toast.makeText(getActivity(), "Smth wrong with share", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		youtubeHolderMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Posts the article and feed ids so a subscriber can open the text form of the
				// article.
				ShowTextArticleEvent showTextArticleEvent = new ShowTextArticleEvent();
				showTextArticleEvent.setArticleId(articleId);
				showTextArticleEvent.setFeedId(feedId);
				EventBus.getDefault().post(showTextArticleEvent);
			}
		});

		init();
	}

	/**
	 * Fills the title and description from the composer's model for articleId, which must exist
	 * because getTitle is called on it. It then starts the player if forceStart is set. Because it
	 * runs from onViewCreated, each view rebuild, e.g. after rotation, calls initYP again, and
	 * initYP skips the add while the child back stack still holds the player.
	 */
	private void init() {
		Logger.log("lll1 init");
		youtubeHolderFeedSource.setArticleId(articleId);

		String title = ArticlesComposer.getInstance().getArticle(articleId, "lala").getTitle();
		String description = ArticlesComposer.getInstance().getArticle(articleId, "lala").get_description();
		
		FeedModel feedModel = FeedComposer.getInstance().getFeedsList().get(feedId);
		if (feedModel != null) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Feed_name", feedModel.getName());
		}

		youtubeHolderTitle.setText(title);
		youtubeHolderDescription.setText(description);
		
		// MULTIPLY with white keeps the icon's own colors, since each channel is multiplied by
		// full intensity.
		youtubeHolderShareButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
		
		if (forceStart) {
			Logger.log("lll1 forceStart!!!");
			initYP();
		}
		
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

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		toSave.putString(YOUTUBE_ID, youtubeId);
		toSave.putString(ARTICLE_ID, articleId);
		toSave.putString(FEED_ID, feedId);
		toSave.putBoolean("forceStart",forceStart);
		toSave.putString("TAG",TAG);

		super.onSaveInstanceState(toSave);
	}

	@Override
	public void onDestroy() {
		// Any exception from unregister is ignored so the rest of the teardown still runs.
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e){
			
		}
		// socialBlock is only set once onViewCreated has run, hence the null check.
		if (socialBlock != null) {
			socialBlock.clearAll();
		}
		Logger.log("lll1");

		super.onDestroy();
	}

	public boolean isForceStart() {
		return forceStart;
	}

	public void setForceStart(boolean forceStart) {
		this.forceStart = forceStart;
	}

	@Override
	public void onError() {
		try {
			if (getChildFragmentManager().findFragmentByTag(TAG) != null) {
				getChildFragmentManager().popBackStack();
			}
		} catch (Exception e) {
		}
		youtubeHolderReloadButton.setVisibility(View.VISIBLE);
	}
}
