/*
 * Hosts a MyViewPager whose adapter builds a leading back page at index 0, then one page per tab
 * of the feed. The setters supply feedId, startTabId, imageId, forceGallery and onlyText before
 * the view exists; these are saved in onSaveInstanceState and restored in onCreate. The pager
 * opens on page 1. Selecting another tab posts an unselected and then a selected event carrying
 * that tab's item. Settling on page 0 posts PopBackState, 550 ms later if the enter animation is
 * still running. EventBus registration lasts from onViewCreated to onDestroyView, so a page's
 * SlideTabBackEvent can scroll the pager back.
 */
package com.drarotro.views.fragments.article;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;
import com.drarotro.events.ArticleTabsAnimationDoneEvent;
import com.drarotro.events.ArticlesTabItemSelectedEvent;
import com.drarotro.events.ArticlesTabItemUnSelectedEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.SlideTabBackEvent;
import com.drarotro.models.ArticleTabsItem;
import com.drarotro.views.customs.MyFragment;
import com.drarotro.views.customs.MyViewPager;

import de.greenrobot.event.EventBus;

/**
 * Pager over the tabs of one feed (articles, gallery images, videos), opened on startTabId. Page 0
 * is the back page: settling on it pops this fragment. Above the pager sits the ArticlesTabBack
 * strip in the feed's colour.
 */
public class ArticleTabs extends MyFragment {
    public static String TAG = "ArticleTabs";
    /**
     * Bundle keys for the saved state; onCreate and onSaveInstanceState must use the same five
     * keys.
     */
    private static final String FEED_KEY = "feedId";
    private static final String START_TAB_KEY = "startTabId";
    private static final String IMAGE_KEY = "imageId";
    private static final String FORCE_GALLERY_KEY = "forceGallery";
    private static final String ONLY_TEXT_KEY = "onlyText";

    MyViewPager pager;
    ArticleViewPagerAdapter pagerAdapter;
    RelativeLayout articleTabsBackHolder;

    private String feedId;
    private String startTabId;
    private String imageId;
    private boolean forceGallery;
    private boolean onlyText;

