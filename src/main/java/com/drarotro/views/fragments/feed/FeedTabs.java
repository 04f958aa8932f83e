/*
 * Hosts the feed screen: a ViewPager with one page per feed plus a trailing add page, a sliding
 * tab strip in the custom action bar, and two drawers (a feed navigator on the left and an add
 * panel on the right). The starting page is chosen in onCreate from the stored selected feed, a
 * push feed id or saved state, and then applied in onViewCreated once the pager exists. After
 * that, EventBus events drive navigation, drawer display, adapter rebuilds and referrer handling,
 * and this fragment feeds tab views back to the strip through its provider interfaces. The
 * registration made in onCreate is undone in onDestroy, together with the action bar registration.
 */
package com.drarotro.views.fragments.feed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarotro.R;
import com.drarotro.common.ActionBarComposer;
import com.drarotro.common.ActionBarProvider;
import com.drarotro.common.BackHandlerFragment;
import com.drarotro.common.ColorsPalette;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.GA;
import com.drarotro.common.Helper;
import com.drarotro.common.ImageUpdateProgressHelper;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.ReffererComposer;
import com.drarotro.events.DeRegisterBackFragmentHandlerEvent;
import com.drarotro.events.FeedsListChangedEvent;
import com.drarotro.events.GoToAddTabEvent;
import com.drarotro.events.GoToFeedEvent;
import com.drarotro.events.GotReferrerEvent;
import com.drarotro.events.GotoFeedAndArticleEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.HideDrawerEvent;
import com.drarotro.events.NeedAllFreshFeedsEvent;
import com.drarotro.events.RegisterBackFragmentHandlerEvent;
import com.drarotro.events.ShowArticleEvent;
import com.drarotro.events.ShowDrawerEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.FeedModel;
import com.drarotro.views.blocks.AddNav;
import com.drarotro.views.blocks.CustomAddTabViewProvider;
import com.drarotro.views.blocks.CustomTab;
import com.drarotro.views.blocks.CustomTabViewProvider;
import com.drarotro.views.blocks.MyActionBar;
import com.drarotro.views.blocks.Navigator;
import com.drarotro.views.blocks.SearchBlockDummy;
import com.drarotro.views.customs.MyFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetix.MyPagerSliding;
import com.jalbetix.TabsFeedsAdapter;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class FeedTabs extends MyFragment implements CustomTabViewProvider, CustomAddTabViewProvider, FeedIdProvider, ActionBarProvider, BackHandlerFragment
{
  public static int fmId = 0;
  /**
   * Key under which the action bar is registered with ActionBarComposer in handleActionBar and
   * deregistered in onDestroy.
   */
  public static final String          TAG              = "FeedTabsFm";
  /**
   * Bundle key for the current feed id; an id is saved rather than an index so that restore maps
   * it back through the current feed order.
   */
  public static final String CUR_FEEDID = "curFeedId";
  public static final String CUR_ITEM   = "cur_item";
  /**
   * Sentinel id that getPosByFeedId resolves to the page just after the last feed, the add page.
   */
  public static final String ADD_TAB_FEEDID   = "add_tab";

  private MyPagerSliding myPagerSliding;

  ViewPager           pager;

  Navigator feedTabsNavigator;
  AddNav        addNav;

  MyActionBar myActionBar;
  DrawerLayout mainActivityDrawerLayout;


  /**
   * Drawer-open flags are set and cleared by the drawer listener and written to saved state, so
   * onViewCreated can reopen the same drawer after recreation.
   */
  boolean feedTabsnavigatorOpened = false;
  boolean addNavnavigatorOpened   = false;

  FeedViewPagerAdapter pagerAdapter;
  TabsFeedsAdapter     tabsAdapter;
  boolean pausePageChangeHandler;
  /**
   * Pager index chosen in onCreate and applied in onViewCreated; later refreshed by the
   * fresh-feeds and go-to-feed handlers.
   */
  int position = 0;

  private float  offset;


  /**
   * Keeps its last value while the slide offset is between the two thresholds in onDrawerSlide.
   */
  private boolean flipped;

  private String curFeedId;
  /**
   * One-shot push target: consumed and nulled in onViewCreated so a recreated view does not replay
   * it.
   */
  private String pushArticleId;

  // A tap on a tab (the add tab included) docks the pager at that tab's position.
  private final View.OnClickListener tabClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      pager.setCurrentItem(((CustomTab) view).getPosition());
    }
  };


  @Override
  public void onCreate(Bundle saved)
  {
    Logger.log("bopal onCreate Feedtabs");
    Logger.log("lifecycle");

    // Priority runs from lowest to highest: stored selection, then push feed id, then saved state,
    // each later match overwriting position.
    String oldFeed = SettingsProvider.getInstance().getSelectedFeedId();
    if (oldFeed!=null && oldFeed.length() >0){
      position = getPosByFeedId(oldFeed);
    }
    if(pushFeedId!=null && pushFeedId.length()>0){
      position = getPosByFeedId(pushFeedId);
    }
    Logger.log("cur pos  I position= "+position+" oldFeed="+oldFeed);


    // Saved state wins. A missing or null saved id maps to page 0 through getPosByFeedId.
    if (saved != null){
      String curFeedId = saved.getString(CUR_FEEDID);
      position = getPosByFeedId(curFeedId);
      feedTabsnavigatorOpened = saved.getBoolean("feedTabsnavigatorOpened");
      addNavnavigatorOpened = saved.getBoolean("addNavnavigatorOpened");
    }
    super.onCreate(saved);

    // Registration must precede any posted events this fragment subscribes to; it is removed in
    // onDestroy.
    EventBus.getDefault().register(this);
    Logger.log("cur pos  II position= "+position);

  }

  /**
   * Maps a feed id to a pager index. Null gives 0, the add sentinel gives the feed count (with 5
   * feeds, index 5, the add page), and any other id is looked up in FeedComposer.
   */
  private int getPosByFeedId(String curFeedId) {

    int pos = 0;

    Logger.log("cur pos ");
    if(curFeedId != null){
      if(!curFeedId.equals(ADD_TAB_FEEDID)){
        Logger.log("cur pos !curFeedId.equals(ADD_TAB_FEEDID)");

        pos = FeedComposer.getInstance().getFeedPositionByFeedId(curFeedId);
      }else{
        Logger.log("cur pos curFeedId.equals(ADD_TAB_FEEDID) ");
        pos = FeedComposer.getInstance().getFeedsList().size();
      }
    }

    return pos;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Logger.log("lifecycle");

    View rootView = inflater.inflate(R.layout.feed_tabs, container, false);
    GA.getInstance().sendView("Feed loaded");
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    Logger.log("lifecycle");
    mainActivityDrawerLayout = (DrawerLayout) view.findViewById(R.id.mainActivityDrawerLayout);
    feedTabsNavigator = (Navigator) view.findViewById(R.id.feedTabsNavigator);
    addNav = (AddNav) view.findViewById(R.id.feedTabsAddNav);
    pager = (ViewPager) view.findViewById(R.id.pager);
    myActionBar = (MyActionBar) view.findViewById(R.id.feedViewActionBar);

    handleActionBar();

    // The adapter receives the starting position, and the selected feed id is persisted right away
    // so settings match what the pager shows.
    pagerAdapter = new FeedViewPagerAdapter(getChildFragmentManager(), position,myActionBar);
    pager.setAdapter(pagerAdapter);
    String curFeedId = getCurrentFeedId();
    SettingsProvider.getInstance().setSelectedFeedId(curFeedId);


    //My Tabs Adapter--------------------------------------

    tabsAdapter = new TabsFeedsAdapter(getActivity(), this, this);

    // The slider wraps the pager and lists tabs through tabsAdapter; both take this fragment as
    // the source of feed-tab and add-tab views.
    myPagerSliding = new MyPagerSliding(getActivity(), pager, this, this);

    myPagerSliding.initSlider(0);
    myPagerSliding.getListView().setAdapter(tabsAdapter);

    myActionBar.getTabsHolder2().addView(myPagerSliding);

    //--------------------------------------

    mainActivityDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, addNav);


    // Navigator width is two thirds of the screen width, capped at 240dp. For example, a
    // 1200px-wide screen gives 800px, which is used as is unless it converts to more than 240dp,
    // in which case the width becomes 240dp in pixels.
    final int desiredWidth = (int) (getResources().getDisplayMetrics().widthPixels / 1.5);

    int desiredWidthInDp = (int) Helper.dpFromPx(desiredWidth, getActivity());

    Logger.log("clas desiredWidth=" + desiredWidth);
    Logger.log("clas desiredWidthInDp=" + desiredWidthInDp);


    if (desiredWidthInDp > 240)
    {
      Logger.log("clas desiredWidthInDp>100");

      int maxWidth = (int) Helper.pxFromDp(240, getActivity());

      Logger.log("clas desiredWidth=" + maxWidth);

      DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) feedTabsNavigator.getLayoutParams();
      params.width = maxWidth;
      feedTabsNavigator.setLayoutParams(params);
    }
    else
    {
      DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) feedTabsNavigator.getLayoutParams();
      params.width = desiredWidth;
      feedTabsNavigator.setLayoutParams(params);
    }

    //fix addNavWidth

    int desiredAddNavWidth = getResources().getDisplayMetrics().widthPixels - (int) Helper.pxFromDp(50, getActivity());
    DrawerLayout.LayoutParams paramsAddNav = (DrawerLayout.LayoutParams) addNav.getLayoutParams();
    paramsAddNav.width = desiredAddNavWidth;
    addNav.setLayoutParams(paramsAddNav);


    // Restores a drawer that was open before recreation, registering as back handler directly so a
    // back press closes it.
    if (feedTabsnavigatorOpened)
    {
      RegisterBackFragmentHandlerEvent registerBackFragmentHandlerEvent = new RegisterBackFragmentHandlerEvent();
      registerBackFragmentHandlerEvent.setBackHandlerFragment(this);
      EventBus.getDefault().post(registerBackFragmentHandlerEvent);

      mainActivityDrawerLayout.openDrawer(Gravity.LEFT);
      feedTabsNavigator.renderFeedTabs();
    }
    if (addNavnavigatorOpened)
    {
      RegisterBackFragmentHandlerEvent registerBackFragmentHandlerEvent = new RegisterBackFragmentHandlerEvent();
      registerBackFragmentHandlerEvent.setBackHandlerFragment(this);
      EventBus.getDefault().post(registerBackFragmentHandlerEvent);
      mainActivityDrawerLayout.openDrawer(Gravity.RIGHT);
    }




    mainActivityDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
    {
      @Override
      public void onDrawerSlide(View drawerView, float slideOffset)
      {
        // The offset drives the arrow animation; flipped latches true near fully open (0.995) and
        // false near fully closed (0.005). A slide back to 0.5 after a full open therefore keeps
        // it true.
        offset = slideOffset;
        // Here you may want to add some logic to slowly flip the indicator
        // when the user manually slides the drawer open.
        if (slideOffset >= .995)
        {
          flipped = true;
        }
        else if (slideOffset <= .005)
        {
          flipped = false;
        }

        // Only the left drawer animates the arrow; the right drawer instead shifts the search
        // block by the same offset.
        if (drawerView == feedTabsNavigator)
        {

          myActionBar.getDrawerArrowDrawable().setFlip(flipped);
          myActionBar.getDrawerArrowDrawable().setParameter(offset);
        }
        else if (drawerView == addNav)
        {
          SearchBlockDummy searchBlockDummy = myActionBar.getSearchBlockDummy();
          searchBlockDummy.setDisplacment(slideOffset);

        }
      }

      @Override
      public void onDrawerOpened(View drawerView)
      {

        Logger.log("npaoc Opened");
        GA.getInstance().sendEvent(GA.UI_ACTIONS, "Navigation opened", "", 0L);
        // Each open registers this fragment as back handler so backPressed can close the drawer;
        // onDrawerClosed posts the matching deregistration.
        RegisterBackFragmentHandlerEvent registerBackFragmentHandlerEvent = new RegisterBackFragmentHandlerEvent();
        registerBackFragmentHandlerEvent.setBackHandlerFragment(FeedTabs.this);


        EventBus.getDefault().post(registerBackFragmentHandlerEvent);

        if (drawerView == feedTabsNavigator)
        {
          Logger.log("hyql opened feedTabsNavigator");
          feedTabsnavigatorOpened = true;
          feedTabsNavigator.clearOldEditions();
        }
        else if (drawerView == addNav)
        {
          addNavnavigatorOpened = true;
          mainActivityDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, addNav);
          Logger.log("hyql opened addNav");
        }

      }

      @Override
      public void onDrawerClosed(View drawerView)
      {
        Logger.log("npaoc closed");

        DeRegisterBackFragmentHandlerEvent deRegisterBackFragmentHandlerEvent = new DeRegisterBackFragmentHandlerEvent();
        deRegisterBackFragmentHandlerEvent.setBackHandlerFragment(FeedTabs.this);
        EventBus.getDefault().post(deRegisterBackFragmentHandlerEvent);

        if (drawerView == feedTabsNavigator)
        {
          Logger.log("hyql closed feedTabsNavigator");
          feedTabsnavigatorOpened = false;
          // Pending navigator edits are committed on close before edit state is cleared and edit
          // mode is turned off.
          feedTabsNavigator.commitChanges();
          feedTabsNavigator.clearOldEditions();
          feedTabsNavigator.setEditMode(false);

        }
        else if (drawerView == addNav)
        {
          addNavnavigatorOpened = false;
          addNav.hideKeyboard();
          mainActivityDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, addNav);
          Logger.log("hyql opened addNav");
        }
      }
    });




    Logger.log("cur pos = "+position);
    // Applies the index resolved in onCreate now that the adapter is attached.
    pager.setCurrentItem(position);
    // A pending push article takes priority: both push ids are cleared before posting, and the
    // refresh-on-start path is skipped for this view creation.
    if(pushArticleId!=null){
      Logger.log("notif9 DOOO NOTIF");


      GotoFeedAndArticleEvent gotoFeedAndArticleEvent = new GotoFeedAndArticleEvent();
      gotoFeedAndArticleEvent.setArticleId(pushArticleId);
      gotoFeedAndArticleEvent.setFeedId(pushFeedId);
      pushArticleId = null;
      pushFeedId = null;
      EventBus.getDefault().post(gotoFeedAndArticleEvent);
    }else{
      if (SettingsProvider.getInstance().isRefreshOnStart())
      {



        Logger.log("bopal RefreshOnStart");
        Logger.log("bopal skipProgressBar = "+skipInitialProgressBar);
        // The fresh-feeds request is posted 230 ms later. Because the first-start flag is set
        // before posting, it is requested at most once while that flag stays set.
        Handler mHandler = new Handler();
        Runnable mRunnable = new Runnable()
        {
          @Override
          public void run()
          {
            if (!SettingsProvider.getInstance().isFirstStartFreshArticlesAsked())
            {
              SettingsProvider.getInstance().setFirstStartFreshArticlesAsked(true);
              //NEED ALL FRESH
              NeedAllFreshFeedsEvent needAllFreshFeedsEvent = new NeedAllFreshFeedsEvent();
              needAllFreshFeedsEvent.setNeedUpdateFeeds(true);
              needAllFreshFeedsEvent.setSkipProgressBar(skipInitialProgressBar);
              EventBus.getDefault().post(needAllFreshFeedsEvent);

            }
          }
        };
        mHandler.postDelayed(mRunnable, 230);

      }
    }

    // The superclass call comes last, after the pager, drawers and start-up events are in place.
    super.onViewCreated(view, savedInstanceState);
  }


  /**
   * Closes whichever drawers are open.
   */
  public void onEvent(HideDrawerEvent hideDrawerEvent)
  {
    Logger.log("npaoc onEvent");
    mainActivityDrawerLayout.closeDrawers();

  }

  /**
   * Closes any open drawer first, prepares the add panel (keyboard, feed id), then opens the
   * drawer on the side given by the event's gravity.
   */
  public void onEvent(ShowDrawerEvent showDrawerEvent)
  {
    Logger.log("npaoc onEvent");
    mainActivityDrawerLayout.closeDrawers();
    if(showDrawerEvent.isDisplayKeyboard()){
      addNav.displayKeyboard();
    }
    addNav.setFeedId(showDrawerEvent.getFeedId());
    mainActivityDrawerLayout.openDrawer(showDrawerEvent.getGravity());
  }

  /**
   * A feed list change can alter both the tab set and the one-feed versus many-feed action bar
   * state, so both adapters and the bar are refreshed.
   */
  public void onEvent(FeedsListChangedEvent event)
  {
    Logger.log("fopadq");
    tabsAdapter.notifyDataSetChanged();
    pagerAdapter.notifyDataSetChanged();
    handleActionBar();
  }

  /**
   * Exactly one regular feed selects the one-feed screen state; zero or several select the home
   * feeds state. The article provider is cleared so the bar serves feed ids from this fragment
   * only.
   */
  public void handleActionBar()
  {
    if (FeedComposer.getInstance().getOnlyRegularFids().size() == 1)
    {
      myActionBar.setState(MyActionBar.State.ONE_FEED_APP_SCREEN);

    }
    else
    {
      myActionBar.setState(MyActionBar.State.HOME_FEEDS_SCREEN);
    }
    myActionBar.setSubState(MyActionBar.SubState.NONE);
    myActionBar.setFeedIdProvider(this);
    myActionBar.setArticleIdProvider(null);
    ActionBarComposer.getInstance().registerActionBar(TAG, null, null, myActionBar);

  }

  /**
   * Rebuilds the pager adapter around the current page so fresh feeds show, with the slider's
   * page-change listener paused during the swap and resumed afterward.
   */
  public void onEvent(HaveAllFreshFeedsEvent event)
  {

    Logger.log("hopaln tabsAdapter=" + tabsAdapter + " pager.getAdapter()=" + pager.getAdapter());
    //recreate pagerAdapter
    myPagerSliding.pausePageChangeListener(true);

    position = pager.getCurrentItem();
    Logger.log("hopaln position=" + position);
    pager.setCurrentItem(position);
    pagerAdapter = new FeedViewPagerAdapter(getChildFragmentManager(), position, myActionBar);
    pager.setAdapter(pagerAdapter);
    pager.setCurrentItem(position);
    tabsAdapter.notifyDataSetChanged();
    pager.getAdapter().notifyDataSetChanged();
    myPagerSliding.pausePageChangeListener(false);


    // Fresh feeds are one of two triggers for referrer handling; the other is GotReferrerEvent.
    handleReferrer();

  }

  public void onEvent(GotReferrerEvent gotReferrerEvent)
  {


    Logger.log("mpale onEvent GotReferrerEvent");
    handleReferrer();

  }

  /**
   * Runs only when an unhandled, non-empty broadcast referrer is stored. The handled flag is set
   * before the async request, so a second trigger skips it even while the first is pending. Error
   * and empty results are ignored.
   */
  public void handleReferrer()
  {
    Logger.log("mpale onEvent SettingsProvider.getInstance().isBroadcastedReferrerHandled()=" + SettingsProvider.getInstance().isBroadcastedReferrerHandled() + "   SettingsProvider.getInstance().getBroadcastedReferrer()=" + SettingsProvider.getInstance().getBroadcastedReferrer());

    if ((!SettingsProvider.getInstance().isBroadcastedReferrerHandled() && SettingsProvider.getInstance().getBroadcastedReferrer().length() > 0))
    {
      Logger.log("mpale GENERATE");
      SettingsProvider.getInstance().setBroadcastedReferrerHandled(true);

      ReffererComposer.getInstance().getSortedFeedsSuppouse(new ReffererComposer.SortedFeedsSuppouseDataHandler()
      {
        @Override
        public void haveSortedFeedsSuppouse(Map<Integer, Object> sortedFeedsSuppouse, Object reffererObject)
        {

          // Only a non-null referrer object is passed on to FeedComposer.
          if (reffererObject != null)
          {
            FeedComposer.getInstance().handleRefferer(reffererObject);
          }
        }

        @Override
        public void onError()
        {

        }

        @Override
        public void onEmpty()
        {

        }
      });

    }
  }

  /**
   * Asks for the index equal to the adapter count, one past the last page; ViewPager clamps that
   * to the last page.
   */
  public void onEvent(GoToAddTabEvent goToAddTab)
  {
    pager.setCurrentItem(pager.getAdapter().getCount());


  }

  /**
   * Switches only to a feed present in the current feed list; unknown or null ids leave the pager
   * where it is.
   */
  public void onEvent(GoToFeedEvent goToFeedEvent)
  {
    Logger.log("hopapda GoToFeedEvent");

    if (goToFeedEvent.getFeedId() != null)
    {

      Logger.log("hopapda FeedId()!=null");
      if (FeedComposer.getInstance().getFeedsListIds().contains(goToFeedEvent.getFeedId()))
      {

        curFeedId = goToFeedEvent.getFeedId();
        position = FeedComposer.getInstance().getFeedPositionByFeedId(curFeedId);

        pager.setCurrentItem(position);
        Logger.log("hopapda pager=" + pager);


      }
    }

    // Image loading and progress updates are resumed whether or not the feed was found.
    ImageLoader.getInstance().resume();
    ImageUpdateProgressHelper.setPausePogressUpdate(false);

    Logger.log("gcmak");
    // An article is shown when a non-empty article id is given, even when the feed id was not
    // matched above.
    if (goToFeedEvent.getArticleId() != null && goToFeedEvent.getArticleId().length() > 0)
    {
      Logger.log("gcmak showArticleEvent");
      ShowArticleEvent showArticleEvent = new ShowArticleEvent();
      showArticleEvent.setArticleId(goToFeedEvent.getArticleId());
      showArticleEvent.setFeedId(goToFeedEvent.getFeedId());

      EventBus.getDefault().post(showArticleEvent);
    }
  }

  /**
   * Builds or reuses the strip view for feed page pos. A null view creates a new feed tab, while
   * an existing one is cast to CustomTab and re-rendered in place.
   */
  @Override
  public View getViewForPosition(int pos, View view)
  {

    View curentView = view;

    FeedModel feedModel = FeedComposer.getInstance().getFeedByPosition(pos);
    String feedId = feedModel.get_id();
    ArticleModel articleModel = null;
    // The loop breaks after its first pass, so it takes the first id the feed's article collection
    // yields.
    if (FeedComposer.getInstance().getComposedFeedArticles().get(feedId) != null)
    {
      // only the first article of the feed is needed
      for (String articleId : FeedComposer.getInstance().getComposedFeedArticles().get(feedId))
      {
        articleModel = ArticlesComposer.getInstance().getArticle(articleId, "FeedTabs");
        break;
      }
    }

    if (curentView == null)
    {

      CustomTab customTab = new CustomTab(getActivity(), CustomTab.Type.FEED);
      curentView = renderCustomTab(customTab, feedModel, articleModel, pos);

    }
    else
    {
      CustomTab customTab = (CustomTab) curentView;
      curentView = renderCustomTab(customTab, feedModel, articleModel, pos);

    }

    return curentView;
  }

  /**
   * Fills a feed tab. The selected page gets pointer height 1 and all others 0, the color comes
   * from the page position, and the ALL feed's name is replaced with a fixed label.
   */
  private CustomTab renderCustomTab(CustomTab curentView, FeedModel feedModel, ArticleModel articleModel, int pos)
  {
    if (pager.getCurrentItem() == pos)
    {
      curentView.setPointerHeight(1);
    }
    else
    {
      curentView.setPointerHeight(0);
    }
    curentView.setType(CustomTab.Type.FEED);
    curentView.setPosition(pos);
    curentView.setOnClickListener(tabClickListener);
    curentView.setText(feedModel.getName());
    curentView.setFeedId(feedModel.get_id());
    curentView.renderCount(false,true);


    curentView.setPointerColor(ColorsPalette.getColorForPosition(pos));
    // The fixed label overwrites the name set above, so this check must follow setText.
    if (feedModel.get_id().equals(FeedModel.Type.ALL.name()))
    {
      curentView.setText("Все");
    }
    return curentView;
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

  }

  @Override
  public void onActivityCreated(Bundle saved)
  {
    super.onActivityCreated(saved);
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onResume()
  {
    super.onResume();

  }

  @Override
  public void onPause()
  {

    super.onPause();

  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }

  /**
   * Undoes onCreate: drops the action bar registration and event subscription. The null checks
   * cover a destroy that happens without onViewCreated having run.
   */
  @Override
  public void onDestroy()
  {
    ActionBarComposer.getInstance().deRegister(TAG, null, null);

    EventBus.getDefault().unregister(this);
    Logger.log("count");
    if(feedTabsNavigator!=null) feedTabsNavigator.clearAll();
    if(addNav!=null) addNav.clearAll();
    super.onDestroy();

  }

  @Override
  public void onDetach()
  {
    super.onDetach();

  }

  /**
   * The current feed id is also written to settings, giving onCreate a fallback when no saved
   * bundle is present.
   */
  @Override
  public void onSaveInstanceState(Bundle toSave)
  {


    String curFeedId = getCurrentFeedId();
    toSave.putString(CUR_FEEDID, curFeedId);
    SettingsProvider.getInstance().setSelectedFeedId(curFeedId);

    toSave.putBoolean("feedTabsnavigatorOpened", feedTabsnavigatorOpened);
    toSave.putBoolean("addNavnavigatorOpened", addNavnavigatorOpened);


    super.onSaveInstanceState(toSave);
  }

  /**
   * The add tab is always built fresh with a transparent pointer; pointer height follows the same
   * selected-page rule as feed tabs.
   */
  @Override
  public View getAddTabForPosition(int pos)
  {

    CustomTab curentView = new CustomTab(getActivity(), CustomTab.Type.ADD);
    if (pager.getCurrentItem() == pos)
    {
      curentView.setPointerHeight(1);
    }
    else
    {
      curentView.setPointerHeight(0);
    }
    curentView.setPointerColor(Color.TRANSPARENT);
    curentView.setPosition(pos);
    curentView.setOnClickListener(tabClickListener);

    return curentView;


  }

  /**
   * Any index past the last feed counts as the add page; with 4 feeds, index 4 yields the ADD type
   * name. The result is also cached in curFeedId.
   */
  public String getCurFeedId() {
    int curPos = pager.getCurrentItem();
    if (curPos > FeedComposer.getInstance().getFeedsList().size() - 1)
    {


      curFeedId = FeedModel.Type.ADD.name();
    }
    else
    {
      FeedModel feedModel = FeedComposer.getInstance().getFeedByPosition(curPos);

      curFeedId = feedModel.get_id();
    }
    return curFeedId;
  }

  public void setCurFeedId(String curFeedId) {
    this.curFeedId = curFeedId;
  }



  @Override
  public String getCurrentFeedId()
  {

    return getCurFeedId();

  }

  public String getPushArticleId() {
    return pushArticleId;
  }

  public void setPushArticleId(String pushArticleId) {
    this.pushArticleId = pushArticleId;
  }


  private String pushFeedId;

  public String getPushFeedId() {
    return pushFeedId;
  }

  public void setPushFeedId(String pushFeedId) {
    this.pushFeedId = pushFeedId;
  }

  @Override
  public MyActionBar getMyActionBar() {
    return myActionBar;
  }

  private boolean   skipInitialProgressBar;

  public boolean isSkipInitialProgressBar() {
    return skipInitialProgressBar;
  }

  public void setSkipInitialProgressBar(boolean skipInitialProgressBar) {
    this.skipInitialProgressBar = skipInitialProgressBar;
  }

  /**
   * If either drawer is open, both are closed and true is returned to consume the back press;
   * otherwise false lets the press go elsewhere.
   */
  @Override
  public boolean backPressed()
  {
    Logger.log("npaoc backPressed");
    boolean backHandled = false;
    if (mainActivityDrawerLayout.isDrawerOpen(Gravity.LEFT) || mainActivityDrawerLayout.isDrawerOpen(Gravity.RIGHT))
    {
      mainActivityDrawerLayout.closeDrawers();
      backHandled = true;
    }
    return backHandled;

  }

}
