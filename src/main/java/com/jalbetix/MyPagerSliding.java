/*
 * Builds a horizontal strip of tabs above a ViewPager and keeps the strip in step with paging.
 * initSlider must run after construction: it looks up the inflated holders, creates the HListView
 * and installs the pager's page-change listener. During a user drag, onPageScrolled moves pointer
 * heights between the current and next CustomTab and scrolls the strip by the drag fraction.
 * Programmatic or tab-driven changes instead snap the pointer and scroll straight to the selected
 * tab. Selecting a page sends analytics, shows the action bar and, unless paused, records the
 * selected feed through setReset.
 */
package com.jalbetix;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.common.ActionBarProvider;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.models.FeedModel;
import com.drarotro.views.blocks.CustomTab;
import com.drarotro.views.blocks.CustomTabViewProvider;

import it.sephiroth.android.library.widget.HListView;

public class MyPagerSliding extends RelativeLayout {
    ViewPager pager;

    LinearLayout hListHolder;
    private HListView listView;

    CustomTabViewProvider customTabViewProvider;
    Context context;
	private LinearLayout articleBackHolder;
    ActionBarProvider actionBarProvider;
    Integer customTabWidth;

    /**
     * Inflates my_pager_sliding with this layout as its attached parent. The child views are
     * looked up only later, in initSlider, so that method must be called before the strip is used.
     */
    public MyPagerSliding(Context context, ViewPager pager, CustomTabViewProvider customTabViewProvider, ActionBarProvider actionBarProvider) {
        super(context);
        this.pager = pager;
        this.customTabViewProvider = customTabViewProvider;
        this.context = context;
        this.actionBarProvider = actionBarProvider;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_pager_sliding, this, true);
    }

    private boolean autoLoadFunction = false;


    /**
     * Makes the first setSelection jump without animation, while later calls animate.
     */
    boolean firstTime = true;
    /**
     * Every scroll-state change clears both flags. onPageScrolled sets pagerScrolled, so
     * onPageSelected can tell a selection with no scroll since the last state change, such as a
     * tab tap, from a swipe.
     */
    boolean onPageSelectedFired = true;
    boolean pagerScrolled = false;

    /**
     * While true, onPageSelected skips setReset, so page changes made during the pause neither
     * reset a feed's date nor store it as selected.
     */
    public   void pausePageChangeListener(boolean flag){
        pausePageChangeHandler = flag;
    }
    boolean pausePageChangeHandler = false;

    /**
     * Tri-state value: null while idle, true once a drag begins, and false when settling starts
     * without a drag. Only the first non-idle state after idle sets it, so a drag that ends in
     * settling stays true.
     */
    Boolean startedByUserScroll = null;

    int position;

    public void initSlider(int position){
        this.position = position;
        hListHolder = (LinearLayout) findViewById(R.id.hListHolder);
        setArticleBackHolder((LinearLayout) findViewById(R.id.articleBackHolder));
        // A new HListView is created on each call and added to hListHolder, and the pager listener
        // is replaced.
        listView = new HListView(this.context);
        listView.setDividerWidth(1);
        ColorDrawable dividerColor=new ColorDrawable(0xff000000);
        listView.setDivider(dividerColor);
        hListHolder.addView(listView);
        listView.setDividerWidth(1);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.log("hopapda onPageScrollStateChanged state="+state);
                onPageSelectedFired = false;
                pagerScrolled = false;

                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // This is called on every touch down
                    if(startedByUserScroll == null) {
                        startedByUserScroll = true;
                    }
                }else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // settling without a prior drag means the scroll was started programmatically, e.g. setCurrentItem
                    if(startedByUserScroll == null) {
                        startedByUserScroll = false;
                    }
                }else  if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Returning to idle clears the origin, so the next gesture or programmatic
                    // scroll can set it again.
                    startedByUserScroll = null;
                }
                Logger.log("hopapda onPageScrollStateChanged onPageSelectedFired="+onPageSelectedFired);


                Logger.log("hopapda onPageScrollStateChanged pagerScrolled="+pagerScrolled);

            }

            /*How it works.
				onPageSeleced is docking pager.
				onScroll no dock one pager.
				So, there are some usage cases:
				1. onPageScrolled not fired and onPageSeleced fired. (just clicking on tab)
				2. onPageScrolled fired and onPageSeleced fired. Then. OnPageScrollFinished after onPageSelected, then set onPageSelectedFired to false. (moving pager on lower speed)
				3. pager fired onSelectedPage without user interraction. Just pager.setOnSelectedPage was called.
				4. onScroll fired. onPageSeleced not fired. (moving pager on higher speed.)
			*/
            @Override
            public void onPageScrolled(int pos, float percent, int pixOffcet) {

                pagerScrolled = true;

                Logger.log("opartc pos ="+pos);
                Logger.log("opartc percent ="+percent);
                Logger.log("opartc pixOffcet ="+pixOffcet);


                CustomTab customTabCur;
                int childsCount = listView.getChildCount();

                Logger.log("custt pos="+pos);

                // getChildAt indexes only the laid-out children, so only visible tabs are touched.
                // During a user drag the tab at pos gets pointer 1 - percent and the next child
                // gets percent. For example, percent 0.3 gives 0.7 and 0.3, so the pointer slides
                // toward the next tab.
                for (int i=0;i<childsCount;i++){
                    if (listView.getChildAt(i) instanceof CustomTab) {
                        customTabCur = (CustomTab) listView.getChildAt(i);
                        if(startedByUserScroll != null && startedByUserScroll) {
                            if (customTabCur.getPosition() == pos) {
                                customTabCur.setPointerHeight(1 - percent);

                                if (listView.getChildAt(i + 1) instanceof CustomTab){
                                    CustomTab customTabNext = (CustomTab) listView.getChildAt(i + 1);
                                    if (customTabNext != null)
                                        customTabNext.setPointerHeight(percent);
                                }
                            }
                        } else{
                            // When the scroll was not a user drag, only the settled frame with
                            // percent 0 acts: every pointer is hidden and the tab at pos gets a
                            // full pointer.
                            if (percent == 0 && customTabCur.getPosition() == pos){
                                setAllPointersHided();
                                customTabCur.setPointerHeight(1);
                            }
                        }
                    }


                }

                int tabWidth = 0;

                if(startedByUserScroll != null && startedByUserScroll) {
                    int firstListItemPosition = listView.getFirstVisiblePosition();
                    int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

                    // Converts the adapter position to a child index. If pos is not visible,
                    // getChildAt returns null, the instanceof check fails and tabWidth stays 0.
                    int childIndex = pos - firstListItemPosition;

                    if (childIndex < childsCount){
                        if (listView.getChildAt(childIndex) instanceof CustomTab){
                            customTabCur = (CustomTab) listView.getChildAt(childIndex);
                            tabWidth = customTabCur.getWidth();
                        }
                    }

                    Logger.log("custt tabWidth=" + tabWidth + " pos=" + pos+" firstListItemPosition="+firstListItemPosition+" percent="+percent);

                    // Keeps tab pos 200 px from the left, less the dragged share of its width.
                    // With tabWidth 120 and percent 0.5 the offset is -60 + 200 = 140, applied
                    // with duration 0.
                    listView.smoothScrollToPositionFromLeft(pos, (int) (-tabWidth * percent)+200, 0);

                }
            }

            @Override
            public void onPageSelected(int curPage) {
                Logger.log("hopapda onPageSelected pagerScrolled="+pagerScrolled);
                Logger.log("hopapda onPageSelected onPageSelectedFired="+onPageSelectedFired);
                if (!pagerScrolled) {
                    onPageSelectedFired = true;
                }

                // GA

                String feedName = "";

                // Positions at or past the feed count are reported under the ADD type name.
                if(curPage < FeedComposer.getInstance().getFeedsList().size()) {
                    FeedModel feedModel = FeedComposer.getInstance().getFeedByPosition(curPage);
                    feedName = feedModel.getName();
                }
                else
                    feedName = FeedModel.Type.ADD.name();

                GA.getInstance().sendView(GA.FEED_LOADED);
                GA.getInstance().sendEvent(GA.UI_ACTIONS, GA.FEED_LOADED, feedName, 0l);

                actionBarProvider.getMyActionBar().showMyActionBar(true, "");


                Logger.log("hopapda curPage="+curPage);

                // The strip is scrolled here only when the change was not a user drag (null or
                // false), because during a drag onPageScrolled already moves it.
                if(startedByUserScroll == null) {
                    listView.smoothScrollToPositionFromLeft(curPage, 200);
                }
                else
                if(startedByUserScroll != null && !startedByUserScroll) {
                    listView.smoothScrollToPositionFromLeft(curPage, 200);
                }

                Logger.log("notreset pos="+curPage);
                if(!pausePageChangeHandler){
                    Logger.log("notreset pos="+curPage + "DA!!");
                    setReset(pager.getCurrentItem());

                }


            }

        });
    }

    /**
     * For a position inside the feed list, asks FeedComposer to reset that feed's date, ignoring
     * both callbacks, and stores its id as the selected feed. Positions at or past the feed count
     * make no call and store add_tab instead.
     */
    public void setReset(int curPage){
        String curFeedId = null;

        Logger.log("notreset curPage="+curPage+" FeedComposer.getInstance().getFeedsList().size()="+FeedComposer.getInstance().getFeedsList().size());
        if(curPage < FeedComposer.getInstance().getFeedsList().size()) {

            FeedModel feedModel = FeedComposer.getInstance().getFeedByPosition(curPage);
            curFeedId = feedModel.get_id();

            Logger.log("notreset curFeedId="+curFeedId);
            Logger.log("notreset resetDate");
            FeedComposer.getInstance().resetDate(curFeedId, true, new FeedComposer.HaveApiResults() {
                @Override
                public void onApiResultOk() {

                }
                @Override
                public void onApiResultFail() {

                }
            });

        }
        else {
            curFeedId = "add_tab";
        }

        SettingsProvider.getInstance().setSelectedFeedId(curFeedId);
    }

    /**
     * Places pos 200 px from the left: the first call jumps there, and later calls animate.
     */
    public void setSelection(int pos){
        if(firstTime){
            firstTime = false;
            listView.setSelectionFromLeft(pos, 200);
        }
        else {
            listView.smoothScrollToPositionFromLeft(pos, 200);
        }
    }

    /**
     * Sets the pointer height of every visible CustomTab to zero.
     */
    private void setAllPointersHided(){
        int childsCount = listView.getChildCount();
        for (int i=0;i<childsCount;i++){
            if (listView.getChildAt(i) instanceof CustomTab)
                ((CustomTab)listView.getChildAt(i)).setPointerHeight(0);
        }
    }

    public boolean isAutoLoadFunction() {
        return autoLoadFunction;
    }

    public void setAutoLoadFunction(boolean autoLoadFunction) {
        this.autoLoadFunction = autoLoadFunction;
    }

    public HListView getListView() {
        return listView;
    }

	public LinearLayout getArticleBackHolder() {
		return articleBackHolder;
	}

	public void setArticleBackHolder(LinearLayout articleBackHolder) {
		this.articleBackHolder = articleBackHolder;
	}
}
