/*
 * Hosts the app's single screen and turns EventBus events into fragment transactions on the
 * support FragmentManager. On creation it shows either the feed tabs, using any feed, article and
 * notification ids carried by the launching intent, or, when no regular feed exists yet, one of
 * two feed-setup screens chosen from a string resource. Each screen added with addToBackStack uses
 * its fragment tag as the entry name, and the back-key logic depends on that by looking up the top
 * fragment by entry name. The feed tabs' back stack entry id is kept in FeedTabs.fmId, so a
 * notification tap can pop back to it before a GoToFeedEvent is posted. Fragments that want the
 * back key register through events and are asked first.
 */
package com.drarotro;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentTransactionBugFixHack;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.drarotro.common.BackHandlerFragment;
import com.drarotro.common.GA;
import com.drarotro.common.ImageUpdateProgressHelper;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.enums.FeedRenderRegion;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.IntentFields;
import com.drarotro.enums.MenuTypes;
import com.drarotro.enums.TagType;
import com.drarotro.events.DeRegisterBackFragmentHandlerEvent;
import com.drarotro.events.DisplayPushDialogEvent;
import com.drarotro.events.DisplayRssSeletorEvent;
import com.drarotro.events.GoToFeedEvent;
import com.drarotro.events.GotoFeedAndArticleEvent;
import com.drarotro.events.HideDrawerEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.RefreshFromDbEvent;
import com.drarotro.events.RegisterBackFragmentHandlerEvent;
import com.drarotro.events.RemoveAutocreateStartScreenEvent;
import com.drarotro.events.RemoveStartScreenEvent;
import com.drarotro.events.RenameFeedEvent;
import com.drarotro.events.SearchEvent;
import com.drarotro.events.ShowArticleEvent;
import com.drarotro.events.ShowCriteriaMoveFragment;
import com.drarotro.events.ShowDownloaderEvent;
import com.drarotro.events.ShowFeedCriteriasEvent;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.events.ShowImageViewerEvent;
import com.drarotro.events.ShowMenuEvent;
import com.drarotro.events.ShowSettingsEvent;
import com.drarotro.events.ShowStartScreenEvent;
import com.drarotro.events.ShowTextArticleEvent;
import com.drarotro.events.ShowUserEchoEvent;
import com.drarotro.events.ShowYouTubeEvent;
import com.drarotro.events.StartAutocreateScreenSkipEvent;
import com.drarotro.events.StartScreenSkipEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedModel;
import com.drarotro.service.DownloaderSrv;
import com.drarotro.views.blocks.MyActionBar;
import com.drarotro.views.customs.MyFragmentActivity;
import com.drarotro.views.fragments.CriteriasFragment;
import com.drarotro.views.fragments.DownloaderFragment;
import com.drarotro.views.fragments.FeedViewSlide;
import com.drarotro.views.fragments.MainMenu;
import com.drarotro.views.fragments.MoveCriteriaToQuery;
import com.drarotro.views.fragments.OneFeedAutocreateFeeds;
import com.drarotro.views.fragments.RenameFeed;
import com.drarotro.views.fragments.RssSelector;
import com.drarotro.views.fragments.SendPushFragment;
import com.drarotro.views.fragments.SettingsFragment;
import com.drarotro.views.fragments.StartAutocreateFeeds;
import com.drarotro.views.fragments.TextArticleViewSlide;
import com.drarotro.views.fragments.UserEchoFragment;
import com.drarotro.views.fragments.YouTubeViewSlide;
import com.drarotro.views.fragments.article.ArticleTabs;
import com.drarotro.views.fragments.article.ArticleYoutube;
import com.drarotro.views.fragments.feed.FeedTabs;
import com.drarotro.views.fragments.feed.FeedView;
import com.drarotro.views.fragments.gallery.ImageTabs;
import com.drarotro.views.fragments.start.StartScreen;

import de.greenrobot.event.EventBus;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.hockeyapp.android.CrashManager;

import ru.pelraro.android.mytracker.MyTracker;

/**
 * EventBus finds the public onEvent methods below by their single parameter type, so an event of
 * one of those types posted while this activity is registered (from onCreate until onDestroy) runs
 * the matching handler; renaming one of them or changing its parameter type stops its delivery.
 */
public class IndexistoActivity extends MyFragmentActivity {

	public static final String ACTIONBAR_STATE = "ACTIONBAR_STATE";

	public static final String ACTIONBAR_SUBSTATE = "ACTIONBAR_SUBSTATE";

	public static final String ACTIONBAR_TITLE = "ACTIONBAR_TITLE";

	public static final String SUBMENU_DISPLAYED = "SUBMENU_DISPLAYED";

	/**
	 * Set only by renderStartScreen in this activity instance and read by the
	 * RemoveStartScreenEvent handler; a StartScreen that the FragmentManager restores after
	 * recreation is found by tag in renderStartScreen and is not stored here, so the field then
	 * stays null.
	 */
	StartScreen startScreen;

	DrawerLayout mainActivityDrawerLayout;

	RelativeLayout articleLayout;

	RelativeLayout startLayout;

	private boolean flipped;

	private float offset;

	private FeedView searchFeedView;

	/**
	 * Fragments that asked to take the back key, in registration order; filled and emptied by the
	 * register and deregister events and consulted first by backHandler. A LinkedList keeps
	 * duplicates, so a fragment registered twice stays in the list until it has been removed
	 * twice.
	 */
	LinkedList<BackHandlerFragment> backHandlerFragments = new LinkedList<BackHandlerFragment>();

	MyActionBar.State state;

	MyActionBar.SubState subState;

	/**
	 * A random decimal string from 0 to 99: Math.random() lies in [0,1), so 0.734 gives 73.4,
	 * which is cast to 73 and stored as "73"; 100 is never reached.
	 */
	public String myId = "" + (int) (Math.random() * (100));

	/**
	 * References to the setup fragments created by showAutoCreateFeeds and showOneFeedCreateFeeds;
	 * their removal goes through a tag lookup, not through these fields.
	 */
	StartAutocreateFeeds startAutocreateFeeds;

	OneFeedAutocreateFeeds oneFeedAutocreateFeeds;

	/**
	 * Written under the key fmPrevCount in onSaveInstanceState and read back in
	 * onRestoreInstanceState with 0 as the default, so the value survives activity recreation.
	 */
	private int fmPrevCount = 0;

