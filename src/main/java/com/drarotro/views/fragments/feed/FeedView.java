/*
 * Shows one feed's composed items in a scrolling list and keeps it in step with the shared
 * FeedComposer singleton through the default EventBus. onViewCreated restores the feed id, scroll
 * position and criteria flag when no id was set from outside. It then registers for events, wires
 * the refresh animator, action bar and load-more footer, and either starts a cycled reload behind
 * a waiting overlay or renders at once. Scrolling near the end posts NeedNextDataEvent, and the
 * HaveComposedFeedEvent and HaveOneFreshFeedEvent handlers lead back to renderFeed, which clears
 * the loadingInProgress flag that gates further page requests. onDestroyView unregisters from the
 * bus, and onDestroy clears the adapter and row views and posts a deregistration event carrying
 * the feed id.
 */
package com.drarotro.views.fragments.feed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.common.ActionBarComposer;
import com.drarotro.common.ActionBarProvider;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.GA;
import com.drarotro.common.Helper;
import com.drarotro.common.ImageUpdateProgressHelper;
import com.drarotro.common.Logger;
import com.drarotro.common.TemplateIdProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.api.ApiQuery;
import com.drarotro.enums.FeedRoots;
import com.drarotro.events.DeRegisterEventBusFeedItemEvent;
import com.drarotro.events.HaveComposedFeedEvent;
import com.drarotro.events.HaveOneFreshFeedEvent;
import com.drarotro.events.NeedAllFreshFeedsEvent;
import com.drarotro.events.NeedNextDataEvent;
import com.drarotro.events.NeedOneFreshFeedEvent;
import com.drarotro.events.StartPeriodicallyAskingForDocsEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.views.blocks.GoBackAnimator;
import com.drarotro.views.blocks.LoadMoreHorizontal;
import com.drarotro.views.blocks.MyActionBar;
import com.drarotro.views.blocks.RefreshHandler;
import com.drarotro.views.blocks.RssWaitPosts;
import com.drarotro.views.customs.scroll.ListViewListener;
import com.drarotro.views.customs.scroll.ObservableListView;
import com.drarotro.views.fragments.article.Clearable;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedView extends Fragment implements RefreshHandler, FeedIdProvider, TemplateIdProvider {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated only when no feed
     * id was set beforehand.
     */
    private static final String FEED_ID = "feedId";
    private static final String CUR_SCROLL_POS = "curScrollPos";
    private static final String CRITERIAS_FEED = "criteriaFeed";
    int switcherOffcet;
    /**
     * Static, so every instance shares it; each onViewCreated overwrites it with 10 dp converted
     * to pixels for the current screen.
     */
    private static int switcherLowMargin = 0;
    ValueAnimator animatorSwitcher;
    GoBackAnimator goBackAnimator;
    RssWaitPosts rssWaitPosts;
    LoadMoreHorizontal loadMoreHorizontal;
    boolean switcherDisplayedByActionBar = false;
    /**
     * Set by the pager adapter through setFeedId before the view exists, or restored from saved
     * state when still null at view creation.
     */
    private String feedId;
    /**
     * Index of the first visible row; renderFeed uses it only when it first builds the adapter, to
     * put the list back where it was.
     */
    private int position = 0;
    private FeedItemAdapter adapter;
    /**
     * Makes the "Feed scrolled" analytics event go out at most once per fragment instance.
     */
    private boolean gaWasSend = false;
    /**
     * True from onViewCreated until the first renderFeed, and again from each needNextData until
     * the next render; while it is true the scroll listener posts no page request.
     */
    private boolean loadingInProgress = false;
    public ObservableListView listView1;
    private RelativeLayout feedViewTopLayout;
    private ActionBarProvider actionBarProvider;
    /**
     * True selects a private action bar and a single-feed refresh; false selects the shared tabs
     * bar and a refresh of all feeds.
     */
    private boolean criteriaFeed = false;
    private List<String> criterias = new ArrayList<String>();

    /**
     * Set by the pager adapter; in this class it only appears in log lines and its getter.
     */
    private int positionInTabs;
    private FeedRoots feedRoots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.log("ddd9 lifecycle");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.feed_view, container, false);
        return v;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        Logger.log("fopadq lifecycle positionInTabs" + positionInTabs + " feedid=" + feedId);

        Logger.log("gip9");

        // 10 dp is converted for the density of the current activity, so getActivity() must be
        // non-null here.
        switcherLowMargin = (int) Helper.pxFromDp(10, getActivity());
        if (positionInTabs == 0) {
        }

        // restore state only when no feed id was set from outside
        if ((null == feedId) && (null != savedInstanceState)) {
            Logger.log("fopadq null != saved");

            // Each key is checked before it is read, so a bundle missing a key leaves that field
            // at its default: null id, position 0, criteriaFeed false.
            Set<?> set = savedInstanceState.keySet();
            for (String key : savedInstanceState.keySet()) {
                Logger.log("fopadq key=" + key + " value" + savedInstanceState.get(key));
            }

            if (set.contains(FEED_ID)) feedId = savedInstanceState.getString(FEED_ID);
            if (set.contains(CUR_SCROLL_POS)) position = savedInstanceState.getInt(CUR_SCROLL_POS);
            if (set.contains(CRITERIAS_FEED)) criteriaFeed = savedInstanceState.getBoolean(CRITERIAS_FEED);
        }

        Logger.log("ghj9 position=" + position + " feedId=" + feedId);

        // init VIEWS section:

        EventBus.getDefault().register(FeedView.this);

        // Raised before the first render so the scroll listener cannot ask for a next page before
        // any data is shown; renderFeed lowers it.
        loadingInProgress = true;

        // -----------GoBackAnimator----------
        goBackAnimator = (GoBackAnimator) getView().findViewById(R.id.goBackAnimatorFeed);
        this.listView1 = (ObservableListView) getView().findViewById(R.id.listView1);
        this.feedViewTopLayout = (RelativeLayout) getView().findViewById(R.id.feedViewTopLayout);

        // The list drives the animator on its upper refresh gesture, and the animator gets this
        // fragment as its RefreshHandler, so onRefresh below runs when a refresh is triggered.
        listView1.setUpperRefreshAnim(goBackAnimator);
        goBackAnimator.setRefreshHandler(this);
        // -----------^^goBackAnimator----------

        // ------------ActionBar section---------------------

        int padding = 0;

        // A criteria feed builds its own bar in the feed screen state and adds it to the top
        // layout; any other feed reuses the bar ActionBarComposer holds under "FeedTabsFm".
        if (criteriaFeed) {

            FeedComposer.getInstance().getFeedModelById(feedId);

            MyActionBar myActionBar = new MyActionBar(getActivity());
            myActionBar.setFeedIdProvider(this);
            myActionBar.setArticleIdProvider(null);
            myActionBar.setState(MyActionBar.State.FEED_SCREEN);
            myActionBar.setSubState(MyActionBar.SubState.NONE);
            myActionBar.setFeedRoots(feedRoots);
            feedViewTopLayout.addView(myActionBar);
            listView1.setMyActionBar(myActionBar);

            padding = myActionBar.getPaddingFor(MyActionBar.State.FEED_SCREEN);

        }

        else {

            MyActionBar myActionBar = ActionBarComposer.getInstance().getActionBar("FeedTabsFm", null, null);

            // With exactly one regular feed the shared bar reports its feed screen padding; with
            // zero or several it reports the home feeds padding.
            if (FeedComposer.getInstance().getOnlyRegularFids().size() == 1) {
                padding = myActionBar.getPaddingFor(MyActionBar.State.FEED_SCREEN);
            }
            else {
                padding = myActionBar.getPaddingFor(MyActionBar.State.HOME_FEEDS_SCREEN);
            }

            myActionBar.setFeedRoots(feedRoots);

            listView1.setMyActionBar(myActionBar);
        }

        listView1.setMenuPadding(padding);

        // Footer row whose end-reached or load-more state handleLoadMore sets on every render.
        loadMoreHorizontal = new LoadMoreHorizontal(getActivity());
        loadMoreHorizontal.setFeedId(feedId);

        // ^^------------ActionBar section----------------

        listView1.addFooterView(loadMoreHorizontal);

        listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Progress updates pause in every state but idle; the image loader pauses only
                // while a finger drags the list, so a fling still loads images and idle resumes
                // both.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ImageUpdateProgressHelper.setPausePogressUpdate(false);
                }
                else {
                    ImageUpdateProgressHelper.setPausePogressUpdate(true);
                }

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ImageLoader.getInstance().pause();
                    ImageUpdateProgressHelper.setPausePogressUpdate(true);
                }
                else ImageLoader.getInstance().resume();

                // The flag is raised before the model lookup, so if the feed has no model no event
                // is sent and none is retried later.
                if (!gaWasSend) {
                    gaWasSend = true;

                    FeedModel feedModel = FeedComposer.getInstance().getFeedsList().get(feedId);
                    if (feedModel != null) {
                        Logger.log("GA send feed name");
                        GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed scrolled", feedModel.getName(), 0l);

                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("Feed_name", feedModel.getName());
                    }
                }

            }

        });

        // Paging is decided on each content scroll change rather than in onScroll above.
        listView1.setListViewListener(new ListViewListener() {
            @Override
            public void onScrollChanged(ObservableListView view, int l, int t, int oldl, int oldt) {

                // Only feeds with no model, or whose type is in REGULAR_RENDER, load further pages
                // on scroll.
                if ((FeedComposer.getInstance().getFeedsList().get(feedId) == null)
                        || FeedModel.REGULAR_RENDER.contains(FeedComposer.getInstance().getFeedsList().get(feedId).getType()))
                {

                    // the current query may be missing
                    boolean isEndReached = false;
                    // Any exception here leaves isEndReached false, so paging is still allowed
                    // when the query lookup fails.
                    try {
                        ApiQuery currentApiQuery = FeedComposer.getInstance().getCurrentApiQuery(feedId);
                        isEndReached = currentApiQuery.isEndReached();

                        Logger.log("ftaadb isEndReached " + isEndReached);
                    }
                    catch (Exception ex) {

                        Logger.log("ftaadb Exception " + ex.getMessage());
                    }

                    Logger.log("ftaadb feedId " + feedId);
                    Logger.log("fopadq decide  positionInTabs" + positionInTabs);
                    Logger.log("ftaadb loadingInProgress " + loadingInProgress);

                    if (!isEndReached && !loadingInProgress
                            && (FeedComposer.getInstance().getComposedFeedItems().get(feedId) != null)) {

                        Logger.log("ftaadb getComposedFeedItems().get(feedId) != null ");

                        List<FeedRenderItemModel> listFeeds = FeedComposer.getInstance().getComposedFeedItems().get(feedId);

                        // Counts come from the composed items for this feed; example: 20 items,
                        // first visible 15, 4 children gives 15 + 4 = 19 > 18, so the next page is
                        // requested, while first visible 13 gives 17 and does not.
                        int totalItemCount = listFeeds.size();
                        int firstVisibleItem = listView1.getFirstVisiblePosition();
                        int visibleItemCount = listView1.getChildCount();

                        Logger.log("ftaadb totalCount=" + totalItemCount);
                        Logger.log("ftaadb visibleCount=" + visibleItemCount);
                        Logger.log("ftaadb firstVisible=" + firstVisibleItem);

                        // load the next page when the end of the list is almost visible
                        if ((totalItemCount > visibleItemCount)
                                && (firstVisibleItem + visibleItemCount > (totalItemCount - 2))) {
                            Logger.log("ftaadb needNextData");
                            needNextData();

                        }

                    }
                }

            }
        });

        Logger.log("fopadq decide  positionInTabs" + positionInTabs);

        // A feed flagged for cycled reloads shows the loading overlay and requests its data, and
        // the HaveComposedFeedEvent handler keeps repeating that until items arrive; any other
        // feed renders from what is already composed.
        if (FeedComposer.getInstance().isFeedNeedCycledReloads(feedId)) {
            Logger.log("fopadq NeedCycledReloads");
            displayWait(RssWaitPosts.Type.LOADING);
            reloadRssData();
        }
        else {
            Logger.log("fopadq renderFeed");
            renderFeed();
        }

    }

    /**
     * Posts at most one page request at a time: the flag raised here is lowered only in
     * renderFeed, so the next request waits for that render.
     */
    private void needNextData() {
        Logger.log("srv901");
        if (!loadingInProgress) {
            loadingInProgress = true;
            NeedNextDataEvent event = new NeedNextDataEvent();
            event.setFeedId(feedId);

            // An analytics view is sent with every page request that actually gets posted.
            GA.getInstance().sendView("Feed loaded");

            EventBus.getDefault().post(event);
        }
    }

    /**
     * For this feed only: more than one composed item turns cycled reloads off and shows the
     * informational overlay; none, a null list or a single item turns them on, shows the loading
     * overlay and requests data.
     */
    public void onEvent(StartPeriodicallyAskingForDocsEvent startPeriodicallyAskingForDocsEvent) {
        Logger.log("rsspa startPeriodicallyAskingForDocsEvent");

        if (startPeriodicallyAskingForDocsEvent.getFeedId().equals(feedId)) {
            FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
            Logger.log("rsspa startPeriodicallyAskingForDocsEvent MMY feedModel=" + feedModel.getName());

            if ((FeedComposer.getInstance().getComposedFeedItems().get(feedId) != null)
                    && (FeedComposer.getInstance().getComposedFeedItems().get(feedId).size() > 1)) {
                FeedComposer.getInstance().setFeedNeedCycledReloads(feedId, false);
                displayWait(RssWaitPosts.Type.INFORM);
            }
            else {
                Logger.log("rsspa getComposedFeedItems() empty");
                FeedComposer.getInstance().setFeedNeedCycledReloads(feedId, true);
                displayWait(RssWaitPosts.Type.LOADING);
                reloadRssData();
            }

        }
    }

    /**
     * Detaches any overlay already shown and builds a fresh one, so at most one overlay sits in
     * the top layout at a time.
     */
    public void displayWait(RssWaitPosts.Type type) {

        if (null != rssWaitPosts) {
            ViewGroup parent = (ViewGroup) rssWaitPosts.getParent();
            if (null != parent) {
                parent.removeView(rssWaitPosts);
            }
        }

        rssWaitPosts = new RssWaitPosts(getActivity());
        rssWaitPosts.setType(type);
        rssWaitPosts.setGravity(Gravity.CENTER);

        // Fills the top layout and is centred in it, covering the list while shown.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        rssWaitPosts.setLayoutParams(params);

        feedViewTopLayout.addView(rssWaitPosts);

        rssWaitPosts.getCancellButt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes the next HaveComposedFeedEvent render the feed instead
                // of scheduling another reload, which ends the cycle.
                FeedComposer.getInstance().setFeedNeedCycledReloads(feedId, false);
                removeWait();
            }
        });

    }

    /**
     * Detaches the overlay but keeps the reference; safe to call when no overlay is shown or it
     * was already removed.
     */
    public void removeWait() {

        if (null != rssWaitPosts) {
            ViewGroup parent = (ViewGroup) rssWaitPosts.getParent();
            if (null != parent) {
                parent.removeView(rssWaitPosts);
            }
        }
    }

    /**
     * Requests data for this feed alone by passing a one-element list to the composer's call that
     * takes a list of feeds.
     */
    public void reloadRssData() {

        Logger.log("rsspa");

        FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
        List<FeedModel> list = new ArrayList<FeedModel>();
        list.add(feedModel);

        FeedComposer.getInstance().getSomeFeedsQueryApiCall(list, true, true);
    }

    public void onEvent(HaveComposedFeedEvent haveComposedFeedEvent) {

        // Events are ignored while feedId is null or names another feed.
        if ((feedId != null) && (feedId.equals(haveComposedFeedEvent.getFeedId()))) {

            Logger.log("fopadq MYYY!!! haveComposedFeedEvent=" + haveComposedFeedEvent.getFeedId() + " positionInTabs" + positionInTabs);

            if (FeedComposer.getInstance().isFeedNeedCycledReloads(feedId)) {
                // Reloads feed while true
                Logger.log("rsspa FeedComposer.getInstance().getComposedFeedItems().get(feedId).size() = "
                        + FeedComposer.getInstance().getComposedFeedItems().get(feedId).size());
                // As in the StartPeriodicallyAskingForDocsEvent handler, a single item counts as
                // no data, so the feed needs at least two items to stop reloading.
                if (FeedComposer.getInstance().getComposedFeedItems().get(feedId).size() > 1) {
                    // data is present - remove wait and stop reloads
                    removeWait();
                    FeedComposer.getInstance().setFeedNeedCycledReloads(feedId, false);
                    renderFeed();
                }
                else {
                    // ask again after a delay until the feed has items
                    Handler h = new Handler();
                    // new Handler() binds to the looper of the current thread; every retry fires
                    // 3150 ms later and repeats until more than one item arrives or the cancel
                    // button clears the flag.
                    h.postDelayed(new Runnable() {
                        public void run() {
                            reloadRssData();
                        }
                    }, 3150);
                }

            }
            else {
                renderFeed();
            }

        }

    }

    /**
     * Updates the footer from the current query; when there is no query yet the footer keeps
     * whatever state it had.
     */
    public void handleLoadMore() {

        if (FeedComposer.getInstance().getCurrentApiQuery(feedId) != null) {
            if (FeedComposer.getInstance().getCurrentApiQuery(feedId).isEndReached()) {
                loadMoreHorizontal.setEndReached();
            }
            else {
                loadMoreHorizontal.setLoadMore();
            }
        }

    }

    public void onEvent(HaveOneFreshFeedEvent haveOneFreshFeedEvent) {

        // Re-renders whenever a fresh copy of this feed is announced.
        if (feedId.equals(haveOneFreshFeedEvent.getFeedId())) {
            renderFeed();
        }

    }

    @SuppressLint("NewApi")
    public void renderFeed() {

        handleLoadMore();

        Logger.log("fopadq adapter=" + adapter + " positionInTabs" + positionInTabs);

        if (adapter == null) {
            Logger.log("fopadq adapter == null feedId=" + feedId);
            adapter = new FeedItemAdapter(getActivity(), feedId);
            listView1.setAdapter(adapter);

            Logger.log("gip9 adapter 1");

            listView1.setSelectionFromTop(position, 10);
        }
        else {
            Logger.log("fopadq adapter != null feedId=" + feedId);

            if (listView1.getAdapter() == null) {
                Logger.log("fopadq listView1.getAdapter() == null feedId=" + feedId);
                listView1.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();
            if (FeedComposer.getInstance().getCurrentApiQuery(feedId) != null
                    && FeedComposer.getInstance().getCurrentApiQuery(feedId).getApiPage().getPage() == 0) listView1.setSelection(0);

        }

        // The list is fully transparent while the adapter has no rows and opaque once it has any.
        if (adapter.getCount() < 1) {
            listView1.setAlpha(0f);
        }
        else {
            listView1.setAlpha(1f);
        }

        // Lowering the flag here is what lets the scroll listener request the next page again.
        loadingInProgress = false;
    }

    public void setFeedId(String feedId) {

        // A non-null id set here takes priority over the saved-state id in onViewCreated.
        Logger.log("ddd9 setFeedId feedId=" + feedId);

        this.feedId = feedId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (criteriaFeed) {

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        Logger.log("ddd9 lifecycle");

        // Pairs with the register call in onViewCreated, so each created view registers once and
        // no events reach this fragment after its view is gone.
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.log("ddd9 lifecycle");

        // References are dropped and the adapter is cleared before the deregistration event is
        // posted with this fragment's feed id.
        goBackAnimator = null;
        this.criterias = null;

        if (adapter != null) {
            adapter.clearAll();
            adapter = null;
        }

        loadMoreHorizontal = null;

        if ((listView1 != null)) {

            int cnt = listView1.getChildCount();

            // Only rows currently attached to the list are visited; each one implementing
            // Clearable is cleared.
            for (int i = 0; i < cnt; i++) {
                if (listView1.getChildAt(i) instanceof Clearable) {
                    Clearable clearable = (Clearable) listView1.getChildAt(i);
                    clearable.clearAll();
                }

            }
        }

        Logger.log("gotpad");
        DeRegisterEventBusFeedItemEvent deRegisterEventBusFeedItemEvent = new DeRegisterEventBusFeedItemEvent();
        deRegisterEventBusFeedItemEvent.setFeedId(this.feedId);
        EventBus.getDefault().post(deRegisterEventBusFeedItemEvent);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        int p = 0;

        Logger.log("ghj9 ");

        if (listView1 != null) {
            p = listView1.getFirstVisiblePosition();
        }

        Logger.log("ghj9 position=" + p + " feedId=" + feedId);

        this.position = p;

        outState.putString(FEED_ID, this.feedId);
        outState.putInt(CUR_SCROLL_POS, p);
        outState.putBoolean(CRITERIAS_FEED, this.criteriaFeed);

        super.onSaveInstanceState(outState);
    }

    public String getFeedId() {
        return this.feedId;
    }

    @Override
    public void onRefresh() {

        if (!criteriaFeed) {

            EventBus.getDefault().post(new NeedAllFreshFeedsEvent());
        }
        else {
            NeedOneFreshFeedEvent one = new NeedOneFreshFeedEvent();
            one.setFeedId(feedId);
            EventBus.getDefault().post(one);
        }

    }

    public boolean isCriteriaFeed() {
        return criteriaFeed;
    }

    public void setCriteriaFeed(boolean criteriaFeed) {
        this.criteriaFeed = criteriaFeed;
    }

    public List<String> getCriterias() {
        return criterias;
    }

    public void setCriterias(List<String> criterias) {
        this.criterias = criterias;
    }

    @Override
    public String getCurrentFeedId() {

        Logger.log("goaopm feedId=" + feedId);

        return feedId;
    }

    public void setActionBarProvider(ActionBarProvider actionBarProvider) {
        this.actionBarProvider = actionBarProvider;
    }

    public int getPositionInTabs() {
        return positionInTabs;
    }

    public void setPositionInTabs(int positionInTabs) {
        this.positionInTabs = positionInTabs;
    }

    @Override
    public String getCurrentTemplateId() {
        return null;
    }

    public FeedRoots getFeedRoots() {
        return feedRoots;
    }

    public void setFeedRoots(FeedRoots feedRoots) {
        this.feedRoots = feedRoots;
    }

}