    /**
     * Set once page 0 is selected; the next IDLE scroll state then triggers the pop.
     */
    boolean needPop;
    /**
     * True between the start and end of the enter animation; a pop requested during that time is
     * delayed.
     */
    boolean animInProgress;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // saved is null on first creation, and the fields then keep what the setters gave.
        if (saved != null) {
            feedId = saved.getString(FEED_KEY);
            startTabId = saved.getString(START_TAB_KEY);
            imageId = saved.getString(IMAGE_KEY);
            forceGallery = saved.getBoolean(FORCE_GALLERY_KEY);
            onlyText = saved.getBoolean(ONLY_TEXT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.article_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        // Registered before the pager and its pages are built, so a SlideTabBackEvent posted by a
        // child page is received.
        EventBus.getDefault().register(this);
        pager = (MyViewPager) view.findViewById(R.id.articleTabsPager);
        articleTabsBackHolder = (RelativeLayout) view.findViewById(R.id.articleTabsBackHolder);
        // ArticlesTabBack is given feedId directly, so feedId must already be set or restored when
        // the view is created.
        articleTabsBackHolder.addView(new ArticlesTabBack(getActivity(), feedId));
        initPager();
        super.onViewCreated(view, saved);
    }

    private void initPager() {
        Logger.log("gcmak ArticleTabs feedId=" + feedId + " startTabId=" + startTabId);
        // The adapter also receives the pager; getRealTabPosition maps a pager position to an
        // index in the feed's tab list.
        pagerAdapter = new ArticleViewPagerAdapter(getChildFragmentManager(), feedId, startTabId, imageId, onlyText, pager);
        pager.setAdapter(pagerAdapter);
        // page 1 is the start tab; page 0 stays to the left as the back page
        pager.setCurrentItem(1);
        // The listener is attached after setCurrentItem(1), so the initial jump to page 1 neither
        // posts tab events nor marks a pop.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    needPop = true;
                    // Swiping is turned off so the user cannot drag away from the back page while
                    // the pop is pending.
                    pager.setSwipable(false);
                } else {
                    // Every holder but the selected tab's drops its player; the selected one
                    // starts its own.
                    ArticleTabsItem articleTabsItem = getTabsItem(i);
                    // getTabsItem returns null when the feed or the position is missing, and then
                    // no event is posted.
                    if (articleTabsItem != null) {
                        ArticlesTabItemUnSelectedEvent unSelectedEvent = new ArticlesTabItemUnSelectedEvent();
                        unSelectedEvent.setArticleTabsItem(articleTabsItem);
                        EventBus.getDefault().post(unSelectedEvent);
                        ArticlesTabItemSelectedEvent selectedEvent = new ArticlesTabItemSelectedEvent();
                        selectedEvent.setArticleTabsItem(articleTabsItem);
                        EventBus.getDefault().post(selectedEvent);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // pop once the pager has settled on the back page
                if (needPop && state == ViewPager.SCROLL_STATE_IDLE) {
                    if (!animInProgress) {
                        postPop();
                    } else {
                        // A Handler made without a Looper argument binds to the current thread's
                        // looper, the main thread here. The pop fires after a fixed 550 ms rather
                        // than waiting for onAnimationEnd.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postPop();
                            }
                        }, 550);
                    }
                }
            }
        });
    }

    /**
     * needSlideLeft is set to false because the pager has already slid the back page into view;
     * how the flag is used is up to the PopBackState handler.
     */
    private void postPop() {
        PopBackState popBackState = new PopBackState();
        popBackState.setNeedSlideLeft(false);
        EventBus.getDefault().post(popBackState);
    }

    /**
     * Any exception in the lookup (a feed missing from the map, or an index out of range) turns
     * into null, which onPageSelected treats as "post nothing".
     */
    private ArticleTabsItem getTabsItem(int position) {
        try {
            return FeedComposer.getInstance().getComposedFeedTabsItems().get(feedId).get(pagerAdapter.getRealTabPosition(position));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An article page's back button asks its own pager (by hash) to scroll to the back page.
     */
    public void onEvent(SlideTabBackEvent slideTabBackEvent) {
        // ArticleView sends its parent fragment's hashCode as a decimal string, so only the pager
        // holding the tapped page reacts. The smooth scroll to 0 leads to onPageSelected(0) and
        // then the pop.
        if (("" + hashCode()).equals(slideTabBackEvent.getWhosHash())) {
            pager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view, so unregistering here matches the
        // registration in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        toSave.putString(FEED_KEY, feedId);
        toSave.putString(START_TAB_KEY, startTabId);
        toSave.putString(IMAGE_KEY, imageId);
        toSave.putBoolean(FORCE_GALLERY_KEY, forceGallery);
        toSave.putBoolean(ONLY_TEXT_KEY, onlyText);
        super.onSaveInstanceState(toSave);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // Only enter transitions that have an animation resource get the listener; exit and
        // no-animation cases use the default, and animInProgress stays false.
        if (enter && nextAnim != 0) {
            try {
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animInProgress = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animInProgress = false;
                        // ArticleTabsAnimationDoneEvent tells other subscribers that the enter
                        // animation has finished.
                        EventBus.getDefault().post(new ArticleTabsAnimationDoneEvent());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (Exception e) {
                // loadAnimation throws Resources.NotFoundException for an id that is not an
                // animation resource; the default animation is used instead.
                animation = super.onCreateAnimation(transit, enter, nextAnim);
            }
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    /**
     * These setters take effect only if called before onViewCreated, because initPager reads the
     * fields once.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setStartTabId(String startTabId) {
        this.startTabId = startTabId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setForceGallery(boolean forceGallery) {
        this.forceGallery = forceGallery;
    }

    public void setOnlyText(boolean onlyText) {
        this.onlyText = onlyText;
    }
}
