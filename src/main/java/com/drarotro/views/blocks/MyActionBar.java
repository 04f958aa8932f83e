/*
 * A custom vertical LinearLayout that inflates the app's top bar, picks which rows and buttons are
 * visible for each screen State, and slides the whole bar up or down by changing its own top
 * margin. Most button clicks post EventBus events for the hosting screens (back, drawers, reload,
 * criteria move). The others act directly: a share chooser, a download broadcast, a popup menu and
 * feed generation. Scroll-driven moves in handleScrollHide and animated moves through the shared
 * ValueAnimator both write the same margin and the same flags (nowHiding, nowShowing,
 * actionBarInSemiPostion, actionBarIsDisplayed). Visibility changes are forwarded to an optional
 * ActionBarController. Feed and article IDs are read from providers at click time, so the
 * providers must be set before the related buttons can be tapped.
 */
package com.drarotro.views.blocks;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.ActionBarController;
import com.drarotro.common.ArticleIdProvider;
import com.drarotro.common.DrawerArrowDrawable;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.GA;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.enums.FeedRoots;
import com.drarotro.events.NeedAllFreshFeedsEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.ShowCriteriaMoveFragment;
import com.drarotro.events.ShowDrawerEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.QueryModels;
import com.drarotro.views.fragments.feed.FeedTabs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar is made of two rows, actionBarHolder1 and actionBarHolder3, plus a blur overlay. Each
 * state first resets everything through hideAll and then shows its own subset.
 */
public class MyActionBar extends LinearLayout {
    /**
     * Overlay shown only for SubState.MAIN_MENU and sized to cover every visible row except the
     * first. Tapping it posts PopBackState, the same event the back button posts.
     */
    RelativeLayout myActionBarMenuBlur;
    /**
     * Assigned only by the AttributeSet constructor, which casts the context. Inflating this view
     * from XML therefore requires a FragmentActivity context, or the cast throws
     * ClassCastException.
     */
    FragmentActivity fragmentActivity;
    /**
     * Optional receiver of visibility changes. While it is null, setActionBarIsDisplayed only
     * updates the local flag.
     */
    private ActionBarController actionBarController;
    //animation
    ValueAnimator animator;
    ValueAnimator animatorSubMenu;
    Context context;
    RelativeLayout actionBarHolder1;
    /**
     * Second row; getTabsHolder2 hands it out to callers, and getPaddingFor counts it only for
     * HOME_FEEDS_SCREEN.
     */
    RelativeLayout actionBarHolder3;
    SearchBlockDummy searchBlock;
    ImageButton actionBar_backButton;
    ImageButton actionBar_backHamburger;
    ImageButton actionBar_menuDownloadFeedsButton;
    ImageButton actionBar_menuShareButton;
    ImageButton actionBar_menuReloadButton;
    ImageButton actionBar_logoNameButton;

    Button actionBar_textButton;
    ImageButton actionBar_menuAddButton;
    ImageButton actionBar_menuAddFeedButton;
    ImageButton actionBar_menuButton;


    /**
     * Cleared by resetIds at the start of every setState call, so a value set through setFeedId or
     * setArticleId lasts only until the next state change.
     */
    private String feedId;
    private String articleId;
    /**
     * The providers are asked for the current IDs inside the click handlers, so the handlers
     * always see the latest selection instead of a stored copy.
     */
    private FeedIdProvider feedIdProvider;
    private ArticleIdProvider articleIdProvider;

    DrawerArrowDrawable drawerArrowDrawable;

    boolean savedActionIsVisible = false;
    /**
     * Mirrors the text on actionBar_textButton. setTitle keeps the two in step.
     */
    String title = "";
    public FeedRoots getFeedRoots() {
        return feedRoots;
    }

    public void setFeedRoots(FeedRoots feedRoots) {
        this.feedRoots = feedRoots;
    }
    /**
     * Forwarded into ShowCriteriaMoveFragment when the add-feed button is tapped on a feed with no
     * template ID.
     */
    private FeedRoots feedRoots;