	String actionBarTitle = "";

	/**
	 * The counter is read before super restores the saved state; pending fragment transactions are
	 * then executed, so the FragmentManager holds its settled restored state before
	 * FragmentTransactionBugFixHack.reorderIndices is given it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.log("notif9");
		fmPrevCount = savedInstanceState.getInt("fmPrevCount", 0);
		super.onRestoreInstanceState(savedInstanceState);
		Logger.log("actb9");
		getSupportFragmentManager().executePendingTransactions();
		FragmentTransactionBugFixHack.reorderIndices(getSupportFragmentManager());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// timesStarted is checked before the increment further down, so addShortcut runs only on
		// the very first start, when the count is 0.
		if (SettingsProvider.getInstance().getTimesStarted() == 0) {
			addShortcut();
		}

		GA.getInstance().init(this);
		getSupportActionBar().hide();

		// Each launch appends a marker to the stored activity referrer: with a broadcast referrer
		// "x" and an empty stored value the result is "onCreate  x". onStart appends its own entry
		// the same way, so the value grows on each call while a broadcast referrer is set.
		String broadcastedReferrer = SettingsProvider.getInstance().getBroadcastedReferrer();
		if (broadcastedReferrer.length() > 0) {
			String r = SettingsProvider.getInstance().getActivityReferrer();
			SettingsProvider.getInstance().setActivityReferrer(r + "onCreate  " + broadcastedReferrer);
		}

		SettingsProvider.getInstance().timesStartedIncrement();
		// isMyServiceRunning returns false, so startService is called on every onCreate; starting
		// a service that is already running just delivers another start command to it.
		if (!isMyServiceRunning(DownloaderSrv.class)) {
			Logger.log("notif9 startService");
			Logger.log("hnpade "+getPackageName());
			startService(new Intent(this, DownloaderSrv.class));
		} else {
			Logger.log("notif9 skip startService");
		}

		// Registered before any fragment is added, so events posted by fragments created below
		// already reach this activity; onDestroy undoes the registration.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_main);

		Logger.log("ghyak 1");

		FragmentManager fm = getSupportFragmentManager();
		// Any back stack change, a push or a pop, switches image progress updates back on through
		// setPausePogressUpdate(false).
		FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				ImageUpdateProgressHelper.setPausePogressUpdate(false);
			}
		};

		fm.addOnBackStackChangedListener(backStackChangedListener);

		// Both containers come from activity_main: articleLayout holds the back-stacked screens,
		// startLayout holds the feed-setup screens, which never get a back stack entry.
		articleLayout = (RelativeLayout) findViewById(R.id.articleLayout);

		startLayout = (RelativeLayout) findViewById(R.id.startLayout);

		Logger.log("ghyak FeedComposer.getInstance().getFeedsList()=" + FeedComposer.getInstance().getFeedsList());
		Logger.log("ghyak FeedComposer.getInstance().getFeedsList().size=" + FeedComposer.getInstance().getFeedsList().size());

		Logger.log("ghyak 2");
		// Feed tabs are shown only when the feed list exists and has at least one regular feed;
		// otherwise the first-run setup path runs. The intent extras are optional: a missing
		// FEED_ID or ARTICLE_ID stays null and is handed to FeedTabs as is.
		if ((FeedComposer.getInstance().getFeedsList() != null) && FeedComposer.getInstance().getOnlyRegularFids().size() > 0) {
			Intent intent = getIntent();
			String articleId = null;
			String feedId = null;
			Logger.log("ghyak");

			// A notification that launched the activity is dismissed by its id; the default 1
			// matters only if the extra is present with a non-int type.
			if (intent.hasExtra(IntentFields.NOTIFICATION_ID.name())) {
				cancelNotification(intent.getIntExtra(IntentFields.NOTIFICATION_ID.name(), 1));
				Logger.log("opyhan cancelNotif");
			}

			if (intent.hasExtra(IntentFields.ARTICLE_ID.name())) {
				articleId = intent.getStringExtra(IntentFields.ARTICLE_ID.name());
				Logger.log("opyhan articleId= " + articleId);
			}
			if (intent.hasExtra(IntentFields.FEED_ID.name())) {
				feedId = intent.getStringExtra(IntentFields.FEED_ID.name());
				Logger.log("opyhan feedId= " + feedId);
			}
			renderFeedTabs(feedId, articleId, false);
		} else {
			manageStartPath();
		}

		// Rating prompt conditions: zero days since install, five launches and a one-day reminder
		// interval, with no later button; the click listener does nothing. monitor() records this
		// launch, and the dialog below is shown only once those conditions hold.
		AppRate.with(this)
				.setInstallDays(0)
				.setLaunchTimes(5)
				.setRemindInterval(1)
				.setShowLaterButton(false)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener() {
							@Override
							public void onClickButton(int which) {
							}
						}).monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);

	}

	/**
	 * Picks the first-run screen from an optional string resource named oneAppInitTemplates,
	 * looked up by name at runtime so a build without that resource still compiles; getIdentifier
	 * returns 0 when it is absent. The value is split on ';', so "t1;t2" gives template ids [t1,
	 * t2], which turn on one-feed mode and open OneFeedAutocreateFeeds with those ids. Without the
	 * resource the one-feed flag is cleared and StartAutocreateFeeds opens instead. Any exception
	 * while reading is logged and treated as no resource.
	 */
	public void manageStartPath() {

		List<String> onlyOneTemplateIds = new ArrayList<String>();

		List<String> initTemplateIds = new ArrayList<String>();

		Logger.log("Oprahw isOneFeed=" + SettingsProvider.getInstance().isOneFeed());

		try {
			String packageName = getPackageName();
			String resourceName = "oneAppInitTemplates";
			int resId = getResources().getIdentifier(resourceName, "string", packageName);
			if (resId == 0) {
				Logger.log("Oprahw not found oneAppInitTemplates");
			} else {
				String templatesStr = getResources().getString(resId);
				Logger.log("Oprahw templatesStr=" + templatesStr);
				String[] templatesArr = templatesStr.split(";");
				initTemplateIds.addAll(new ArrayList<String>(Arrays.asList(templatesArr)));
			}

		} catch (Exception e) {
			Logger.log("Oprahw cant find oneAppInitTemplates");
		}

		 if (initTemplateIds.size() > 0) {
			 Logger.log("Oprahw init from initTemplateIds="+initTemplateIds);
			 SettingsProvider.getInstance().setOneFeed(true);
			 showOneFeedCreateFeeds(initTemplateIds);
			 } 
		else {
			Logger.log("Oprahw init from generate");
			SettingsProvider.getInstance().setOneFeed(false);
			showAutoCreateFeeds();
		}
	}