    /**
     * MAIN_MENU shows and resizes the blur overlay; NONE hides it.
     */
    public enum SubState{
        MAIN_MENU,
        NONE
    }
    private SubState subState = SubState.NONE;

    private State prevState = State.HOME_FEEDS_SCREEN;
    private State curState = State.HOME_FEEDS_SCREEN;
    /**
     * Set when an animation starts and cleared in onAnimationEnd. They stop hideMyActionBar and
     * showMyActionBar from restarting an animation that is already running in the same direction.
     */
    boolean nowHiding = false;
    boolean nowShowing = false;
    /**
     * Each value maps to one visibility set in setState. ARTICLE_SCREEN does not call hideAll, so
     * the previous state's views stay as they were.
     */
    public enum State{
        HOME_FEEDS_SCREEN,
        START_SCREEN,
        ONE_FEED_APP_SCREEN, //as HOME_FEEDS_SCREEN but without the top tabs
        FEED_SCREEN,
        ARTICLE_SCREEN,
        ARTICLE_SCREEN_BROWSER
    }
    private boolean appFirstStart = true;
    boolean handleFloatingSubMenu = false;
    /**
     * Last value passed to handleScrollHide, used to tell scroll direction. hideMyActionBarForce
     * sets it to 1000, so any later scroll below 1000 is treated as scrolling up.
     */
    int prevScroll = 0;

    boolean nowHidingSub = false;
    boolean nowShowingSub = false;
    /**
     * True when the margin is 0 and false when the bar is fully off screen. It is only changed
     * through setActionBarIsDisplayed, so the controller stays in step.
     */
    private boolean actionBarIsDisplayed = true;
    /**
     * True while the scroll has moved the margin part of the way. In that position hideMyActionBar
     * does nothing, and actionBarIsDisplayed keeps whatever value it had before.
     */
    private boolean actionBarInSemiPostion = false;
    /**
     * Set in init to 100dp converted to pixels for the current screen density.
     */
    public int aproxHeight  = 0;

    public ActionBarController getActionBarController() {
        return actionBarController;
    }

    public void setActionBarController(ActionBarController actionBarController) {
        this.actionBarController = actionBarController;
    }





    /**
     * Constructor for creation in code. It leaves fragmentActivity null.
     */
    public MyActionBar(Context context) {
        super(context);
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this view. init's
        // findViewById calls depend on this and must run after inflation.
        li.inflate(R.layout.my_action_bar, this, true);
        init();
    }