	/**
	 * Adds the generic setup screen to startLayout only if no fragment with its tag exists, so a
	 * screen restored after recreation or a repeated call is not duplicated. It gets no back stack
	 * entry, so the back key cannot pop it; RemoveAutocreateStartScreenEvent removes it.
	 */
	public void showAutoCreateFeeds() {
		Logger.log("Oprahw");
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(StartAutocreateFeeds.TAG);
		if (fragment != null) {
			Logger.log("Oprahw findFragmentByTag(StartAutocreateFeeds.TAG) != null");
		} else {
			Logger.log("Oprahw findFragmentByTag(StartAutocreateFeeds.TAG) == null");
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			startAutocreateFeeds = new StartAutocreateFeeds();
			fragmentTransaction.add(R.id.startLayout, startAutocreateFeeds, StartAutocreateFeeds.TAG);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Same pattern as showAutoCreateFeeds for the one-feed setup screen; the template ids are
	 * handed over through setModel before the add, and a call while the screen already exists
	 * drops the new ids.
	 */
	public void showOneFeedCreateFeeds(List<String> templateIds) {
		Logger.log("Oprahw");
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(OneFeedAutocreateFeeds.TAG);
		if (fragment != null) {
			Logger.log("Oprahw findFragmentByTag(OneFeedAutocreateFeeds.TAG) != null");
		} else {
			Logger.log("Oprahw findFragmentByTag(OneFeedAutocreateFeeds.TAG) == null");
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			oneFeedAutocreateFeeds = new OneFeedAutocreateFeeds();
			oneFeedAutocreateFeeds.setModel(templateIds);
			fragmentTransaction.add(R.id.startLayout, oneFeedAutocreateFeeds, OneFeedAutocreateFeeds.TAG);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Swallows the hardware menu key by returning true, so the system options menu never opens;
	 * other keys take the default path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			return true;

		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Both skip events leave the setup screen for the feed tabs, preselecting the feed id carried
	 * by the event, with no article.
	 */
	public void onEvent(StartScreenSkipEvent pathEvent) {
		Logger.log("bopal StartScreenSkipEvent");
		renderFeedTabs(pathEvent.getPushedFeedId(), null, false);
	}

	public void onEvent(StartAutocreateScreenSkipEvent pathEvent) {
		Logger.log("bopal StartAutocreateScreenSkipEvent");
		renderFeedTabs(pathEvent.getPushedFeedId(), null, false);
	}

	/**
	 * Opens the feedback screen only if no fragment with its fixed tag is present, so repeated
	 * posts do not stack copies.
	 */
	public void onEvent(ShowUserEchoEvent event) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(UserEchoFragment.TAG);
		if (fragment != null) {
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			UserEchoFragment userEchoFragment = new UserEchoFragment();
			fragmentTransaction.add(R.id.articleLayout, userEchoFragment, UserEchoFragment.TAG);
			fragmentTransaction.addToBackStack(UserEchoFragment.TAG);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * The criteria screen for the event's feed; because the tag is fixed, a request for a
	 * different feed is ignored while one criteria screen is present.
	 */
	public void onEvent(ShowFeedCriteriasEvent event) {

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(CriteriasFragment.TAG);
		if (fragment != null) {
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			CriteriasFragment criteriasFragment = new CriteriasFragment();
			criteriasFragment.setModel(event.getFeedId());
			fragmentTransaction.add(R.id.articleLayout, criteriasFragment, CriteriasFragment.TAG).addToBackStack(CriteriasFragment.TAG);
			fragmentTransaction.commitAllowingStateLoss();

		}
	}

	/**
	 * The RSS selector receives the streams model and the processed URI from the event before it
	 * is added, with the same fixed-tag guard against duplicates.
	 */
	public void onEvent(DisplayRssSeletorEvent event) {
		Logger.log("lifecycle rsspa displayRssSeletorEvent");
		FragmentManager fm = getSupportFragmentManager();
		String fmTag = RssSelector.TAG;
		Fragment fragment = fm.findFragmentByTag(fmTag);
		if (fragment != null) {
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			RssSelector rssSelector = new RssSelector();
			rssSelector.setStreamsAndRssModel(event.getStreamsAndRssModel());
			rssSelector.setProcessedUri(event.getProcessedUri());
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.add(R.id.articleLayout, rssSelector, fmTag).addToBackStack(fmTag);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Added only when no fragment carries the settings tag, like the feedback screen.
	 */
	public void onEvent(ShowSettingsEvent event) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(SettingsFragment.TAG);
		if (fragment != null) {
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			SettingsFragment settingsFragment = new SettingsFragment();
			fragmentTransaction.add(R.id.articleLayout, settingsFragment, SettingsFragment.TAG).addToBackStack(SettingsFragment.TAG);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * The tag is the class name, the video id and the current time in milliseconds, so the lookup
	 * matches only if two requests arrive in the same millisecond; in practice each event stacks a
	 * new player screen. The transaction is begun before the lookup and is left uncommitted when a
	 * match is found.
	 */
	public void onEvent(ShowYouTubeEvent event) {
		FragmentManager fm = getSupportFragmentManager();
		String TAG = YouTubeViewSlide.class.getName() + event.getYoutubeVideoId() + new Date().getTime();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		Fragment fragment = fm.findFragmentByTag(TAG);
		if (fragment != null) {
		} else {

			YouTubeViewSlide youTubeViewSlide = new YouTubeViewSlide();
			youTubeViewSlide.setArticleId(event.getArticleId());
			youTubeViewSlide.setYoutubeId(event.getYoutubeVideoId());
			youTubeViewSlide.setFeedId(event.getFeedId());
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.add(R.id.articleLayout, youTubeViewSlide, TAG).addToBackStack(TAG);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	/**
	 * Added only when no fragment with the downloader tag is present.
	 */
	public void onEvent(ShowDownloaderEvent event) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(DownloaderFragment.TAG);
		if (fragment != null) {
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			DownloaderFragment downloaderFragment = new DownloaderFragment();
			fragmentTransaction.add(R.id.articleLayout, downloaderFragment, DownloaderFragment.TAG).addToBackStack(DownloaderFragment.TAG);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Unlike the setup screens, the start screen goes into articleLayout with a back stack entry,
	 * so backHandler can see it as the top fragment and offer to close the app. The new instance
	 * is kept in startScreen for RemoveStartScreenEvent.
	 */
	public void renderStartScreen() {

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(StartScreen.TAG);
		if (fragment != null) {
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			startScreen = new StartScreen();
			fragmentTransaction.add(R.id.articleLayout, startScreen, StartScreen.TAG).addToBackStack(StartScreen.TAG);

			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * If the composer has neither composed tab items nor composed feed items, it first rebuilds
	 * them from the database, so FeedTabs starts with data. The tabs are added once under the
	 * literal tag FeedTabsFm. Because addToBackStack was called, commitAllowingStateLoss returns
	 * the back stack entry id; it goes into FeedTabs.fmId, which the dispatchers later pass in a
	 * PopBackState to return to these tabs.
	 */
	public void renderFeedTabs(String pushFeedId, String pushArticleId, boolean skipInitialProgressBar) {
		Logger.log("opyhan lifecycle");
		Logger.log("ghyak skipProgressBar = " + skipInitialProgressBar);
		if (FeedComposer.getInstance().getComposedFeedTabsItems().size() == 0 && FeedComposer.getInstance().getComposedFeedItems().size() == 0) {
			FeedComposer.getInstance().renderFromDb();
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("FeedTabsFm");
		if (fragment != null) {
			Logger.log("ghyak findFragmentByTag!=null");
		} else {
			Logger.log("ghyak findFragmentByTag==null");
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			FeedTabs mainTabs = new FeedTabs();
			mainTabs.setSkipInitialProgressBar(skipInitialProgressBar);
			mainTabs.setPushArticleId(pushArticleId);
			mainTabs.setPushFeedId(pushFeedId);

			fragmentTransaction.add(R.id.articleLayout, mainTabs, "FeedTabsFm").addToBackStack("FeedTabsFm");

			int fmId = fragmentTransaction.commitAllowingStateLoss();
			FeedTabs.fmId = fmId;
		}
	}

	/**
	 * The tag joins feed id, article id and the current milliseconds, so the lookup below normally
	 * finds nothing and each event stacks a new ArticleTabs.
	 */
	public void onEvent(ShowArticleEvent articlesTabEvent) {
		FragmentManager fm = getSupportFragmentManager();

		String fmTag = ArticleTabs.TAG + articlesTabEvent.getFeedId() + articlesTabEvent.getArticleId()
				+  new Date().getTime();

		Logger.log("gcmak showArticleEvent feedId=" + articlesTabEvent.getFeedId()
				+ " showArticleEvent.getArticleId() = " + articlesTabEvent.getArticleId());
		Logger.log("gcmak fmTag = " + fmTag);

		Fragment fragment = fm.findFragmentByTag(fmTag);

		if (fragment != null) {
			Logger.log("gcmak return");
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			ArticleTabs articleTabsFm = new ArticleTabs();
			LinkedList<String> articleTabIds = null;
			String consideredStartTab = null;

			// With no tab ids in the event, the composer works them out for the main scroll
			// region; any exception there drops the event without opening anything.
			if (articlesTabEvent.getTabIds() == null) {
				Logger.log("gcmak showArticleEvent.getTabIds() == null");
				Logger.log("notif9 getTabIds()==null");
				try {
					articleTabIds = FeedComposer.getInstance().checkIfTabsExistAndAdd(articlesTabEvent.getArticleId(), articlesTabEvent.getFeedId(), FeedRenderRegion.MAIN_SCROLL);
					Logger.log("gcmak articleTabsIds = " + articleTabIds);
				} catch (Exception e) {
					Logger.log("notif9 ERROR");
					return;
				}
			} else {
				Logger.log("gcmak showArticleEvent.getTabIds() != null");
				articleTabIds = articlesTabEvent.getTabIds();
				Logger.log("gcmak articleTabsIds = " + articleTabIds);
			}

			// getFirst throws NoSuchElementException on an empty list and NullPointerException on
			// a null one; both are caught and the event is dropped.
			try {
				consideredStartTab = articleTabIds.getFirst();

				// start on the last tab whose id contains the requested image
				if (articlesTabEvent.getImageId() != null) {
					
					// For tabs [a1, a1-img7, a1-img7-2] and image id img7, both later ids contain
					// it and the loop ends on a1-img7-2; with no match the first tab, a1, stays.
					for (String curTabId : articleTabIds) {
						if (curTabId.contains(articlesTabEvent.getImageId())) {
							consideredStartTab = curTabId;
						}
					}

				}
			} catch (Exception e) {
				Logger.log("roalf eeeroro ShowArticleEvent");
				return;
			}

			Logger.log("gcmak startTabId = " + consideredStartTab);

			articleTabsFm.setFeedId(articlesTabEvent.getFeedId());

			articleTabsFm.setStartTabId(consideredStartTab);

			articleTabsFm.setImageId(articlesTabEvent.getImageId());

			articleTabsFm.setForceGallery(articlesTabEvent.isForceGallery());

			articleTabsFm.setOnlyText(articlesTabEvent.isOnlyText());

			// The current top screen's view starts sliding out before the new ArticleTabs is
			// committed with its own enter animation, so both move together; the old fragment
			// stays on the back stack under the new one.
			animateHideCurFragment();
			fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
			fragmentTransaction.add(R.id.articleLayout, articleTabsFm, fmTag).addToBackStack(fmTag);

			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Only the view is animated here; nothing is removed from the FragmentManager, so a later pop
	 * brings that fragment back as the top screen.
	 */
	public void animateHideCurFragment() {

		int count = getSupportFragmentManager().getBackStackEntryCount();
		Logger.log("gtayd count=" + count);
		// With an empty back stack (an article opened while the tabs are still being added)
		// there is nothing to slide out. Entry names here are always the same string as the
		// fragment tag; the top entry's fragment may be gone (a removed start screen) or have
		// no view, and then there is nothing to slide out either.
		if (count > 0) {
			Logger.log("gtayd count>0");
			String name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
			Fragment curFragment = getSupportFragmentManager().findFragmentByTag(name);
			Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.fragment_slide_right_exit);
			if (curFragment != null && curFragment.getView() != null) {
				curFragment.getView().startAnimation(myAnim);
			}
		}
	}

	/**
	 * The tag is keyed by article id with no time part, so a repeated request for the same article
	 * is ignored while its push dialog is present, while dialogs for different articles stack.
	 */
	public void onEvent(DisplayPushDialogEvent event) {
		FragmentManager fm = getSupportFragmentManager();

		Logger.log("naofpq showImageViewerEvent");
		String fmTag = "DisplayPushDialogEvent" + event.getArticleId();
		Fragment fragment = fm.findFragmentByTag(fmTag);
		if (fragment != null) {
		} else {
			SendPushFragment sendPushFragment = new SendPushFragment();

			sendPushFragment.setModel(event.getArticleId(), event.getFeedId());
			FragmentTransaction fragmentTransaction = fm.beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.add(R.id.articleLayout, sendPushFragment, fmTag).addToBackStack(fmTag);

			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * setRetainInstance(true) keeps this fragment instance, with the models handed in through
	 * setModel and setFeedRoots, across configuration changes instead of recreating it. The
	 * millisecond tag means each event adds a new screen.
	 */
	public void onEvent(ShowCriteriaMoveFragment event) {
		FragmentManager fm = getSupportFragmentManager();

		Logger.log("naofpq showImageViewerEvent");
		String fmTag = "CriteriaMoveFragment" + new Date().getTime();
		Fragment fragment = fm.findFragmentByTag(fmTag);
		if (fragment != null) {
		} else {
			MoveCriteriaToQuery moveCriteriaToQuery = new MoveCriteriaToQuery();

			moveCriteriaToQuery.setModel(event.getQueryModel(), event.getCriteriaModels(), event.getDestinationFeedId(), event.isRemoveFromSource(), event.isImmediateCommit(),event.isDoPeriodicalUpdate());
			moveCriteriaToQuery.setRetainInstance(true);
			moveCriteriaToQuery.setFeedRoots(event.getFeedRoots());
			FragmentTransaction fragmentTransaction = fm.beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.add(R.id.articleLayout, moveCriteriaToQuery, fmTag).addToBackStack(fmTag);

			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * The millisecond tag means each rename request stacks its own screen for the given feed id.
	 */
	public void onEvent(RenameFeedEvent event) {
		FragmentManager fm = getSupportFragmentManager();
		String fmTag = "renameFeedEvent" + new Date().getTime();
		Fragment fragment = fm.findFragmentByTag(fmTag);
		if (fragment != null) {
		} else {
			RenameFeed renameFeed = new RenameFeed();
			renameFeed.setModel(event.getFeedId());
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.add(R.id.articleLayout, renameFeed, fmTag).addToBackStack(fmTag);

			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commitAllowingStateLoss();

		}
	}

	/**
	 * Keyed by article id only, so a second viewer for the same article is ignored while one is
	 * present, but viewers for different articles stack. Like ArticleTabs, it slides the current
	 * top screen out and uses the left-slide enter animation.
	 */
	public void onEvent(ShowImageViewerEvent showImageViewerEvent) {
		FragmentManager fm = getSupportFragmentManager();

		Logger.log("naofpq showImageViewerEvent");
		String fmTag = "ImageTabs" + showImageViewerEvent.getArticleId();
		Fragment fragment = fm.findFragmentByTag(fmTag);
		if (fragment != null) {
		} else {
			ImageTabs imageTabsFm = new ImageTabs();
			imageTabsFm.setCurArticleId(showImageViewerEvent.getArticleId());
			imageTabsFm.setCurImageId(showImageViewerEvent.getImageId());
			imageTabsFm.setFeedId(showImageViewerEvent.getFeedId());
			imageTabsFm.setOverArticle(showImageViewerEvent.isOverArticle());
			fragment = imageTabsFm;
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			animateHideCurFragment();
			fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
			fragmentTransaction.add(R.id.articleLayout, fragment, fmTag).addToBackStack(fmTag);

			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * The tag joins feed id and menu type name: feed f1 with a type named X gives "MenuViewf1X",
	 * so each feed and type pair has one menu screen at a time, and a null feed id gives
	 * "MenuViewnullX". The article id is always cleared.
	 */
	private void handleMenuEvent(ShowMenuEvent showMenuEvent) {
		FragmentManager fm = getSupportFragmentManager();

		MenuTypes menuType = showMenuEvent.getMenuType();

		String feedId = showMenuEvent.getFeedId();

		Logger.log("goaopm feedId=" + feedId);
		Logger.log("goaopm menuType=" + menuType);

		String fmTag = "MenuView" + feedId + menuType.name();
		Fragment fragment = fm.findFragmentByTag(fmTag);
		if (fragment != null) {

		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			MainMenu mainMenu = new MainMenu();
			Logger.log("goaopm feedId=" + feedId);
			mainMenu.setFeedId(feedId);
			mainMenu.setArticleId(null);
			mainMenu.setMenuType(menuType);
			fragmentTransaction.add(R.id.articleLayout, mainMenu, fmTag).addToBackStack(fmTag);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	public void onEvent(ShowMenuEvent showMenuEvent) {
		handleMenuEvent(showMenuEvent);
	}

	/**
	 * Removes whichever setup screens are present, each in its own transaction, looked up by tag
	 * rather than through the fields, so instances restored after recreation are removed too. No
	 * back stack entry is touched, since the setup screens never had one.
	 */
	public void onEvent(RemoveAutocreateStartScreenEvent event) {
		Logger.log("bopal RemoveAutocreateStartScreenEvent");
		FragmentManager fm = getSupportFragmentManager();
		Fragment oneFeed = fm.findFragmentByTag(OneFeedAutocreateFeeds.TAG);
		if (oneFeed != null) {
			Logger.log("bopal RemoveAutocreateStartScreenEvent oneFeed");
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.remove(oneFeed);
			fragmentTransaction.commitAllowingStateLoss();
		}
		Fragment startFeed = fm.findFragmentByTag(StartAutocreateFeeds.TAG);
		if (startFeed != null) {
			Logger.log("bopal RemoveAutocreateStartScreenEvent startFeed");
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.remove(startFeed);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	public void onEvent(ShowStartScreenEvent event) {
		Logger.log("bopal ShowStartScreenEvent");
		renderStartScreen();
	}

	/**
	 * Removes the fragment itself but leaves its back stack entry, so that entry's name may
	 * afterwards find no fragment; nothing happens while startScreen is null.
	 */
	public void onEvent(RemoveStartScreenEvent event) {
		if (startScreen != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.remove(startScreen);
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	/**
	 * Article id, feed id and the current milliseconds form the tag, so each event adds a new text
	 * view screen.
	 */
	public void onEvent(ShowTextArticleEvent event) {
		Logger.log("lifecycle");
		FragmentManager fm = getSupportFragmentManager();

		String feedId = event.getFeedId();
		String articleId = event.getArticleId();
		String fmTag = TextArticleViewSlide.TAG + articleId + feedId + new Date().getTime();
		Fragment fragment = fm.findFragmentByTag(fmTag);

		if (fragment != null) {
		} else {

			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			TextArticleViewSlide textArticleViewSlide = new TextArticleViewSlide();
			textArticleViewSlide.setFeedId(feedId);
			textArticleViewSlide.setArticleId(articleId);
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.add(R.id.articleLayout, textArticleViewSlide, fmTag).addToBackStack(fmTag);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * initCriteriaFeed builds a feed model from the event's criteria models, criteria ids and
	 * template id; its id names the FeedViewSlide. The query API call runs only after the commit,
	 * with a one-element list.
	 */
	public void onEvent(ShowFeedEvent event) {
		Logger.log("huerka lifecycle ShowFeedEvent");
		FragmentManager fm = getSupportFragmentManager();

		FeedModel feedModel = FeedComposer.getInstance().initCriteriaFeed(event.getCriteriaModels(), event.getCriteriaIds(), event.getTemplateId(),
				null);

		String criteriaFeedId = feedModel.get_id();
		Logger.log("huerka lifecycle ShowFeedEvent feedId="+criteriaFeedId);

		String fmTag = FeedViewSlide.TAG + criteriaFeedId + new Date().getTime();
		Fragment fragment = fm.findFragmentByTag(fmTag);
		if (fragment != null) {
		} else {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			FeedViewSlide feedViewsFm = new FeedViewSlide();
			feedViewsFm.setFeedId(criteriaFeedId);
			feedViewsFm.setFeedRoots(event.getFeedRoots());
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.add(R.id.articleLayout, feedViewsFm, fmTag).addToBackStack(fmTag);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commitAllowingStateLoss();
			Logger.log("drta criteriaFeedId="+criteriaFeedId);
			List<FeedModel> feedModels = new ArrayList<FeedModel>();
			feedModels.add(feedModel);
			FeedComposer.getInstance().getSomeFeedsQueryApiCall(feedModels,false,false);
		}

	}

	/**
	 * fmPrevCount is written before super saves the fragment state, so onRestoreInstanceState can
	 * read it back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("fmPrevCount", fmPrevCount);
		savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Matches the registration in onCreate; without it the bus would keep delivering events to a
	 * destroyed activity and keep it in memory.
	 */
	@Override
	protected void onDestroy() {
		Logger.log("notif9");
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.log("notif9");

		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.log("notif9");
		super.onRestart();
	}

	/**
	 * checkForCrashes runs on every resume, so the HockeyApp CrashManager is registered each time
	 * the activity comes to the foreground.
	 */
	@Override
	public void onResume() {
		Logger.log("notif9");
		super.onResume();

		checkForCrashes();

	}

	private void checkForCrashes() {
		CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}

	/**
	 * Tracker start is paired with the tracker stop in onStop; the referrer marker here uses the
	 * prefix "onStart " and is appended before super.onStart.
	 */
	@Override
	protected void onStart() {
		Logger.log("notif9");

		MyTracker.onStartActivity(this);

		String broadcastedReferrer = SettingsProvider.getInstance().getBroadcastedReferrer();
		if (broadcastedReferrer.length() > 0) {
			String r = SettingsProvider.getInstance().getActivityReferrer();
			SettingsProvider.getInstance().setActivityReferrer(r + "onStart " + broadcastedReferrer);
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.log("notif9");

		MyTracker.onStopActivity(this);

		super.onStop();
	}

	/**
	 * Walks every entry from bottom to top, resolves each entry name to a fragment and compares
	 * that fragment's tag with fmTag; since names equal tags, the result tells whether a screen
	 * with that tag is on the stack. The loop does not stop at the first match, and an empty stack
	 * gives false.
	 */
	public boolean existInBackStack(String fmTag) {
		boolean exist = false;
		FragmentManager fm = getSupportFragmentManager();

		int count = fm.getBackStackEntryCount();
		if (count > 0) {

			for (int i = 0; i < count; i++) {

				String name = fm.getBackStackEntryAt(i).getName();
				Fragment curFragment = fm.findFragmentByTag(name);
				if (curFragment.getTag().equals(fmTag)) {
					exist = true;
				}
			}

		}

		return exist;
	}

	/**
	 * Appended at the end, so backHandler asks earlier registrations first.
	 */
	public void onEvent(RegisterBackFragmentHandlerEvent registerBackFragmentHandlerEvent) {
		Logger.log("npaoc onEvent RegisterBackFragmentHandlerEvent");
		Logger.log("npaoc onEvent registerBackFragmentHandlerEvent.getBackHandlerFragment()="
				+ registerBackFragmentHandlerEvent.getBackHandlerFragment());
		backHandlerFragments.add(registerBackFragmentHandlerEvent.getBackHandlerFragment());
		Logger.log("npaoc backHandlerFragments.size()=" + backHandlerFragments.size());
	}

	/**
	 * LinkedList.remove drops the first equal element; a fragment that is not in the list leaves
	 * it unchanged.
	 */
	public void onEvent(DeRegisterBackFragmentHandlerEvent deRegisterBackFragmentHandlerEvent) {
		Logger.log("npaoc onEvent DeRegisterBackFragmentHandlerEvent");
		Logger.log("npaoc onEvent deRegisterBackFragmentHandlerEvent.getBackHandlerFragment()="
						+ deRegisterBackFragmentHandlerEvent.getBackHandlerFragment());
		backHandlerFragments.remove(deRegisterBackFragmentHandlerEvent.getBackHandlerFragment());
		Logger.log("npaoc backHandlerFragments.size()=" + backHandlerFragments.size());
	}

	public boolean backHandler() {
		boolean backHandled = false;
		Logger.log("npaoc backHandler");
		FragmentManager fm = getSupportFragmentManager();
		// Find the current count of Fragments in BackStack
		int count = fm.getBackStackEntryCount();

		Logger.log("htayk backHandlerFragments.size()="+backHandlerFragments.size());
		// When any fragment is registered, only this mode runs: the top entry must be a
		// BackHandlerFragment, and then the registered handlers are asked in order. The first one
		// that returns true is removed and the loop stops at once, which also keeps the removal
		// from disturbing the iteration. If the top is not such a fragment or none returns true,
		// false is returned and the default back behaviour follows.
		if (backHandlerFragments.size() > 0) {

			if (count > 0) {
				String name = fm.getBackStackEntryAt(count - 1).getName();
				int backStateId = fm.getBackStackEntryAt(count - 1).getId();
				Logger.log("htayk count="+count);
				Fragment curFragment = fm.findFragmentByTag(name);

				if (curFragment instanceof BackHandlerFragment) {
					Logger.log("htayk im BackHandlerFragment");
					for (BackHandlerFragment fragment : backHandlerFragments) {
						Logger.log("htayk backHandlerFragment=" + fragment);
						boolean backPressedResult = fragment.backPressed();
						if (backPressedResult == true) {
							backHandlerFragments.remove(fragment);
							backHandled = true;
							break;
						}
					}
				}
			}
		}
		else {
			// With no registered handlers, the top fragment's class decides: article, image,
			// feed-slide and YouTube screens slide out and are popped, while the feed tabs and the
			// start screen open the exit dialog. Any other top fragment, or an empty stack,
			// returns false, so Activity.onBackPressed handles it.
			if (count > 0) {
				String name = fm.getBackStackEntryAt(count - 1).getName();
				int backStateId = fm.getBackStackEntryAt(count - 1).getId();

				Fragment curFragment = fm.findFragmentByTag(name);

				if (curFragment instanceof ArticleTabs) {
					backHandled = true;
					doRemoveAnimated(curFragment);
				} else if (curFragment instanceof ImageTabs) {
					backHandled = true;
					doRemoveAnimated(curFragment);
				} else if (curFragment instanceof FeedViewSlide) {
					backHandled = true;
					doRemoveAnimated(curFragment);
				} else if (curFragment instanceof FeedTabs) {
					backHandled = true;
					// The in-memory flag is cleared as soon as the dialog opens, whether the user
					// then confirms or cancels.
					SettingsProvider.getInstance().setAppInMemory(false);
					preFinish();
				} else if (curFragment instanceof StartScreen) {
					backHandled = true;
					SettingsProvider.getInstance().setAppInMemory(false);
					preFinish();
				} else if (curFragment instanceof ArticleYoutube) {
					ArticleYoutube articleYoutube = (ArticleYoutube) curFragment;
					backHandled = true;
					doRemoveAnimated(curFragment);
				}
			}
		}
		return backHandled;
	}

	/**
	 * Builds a two-button dialog: the positive button calls finish() and the negative one only
	 * closes the dialog. Used for the feed tabs and the start screen, which the plain back key
	 * would otherwise pop off the back stack.
	 */
	public void preFinish() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Закрыть приложение?");

		alert.setPositiveButton("Да!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});

		alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Pops whatever entry is on top at once, with no animation; callers pass the fragment they
	 * found there. Exceptions from popBackStackImmediate, such as a call made after the state was
	 * saved, are printed instead of thrown.
	 */
	private void doRemoveFast(Fragment curFragment) {
		Logger.log("gtayd doRemoveFast");
		try {
			getSupportFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pop waits for the slide-out animation to end, so the view leaves the screen before the
	 * top entry is popped. If the fragment or its view is null, the animation never starts and
	 * nothing is popped. The pop takes whatever is on top when the animation ends.
	 */
	private void doRemoveAnimated(Fragment curFragment) {
		Logger.log("lifecycl doRemove 1");
		Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		Logger.log("lifecycl doRemove 2");
		myAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					getSupportFragmentManager().popBackStackImmediate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Logger.log("lifecycl repeat anim animation=" + animation.getStartOffset());
			}
		});
		Logger.log("lifecycl Start anim");
		if (curFragment != null && curFragment.getView() != null) {

			curFragment.getView().startAnimation(myAnim);

		}

	}

	/**
	 * Builds a one-criterion search feed: the criterion is enabled, dated now, and both named and
	 * tagged with the search tag made from the query. The FeedViewSlide uses the fixed tag
	 * FeedViewSlide.TAG plus "search", so while a search screen is present a new search still
	 * creates its feed model but neither adds a screen nor calls the query API.
	 */
	public void onEvent(SearchEvent event) {
		String searchString = event.getSearchString();

		String fmTag = FeedViewSlide.TAG + "search";
		final String tag = TagType.newTag(TagType.search, event.getSearchString());
		if (searchFeedView == null) {
			searchFeedView = new FeedView();
		}

		CriteriaModel criteriaModel = new CriteriaModel();
		criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
		criteriaModel.setCreated(new Date());

		criteriaModel.setName(tag);
		criteriaModel.getTags().add(tag);

		GA.getInstance().sendEvent(GA.UI_ACTIONS, "Search feed displayed", tag, (long) 0);

		List<CriteriaModel> criteriaModels = new ArrayList<CriteriaModel>();

		criteriaModels.add(criteriaModel);

		FeedModel feedModel = FeedComposer.getInstance().initCriteriaFeed(criteriaModels, null, null, null);
		feedModel.setCriteriaType(FeedModel.CriteriaType.SEARCH);
		FragmentManager fm = getSupportFragmentManager();
		String criteriaFeedId = feedModel.get_id();
		Logger.log("fortad lifecycle ShowFeedEvent feedId=" + criteriaFeedId);
		if (fm.findFragmentByTag(fmTag) == null) {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			FeedViewSlide feedViewsFm = new FeedViewSlide();
			feedViewsFm.setFeedId(criteriaFeedId);
			feedViewsFm.setFeedRoots(FeedRoots.TAG);
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.add(R.id.articleLayout, feedViewsFm, fmTag).addToBackStack(fmTag);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commitAllowingStateLoss();

			List<FeedModel> feedModels = new ArrayList<FeedModel>();
			feedModels.add(feedModel);
			FeedComposer.getInstance().getSomeFeedsQueryApiCall(feedModels,false,false);
		}
	}

	/**
	 * With neither a tag nor an id, the top entry is popped, animated or not depending on
	 * needSlideLeft. With an id, popBackStack(id, 0) pops every entry above that one and leaves it
	 * on top, so FeedTabs.fmId returns to the feed tabs; the pop runs asynchronously and the
	 * drawer is then asked to hide. An event with only a tag set matches neither branch.
	 */
	public void onEvent(PopBackState pop) {
		Logger.log("gtayd popBackState");
		FragmentManager fm = getSupportFragmentManager();

		if (pop.getFmTag() == null && pop.getFmId()==null) {
			int count = getSupportFragmentManager().getBackStackEntryCount();
			Logger.log("gtayd count=" + count);
			if (count > 0) {
				Logger.log("gtayd count>0");
				String name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
				Fragment curFragment = getSupportFragmentManager().findFragmentByTag(name);

				if (pop.isNeedSlideLeft()) {
					Logger.log("gtayd needSlideLeft0");
					doRemoveAnimated(curFragment);
				} else {
					Logger.log("gtayd not needSlideLeft0");
					doRemoveFast(curFragment);
				}
			}
		}

		if (pop.getFmId() != null) {
			Logger.log("gtayd getFmId() != null");
			fm.popBackStack(pop.getFmId(), 0);
			EventBus.getDefault().post(new HideDrawerEvent());
		} 
	}

	/**
	 * The default handling runs only when backHandler returns false.
	 */
	@Override
	public void onBackPressed() {
		Logger.log("nollal");

		boolean backHandled = backHandler();

		if (!backHandled) {
			super.onBackPressed();
		}
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		return false;
	}

	/**
	 * Acts only when the new intent carries an article id: the notification is dismissed, a
	 * RefreshFromDbEvent is posted, and the feed id, null if absent, and the article id go to
	 * newPathDispatcher. getIntent() is not replaced here, so it still returns the first launch's
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("notif9");

		Logger.log("notif9 = " + IntentFields.ACTION_GOTO_ARTICLE.name());

		if (intent.hasExtra(IntentFields.ARTICLE_ID.name())) {

			String feedId = null;
			if (intent.hasExtra(IntentFields.NOTIFICATION_ID.name())) {
				cancelNotification(intent.getIntExtra(IntentFields.NOTIFICATION_ID.name(), 1));
			}
			EventBus.getDefault().post(new RefreshFromDbEvent());

			if (intent.hasExtra(IntentFields.FEED_ID.name())) {
				feedId = intent.getStringExtra(IntentFields.FEED_ID.name());

			}

			String articleId = intent.getStringExtra(IntentFields.ARTICLE_ID.name());
			newPathDispatcher(feedId, articleId, false);
		}
	}

	/**
	 * Routes the event's feed and article ids through newPathDispatcher, the same path a tapped
	 * notification takes.
	 */
	public void onEvent(GotoFeedAndArticleEvent gotoFeedAndArticleEvent) {
		Logger.log("notif9 gotoFeedAndArticleEvent");
		newPathDispatcher(gotoFeedAndArticleEvent.getFeedId(), gotoFeedAndArticleEvent.getArticleId(), false);

	}

	/**
	 * Cancelling an id with no notification showing has no effect.
	 */
	public void cancelNotification(int id) {
		Logger.log("viaa9 id=" + id);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(id);
	}

	/**
	 * Needs a non-empty article id; any other value does nothing. The article loads
	 * asynchronously, and navigation happens only when it arrives non-null: a GA event with its
	 * title, a PopBackState back to the feed tabs' entry, then a GoToFeedEvent, so the pop is
	 * queued before the feed change is announced. A null feed id is replaced by the literal onefd,
	 * while onError and a null article leave the screen unchanged.
	 */
	public void newPathDispatcher(final String feedId, final String articleId, boolean newActivity) {
		Logger.log("gcmak articleId=" + articleId);
		if (articleId != null && articleId.length() > 0) {
			Logger.log("gcmak DOOO !newActivity");
			ArticlesComposer.getInstance().getArticleAsyn(articleId, new ArticlesComposer.ArticlesDataHandler() {

				@Override
				public void onHaveArticle(ArticleModel articleModel) {
					Logger.log("gcmak articleModel=" + articleModel);
					if (articleModel != null) {
						String articleTitle = articleModel.getTitle();
						Logger.log("gcmak articleTitle=" + articleTitle);
						GA.getInstance().sendEvent(GA.UI_ACTIONS, "Notification clicked", articleTitle, (long) 0);

						PopBackState popFm = new PopBackState();
						popFm.setFmId(FeedTabs.fmId);
						EventBus.getDefault().post(popFm);

						GoToFeedEvent gotoFeedEvent = new GoToFeedEvent();

						if (feedId == null) {
							gotoFeedEvent.setFeedId("onefd");
						} else {
							gotoFeedEvent.setFeedId(feedId);
						}
						gotoFeedEvent.setArticleId(articleId);
						EventBus.getDefault().post(gotoFeedEvent);
					}
				}

				@Override
				public void onError() {

				}
			});
		}
	}

	/**
	 * Synchronous variant: both ids must be non-empty, the title falls back to an empty string
	 * when the article is not found, and no default feed id is used.
	 */
	public void pathDispatcher(String feedId, String articleId, boolean newActivity) {
		Logger.log("roro9 feedId=" + feedId + " articleId=" + articleId + " newActivity=" + newActivity);
		if ((feedId != null && articleId != null) && (feedId.length() > 0 && articleId.length() > 0)) {
			Logger.log("notif9 DOOO !newActivity");

			String articleTitle = "";
			ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");
			if (articleModel != null) {
				articleTitle = articleModel.getTitle();
			}
			GA.getInstance().sendEvent(GA.UI_ACTIONS, "Notification clicked", articleTitle, (long) 0);

			PopBackState popFm = new PopBackState();
			popFm.setFmId(FeedTabs.fmId);
			EventBus.getDefault().post(popFm);

			GoToFeedEvent gotoFeedEvent = new GoToFeedEvent();
			gotoFeedEvent.setFeedId(feedId);
			gotoFeedEvent.setArticleId(articleId);
			EventBus.getDefault().post(gotoFeedEvent);

		}
	}

	public void onEvent() {

		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

	}

	private void addShortcut() {
		Logger.log("shrt9 addShortcut");
	}

}