    public MyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fragmentActivity = (FragmentActivity)context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.my_action_bar, this, true);
        init();
    }
    public DrawerArrowDrawable getDrawerArrowDrawable() {
        return drawerArrowDrawable;
    }


    public SearchBlockDummy getSearchBlockDummy() {
        return searchBlock;
    }


    /**
     * Sets every row, the blur overlay and every button to GONE. Each state branch then only lists
     * what it shows, and nothing from the previous state can leak through.
     */
    private void hideAll(){
        handleFloatingSubMenu = false;
        searchBlock.setVisibility(GONE);
        actionBarHolder1.setVisibility(GONE);
        actionBarHolder3.setVisibility(GONE);
        myActionBarMenuBlur.setVisibility(GONE);

        actionBar_menuDownloadFeedsButton.setVisibility(GONE);
        actionBar_backButton.setVisibility(GONE);
        actionBar_backHamburger.setVisibility(GONE);
        actionBar_menuReloadButton.setVisibility(GONE);

        actionBar_logoNameButton.setVisibility(GONE);
        actionBar_textButton.setVisibility(GONE);

        actionBar_menuAddFeedButton.setVisibility(GONE);
        actionBar_menuAddButton.setVisibility(GONE);
        actionBar_menuButton.setVisibility(GONE);
        actionBar_menuShareButton.setVisibility(GONE);


    }
    private void resetIds(){
        feedId = null;
        articleId = null;
    }
    /**
     * Steps run in this order: clear the IDs, record the state, hide everything, then show the
     * state's subset. For FEED_SCREEN, row one shows back, title, menu and add-feed. The title is
     * looked up through FeedComposer only when the provider has a current feed ID. If that lookup
     * finds no model, the title keeps its previous text.
     */
    public void setState(State state){
        resetIds();
        //so now i need to at some important points call this method and send current visible state
        setCurState(state);
        if (state == State.HOME_FEEDS_SCREEN){
            hideAll();
            handleFloatingSubMenu = false;
            actionBarHolder1.setVisibility(VISIBLE);
            actionBarHolder3.setVisibility(VISIBLE);
            actionBar_backHamburger.setVisibility(VISIBLE);
            searchBlock.setVisibility(VISIBLE);
            actionBar_logoNameButton.setVisibility(VISIBLE);
            actionBar_menuAddButton.setVisibility(VISIBLE);
            actionBar_menuButton.setVisibility(VISIBLE);
            if (appFirstStart){
                appFirstStart = false;
            }
        }else if (state == State.ONE_FEED_APP_SCREEN) {
            hideAll();
            handleFloatingSubMenu = false;
            actionBarHolder1.setVisibility(VISIBLE);
            actionBar_backHamburger.setVisibility(VISIBLE);
            searchBlock.setVisibility(VISIBLE);
            actionBar_logoNameButton.setVisibility(VISIBLE);
            actionBar_menuAddButton.setVisibility(VISIBLE);
            actionBar_menuButton.setVisibility(VISIBLE);
            if (appFirstStart){
                appFirstStart = false;
            }
        }else if (state == State.FEED_SCREEN) {
            hideAll();
            handleFloatingSubMenu = false;
            actionBarHolder1.setVisibility(VISIBLE);
            actionBar_backButton.setVisibility(VISIBLE);
            actionBar_textButton.setVisibility(VISIBLE);
            actionBar_menuButton.setVisibility(VISIBLE);
            actionBar_menuAddFeedButton.setVisibility(VISIBLE);
            Logger.log("nnms9 feedIdProvider=" + feedIdProvider + " feedIdProvider.getCurrentFeedId()=" + (feedIdProvider != null ? feedIdProvider.getCurrentFeedId() : null));
            if (feedIdProvider != null && feedIdProvider.getCurrentFeedId() != null){
                FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedIdProvider.getCurrentFeedId());
                if (feedModel != null){
                    Logger.log("nnms9 feedModel.getName() "+feedModel.getName());
                    setTitle(feedModel.getName());
                }
            }
        }else if (state == State.ARTICLE_SCREEN){
            handleFloatingSubMenu = false;
            Logger.log("nme9 ARTICLE_SCREEN");
        }else if (state == State.START_SCREEN){
            handleFloatingSubMenu = false;
            hideAll();
        }else if (state == State.ARTICLE_SCREEN_BROWSER){
            hideAll();
            handleFloatingSubMenu = false;
            actionBarHolder1.setVisibility(VISIBLE);
            actionBarHolder3.setVisibility(VISIBLE);
            actionBar_backButton.setVisibility(VISIBLE);
            actionBar_textButton.setVisibility(VISIBLE);
            actionBar_menuButton.setVisibility(VISIBLE);
            actionBar_menuShareButton.setVisibility(VISIBLE);
        }

        prevState = curState;
    }


    /**
     * Returns the top space that content needs below the visible rows. HOME_FEEDS_SCREEN gives
     * actionBarHeight1 plus actionBarHeight3, each truncated to int before adding. FEED_SCREEN
     * gives actionBarHeight1, and every other state gives 0.
     */
    public int getPaddingFor(State state){
        int paddingRet = 0;
        if (state == State.HOME_FEEDS_SCREEN){
            paddingRet = (int) getResources().getDimension(R.dimen.actionBarHeight1) +
                         (int) getResources().getDimension(R.dimen.actionBarHeight3);

        }else if (state == State.FEED_SCREEN) {
            paddingRet = (int) getResources().getDimension(R.dimen.actionBarHeight1);
        }
        return paddingRet;
    }


    /**
     * Sizing uses the rows' current laid-out heights. If this is called before layout, the heights
     * are 0 and the overlay gets height 0. Example: holder1 is 56px and holder3 is 48px, so the
     * overlay height is 104 − 56 = 48px.
     */
    public void setSubState(SubState subState){

        this.subState = subState;
        if (subState== SubState.MAIN_MENU){
            handleFloatingSubMenu = false;
            myActionBarMenuBlur.setVisibility(VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) myActionBarMenuBlur.getLayoutParams();
            params.height = getCalculatedHeightExeptFirst();//max blur area exept first action bar
            myActionBarMenuBlur.setLayoutParams(params);
        }else if (subState == SubState.NONE){
            myActionBarMenuBlur.setVisibility(GONE);
        }
    }







    public void setTitle(String title) {
        this.title = title;
        actionBar_textButton.setText(title);
    }
    public String getTitle() {
        return title;
    }


    /**
     * Must run after inflation. It binds the views, installs the click handlers and sets up the
     * drawer-arrow icon.
     */
    private void init(){
        aproxHeight = (int)Helper.pxFromDp(100, context);
        setOrientation(VERTICAL);

        actionBarHolder1 = (RelativeLayout) findViewById(R.id.actionBarHolder1);
        actionBarHolder3 = (RelativeLayout) findViewById(R.id.actionBarHolder3);

        searchBlock = (SearchBlockDummy) findViewById(R.id.actionBarSearchBlock);
        actionBar_backButton = (ImageButton) findViewById(R.id.actionBar_backButton);
        actionBar_backHamburger = (ImageButton) findViewById(R.id.actionBar_backHamburger);
        actionBar_menuDownloadFeedsButton = (ImageButton) findViewById(R.id.actionBar_menuDownloadFeedsButton);
        actionBar_menuShareButton = (ImageButton) findViewById(R.id.actionBar_menuShareButton);
        actionBar_menuReloadButton = (ImageButton) findViewById(R.id.actionBar_menuReloadButton);
        actionBar_logoNameButton = (ImageButton) findViewById(R.id.actionBar_logoNameButton);
        actionBar_textButton = (Button) findViewById(R.id.actionBar_textButton);
        actionBar_menuAddButton = (ImageButton) findViewById(R.id.actionBar_menuAddButton);
        actionBar_menuAddFeedButton = (ImageButton) findViewById(R.id.actionBar_menuAddFeedButton);
        actionBar_menuButton = (ImageButton) findViewById(R.id.actionBar_menuButton);
        myActionBarMenuBlur = (RelativeLayout) findViewById(R.id.myActionBarMenuBlur);

        // LinearLayout.LayoutParams extends MarginLayoutParams. This lets getTopMarginActionBar
        // and setMarginActionBar cast getLayoutParams safely, even before a parent assigns its own
        // params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

        // Builds a new MainMenuView on every tap and shows it in a popup anchored below the menu
        // button. The view is handed the current feed ID when a provider exists, and is given the
        // popup itself.
        actionBar_menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuView mainMenuView = new MainMenuView(getContext());

                Logger.log("hoaplcbv 1 mainMenuView h="+mainMenuView.getMeasuredHeight());
                // The button passed here is only the popup's first content view. setContentView
                // replaces it with mainMenuView before the popup is shown.
                final PopupWindow popUp = new PopupWindow(actionBar_menuButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                if (feedIdProvider != null){
                    mainMenuView.setModel(feedIdProvider.getCurrentFeedId());
                }

                mainMenuView.setPopupWindow(popUp);
                // measure unconstrained so the popup can be sized to its content
                mainMenuView.measure(0, 0);
                Logger.log("hoaplcbv 11 mainMenuView h="+mainMenuView.getMeasuredHeight());
                Logger.log("hoaplcbv 11 mainMenuView w="+mainMenuView.getMeasuredWidth());
                popUp.setContentView(mainMenuView);
                Logger.log("hoaplcbv 111 mainMenuView h="+mainMenuView.getMeasuredHeight());
                popUp.setOutsideTouchable(true);
                popUp.setFocusable(true);
                popUp.setClippingEnabled(true);
                popUp.setTouchable(true);
                // Giving the popup a non-null background lets outside touches and the back key
                // close it, together with setOutsideTouchable.
                popUp.setBackgroundDrawable(new ColorDrawable());
                // Width and height come from the unconstrained measure above, so the popup wraps
                // the menu's natural size.
                popUp.setWidth(mainMenuView.getMeasuredWidth());
                popUp.setHeight(mainMenuView.getMeasuredHeight());
                popUp.showAsDropDown(actionBar_menuButton);



            }
        });
        // Asks for confirmation first, and the dialog title includes the download depth from
        // SettingsProvider. Confirming sends a broadcast with action DOWNLOAD_SRV_ALARM and two
        // string extras; a receiver registered for that action does the work. The toast only
        // confirms that the broadcast was sent.
        actionBar_menuDownloadFeedsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //confirmation
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("Скачать статьи для оффлайн чтения? (глубина закачки "+SettingsProvider.getInstance().getDownloadDeep()+" статей в каждом фиде)");

                alert.setPositiveButton("Выкачать", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feeds download clicked", "", 0L);
                        Intent intentAlarm = new Intent("DOWNLOAD_SRV_ALARM");
                        intentAlarm.setAction("DOWNLOAD_SRV_ALARM");
                        intentAlarm.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        intentAlarm.putExtra("DOWNLOAD_SRV_ALARM_EXTRA", "DOWNLOAD_SRV_ALARM_DOWNLOAD");
                        intentAlarm.putExtra("DOWNLOAD_SRV_ALARM_TIME", "12:12");
                        context.sendBroadcast(intentAlarm);

                        Toast toast = Toast.makeText(context, "Now downloading feeds", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.show();
            }
        });
        // Needs feedIdProvider to be set and a FeedModel for its current ID, because both are
        // dereferenced without null checks. A feed with a non-empty template ID is regenerated
        // from its template. Any other feed sends the user to criteria moving through
        // ShowCriteriaMoveFragment.
        actionBar_menuAddFeedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedId = MyActionBar.this.feedIdProvider.getCurrentFeedId();
                final FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
                Logger.log("biaoa");
                if (feedModel.getQuery().getTemplateId() != null && feedModel.getQuery().getTemplateId().length()>0){
                    Logger.log("biaoa TemplateId");
                    List<FeedTemplateModel> feedTemplateModelsToAdd = new ArrayList<FeedTemplateModel>();
                    FeedTemplateModel feedTemplateModel = FeedTemplatesComposer.getInstance().getFeedTemplate(feedModel.getQuery().getTemplateId());
                    //copy current query criteria into template and then feed will be generate from this template
                    QueryModels.commitQueryToFeedTemplate(feedTemplateModel, feedModel.getQuery());
                    Logger.log("ialala feedTemplateModel.getSelectedCriteriaIds()"+feedTemplateModel.getSelectedCriteriaIds());
                    Logger.log("ialala feedModel.getQuery()"+feedModel.getQuery().getCriteriaIds());
                    feedTemplateModelsToAdd.add(feedTemplateModel);
                    //now generate feeds
                    FeedComposer.getInstance().generateFeedsFromTemplatesAdd(feedTemplateModelsToAdd, null, null, null, null, true, new FeedComposer.HaveFeedsApiResults() {
                        @Override
                        public void onApiResultOk(List<FeedModel> feedModels) {
                            // Any exception from analytics, the event post or the toast in the
                            // success path is logged and dropped, so it cannot escape the
                            // callback.
                            try{
                                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed from template added", feedModel.getName(), 0L);
                                Logger.log("biaoa onApiResultOk");
                                PopBackState popBackState = new PopBackState();
                                // Tags the pop with FeedTabs.fmId so the screen owning that ID can
                                // react to it.
                                popBackState.setFmId(FeedTabs.fmId);
                                EventBus.getDefault().post(popBackState);
                                Toast toast = Toast.makeText(context, "Feed is added to you feed tabs", Toast.LENGTH_SHORT);
                                toast.show();
                            }catch (Exception e){
                                Logger.log("biaoa Exception "+e.getMessage());
                            }
                        }

                        @Override
                        public void onApiResultFail() {
                            Logger.log("biaoa onApiResultFail");
                        }
                    });


                }else{
                    Logger.log("biaoa criterias");
                    //user can only add exatly same feed to your category tabs!
                    //tell to move screen pass feed criterias and take user to category window
                    ShowCriteriaMoveFragment showCriteriaMoveFragment = new ShowCriteriaMoveFragment();
                    // Copies the criteria into the event's own list with addAll. The list objects
                    // are separate, but the criteria elements are shared with the feed's query.
                    showCriteriaMoveFragment.getCriteriaModels().addAll(feedModel.getQuery().getCriterias());
                    showCriteriaMoveFragment.setDestinationFeedId(null);
                    // With a null destination and immediate commit, the criteria screen commits
                    // right away instead of targeting an existing feed.
                    showCriteriaMoveFragment.setImmediateCommit(true);
                    showCriteriaMoveFragment.setFeedRoots(feedRoots);
                    EventBus.getDefault().post(showCriteriaMoveFragment);
                }



            }
        });

        // Opens the right-hand drawer with the keyboard explicitly suppressed.
        actionBar_menuAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDrawerEvent showDrawerEvent = new ShowDrawerEvent();
                showDrawerEvent.setGravity(Gravity.RIGHT);
                showDrawerEvent.setDisplayKeyboard(false);
                EventBus.getDefault().post(showDrawerEvent);
            }
        });

        // Needs articleIdProvider to be set. With no current article ID a toast appears. Otherwise
        // the article's URL is sent as plain text through the system chooser.
        actionBar_menuShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //share url of the current article
                String articleIdCur = MyActionBar.this.articleIdProvider.getCurrentArticleId();
                if (articleIdCur != null){
                    ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleIdCur, "ActionBar");
                    String url = articleModel.getUrl();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                    sendIntent.setType("text/plain");
                    Intent openInChooser = Intent.createChooser(sendIntent, "Share link with");
                    context.startActivity(openInChooser);
                }else{
                    Toast toast = Toast.makeText(context, "Smth wrong with share", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });


        // Tapping outside the menu area acts like the back button: a PopBackState with no left
        // slide.
        myActionBarMenuBlur.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopBackState popBackState = new PopBackState();
                popBackState.setNeedSlideLeft(false);
                EventBus.getDefault().post(popBackState);
            }
        });




        // Asks listeners to refresh every feed. The bar does no loading itself.
        actionBar_menuReloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NeedAllFreshFeedsEvent());
            }
        });
        actionBar_backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopBackState popBackState = new PopBackState();
                popBackState.setNeedSlideLeft(false);
                EventBus.getDefault().post(popBackState);
            }
        });

        // Opens the left-hand drawer. The keyboard flag is not set, so it keeps the event's
        // default.
        actionBar_backHamburger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDrawerEvent showDrawerEvent = new ShowDrawerEvent();
                showDrawerEvent.setGravity(Gravity.LEFT);
                EventBus.getDefault().post(showDrawerEvent);
            }
        });
        // The drawable is shared through getDrawerArrowDrawable, so other code can change the icon
        // shown on the hamburger button.
        drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setStrokeColor(0xFF63C186);
        actionBar_backHamburger.setImageDrawable(drawerArrowDrawable);






    }
    public RelativeLayout getTabsHolder2() {
        return actionBarHolder3;
    }

    /**
     * Any running animation is cancelled first. On Android, cancel also fires onAnimationEnd, so
     * the flags are set after cancel to override what that callback wrote. The margin of −300dp is
     * well beyond the 130dp estimate used in hideMyActionBar.
     */
    public void hideMyActionBarImmediatly() {
        if (animator != null) {
            animator.cancel();
        }
        actionBarInSemiPostion = false;
        setActionBarIsDisplayed(false);
        nowHiding = false;
        setMarginActionBar(((int) Helper.pxFromDp(300, context)) * -1);
    }
    /**
     * Clears the flags that would block hideMyActionBar. That method still runs only if the bar
     * counts as displayed.
     */
    public void hideMyActionBarForce() {
        setPrevScroll(1000);
        actionBarInSemiPostion = false;
        nowHiding = false;
        hideMyActionBar();
    }
    public void hideMyActionBar() {
        Logger.log("mlo9 nowHiding="+nowHiding);
        Logger.log("mlo9 actionBarInSemiPostion="+actionBarInSemiPostion);
        Logger.log("mlo9 actionBarIsDisplayed="+actionBarIsDisplayed);
        // Runs only when the bar is fully shown, no hide is in progress, and scrolling has not
        // left it part-way.
        if (!nowHiding && !actionBarInSemiPostion && actionBarIsDisplayed) {
            if (animator != null) {
                animator.cancel();
            }
            nowHiding = true;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int topMargin = params.topMargin;
            int height;
            if (getHeight() == 0) {
                //an invisible bar has zero height, so use an estimated one
                height = -(int) Helper.pxFromDp(130, context);
            }else{
                // Example: a 104px bar animates its top margin from its current value, normally 0,
                // to −104.
                height = -getHeight();
            }
            int speedBoost = 1;
            boolean setLatestToScroll = false;
            startAnimationActionBar(topMargin, height, speedBoost, setLatestToScroll);
        }
    }

    public void showMyActionBarImmediatly() {
        if (animator != null) {
            animator.cancel();
        }
        actionBarInSemiPostion = false;
        nowHiding = false;
        setActionBarIsDisplayed(true);
        setMarginActionBar(0);
    }
    /**
     * forceFast first marks the bar hidden, so the guard passes even when the flag still says
     * displayed. Example: scrolling left the margin at −40 with the flag true. A normal call does
     * nothing, while a forced call animates from −40 to 0. The who argument is only logged.
     */
    public void showMyActionBar(boolean forceFast, String who) {
        Logger.log("forceFast=" + forceFast + " who=" + who);
        int speedBoost = 1;
        boolean setLatestToScroll = false;
        if (forceFast) {
            speedBoost = 3;
            setLatestToScroll = false;
            setActionBarIsDisplayed(false);
        }
        if (!nowShowing && !actionBarIsDisplayed) {
            if (animator != null) {
                animator.cancel();
            }
            nowShowing = true;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int topMargin = params.topMargin;
            int height = 0;
            startAnimationActionBar(topMargin, height, speedBoost, setLatestToScroll);
        }
    }
    public boolean isNowHidingSub() {
        return nowHidingSub;
    }

    public void setPrevScroll(int prevScroll) {
        this.prevScroll = prevScroll;
    }

    /**
     * The margin follows the scroll offset in pixels. Example: prevScroll 20, curScroll 50, margin
     * −20: scrolling down and 20 < 50, so the margin becomes −50, and with a 104px bar that is
     * semi. Then curScroll 30: scrolling up, 30 < 50 and the margin is non-zero, so the margin
     * becomes −30. The margin is not capped: a scroll of 500 gives −500, which counts as hidden.
     */
    public void handleScrollHide(int curScroll) {
        // Negative offsets (overscroll) are clamped to 0, so the bar is never pushed below its
        // resting position.
        if (curScroll < 0){
            curScroll = 0;
        }
        if (curScroll > prevScroll) {
            if (Math.abs(getTopMarginActionBar()) < curScroll) {
                if (animator != null) {
                    animator.cancel();
                }
                setMarginActionBar(-curScroll);
            }
        } else{
            if (curScroll < Math.abs(getTopMarginActionBar()) && getTopMarginActionBar() != 0) {
                if (animator != null) {
                    animator.cancel();
                }
                setMarginActionBar(-curScroll);
            }
        }
        // Sorts the new margin into one of three cases: 0 means displayed, at least the visible
        // rows' height means hidden, and anything between means semi.
        actionBarInSemiPostion = false;
        if (Math.abs(getTopMarginActionBar()) == 0) {
            setActionBarIsDisplayed(true);
        } else if (Math.abs(getTopMarginActionBar()) >= getCalculatedHeight()) {
            setActionBarIsDisplayed(false);
        } else {
            actionBarInSemiPostion = true;
        }
        // Saved after the move so the next call can compare direction against this offset.
        prevScroll = curScroll;
    }

    public int getTopMarginActionBar() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        return params.topMargin;
    }
    /**
     * The argument is a top margin in pixels. Negative values slide the bar up
     * out of view, and 0 is the fully shown position.
     */
    public void setMarginActionBar(int topMargin) {
        Logger.log("roro9 topMargin="+topMargin);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(0, topMargin, 0, 0);
        // Writing the params back triggers a new layout. Changing the margin on the params object
        // alone would not move the view.
        this.setLayoutParams(params);
    }

    /**
     * Replaces the shared animator. Duration is fixed at 350ms. The end listener clears both
     * direction flags and marks the bar displayed only when it ends at 0. It also runs when the
     * animation is cancelled, using the cancelled animation's own end position.
     */
    public void startAnimationActionBar(int startPos, final int endPos, int speedBoost, final boolean setLatestToScroll) {
        animator = ValueAnimator.ofInt(startPos, endPos);
        animator.setDuration(350L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, and each frame writes one straight into the
                // margin.
                setMarginActionBar((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                nowShowing = false;
                nowHiding = false;
                if (endPos == 0) {
                    setActionBarIsDisplayed(true);
                } else {
                    setActionBarIsDisplayed(false);
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public boolean isActionBarIsDisplayed() {
        return actionBarIsDisplayed;
    }
    /**
     * The controller is notified on every call, including repeats of the same value, and before
     * the local field changes.
     */
    public void setActionBarIsDisplayed(boolean actionBarIsDisplayed){
        if (actionBarController != null){
            actionBarController.setActionBarVisible(actionBarIsDisplayed);
        }
        this.actionBarIsDisplayed = actionBarIsDisplayed;
    }

    /**
     * Total visible row height minus the first row when that row is visible. If the first row is
     * GONE, this equals getCalculatedHeight.
     */
    public int getCalculatedHeightExeptFirst(){
        int calHeight = getCalculatedHeight();
        int actionBarHolder1Height = 0;
        if (actionBarHolder1.getVisibility() == View.VISIBLE){
            actionBarHolder1Height = actionBarHolder1.getHeight();
        }
        int ret = calHeight - actionBarHolder1Height;
        return ret;
    }

    /**
     * Adds up the laid-out heights of the rows that are exactly VISIBLE, so INVISIBLE and GONE
     * rows count as 0. Before the first layout pass the result is 0.
     */
    public int getCalculatedHeight(){
        int height = 0;
        if (actionBarHolder1.getVisibility() == View.VISIBLE){
            height += actionBarHolder1.getHeight();
        }
        if (actionBarHolder3.getVisibility() == View.VISIBLE){
            height += actionBarHolder3.getHeight();
        }
        return height;
    }
    private int latestViewController;
    public int getLatestViewController() {
        return latestViewController;
    }
    public void setLatestViewController(int latestViewController) {
        this.latestViewController = latestViewController;
    }







    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    public State getCurState() {
        return curState;
    }

    /**
     * Only records the state. Unlike setState, it neither changes visibility nor clears the IDs.
     */
    public void setCurState(State curState) {
        this.curState = curState;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public SubState getSubState() {
        return subState;
    }

    public ArticleIdProvider getArticleIdProvider() {
        return articleIdProvider;
    }

    /**
     * Read lazily by the share handler, which does not check it for null.
     */
    public void setArticleIdProvider(ArticleIdProvider articleIdProvider) {
        this.articleIdProvider = articleIdProvider;
    }

    public FeedIdProvider getFeedIdProvider() {
        return feedIdProvider;
    }

    /**
     * Read lazily by setState for the title, by the menu popup, and by the add-feed handler. Only
     * the add-feed handler dereferences it without a null check.
     */
    public void setFeedIdProvider(FeedIdProvider feedIdProvider) {
        this.feedIdProvider = feedIdProvider;
    }
}
