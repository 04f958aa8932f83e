/*
 * Shows the images of one article in a swipeable pager whose page 0 is a back page, and pops
 * itself off the back stack once the user reaches that page. The feed, article and start image ids
 * must be set through the setters before the view is created, because initPager builds the
 * ImageViewPagerAdapter from them. They are also saved and restored across recreation. The
 * entering animation sets animInProgress, and the page listener reads it to delay the PopBackState
 * event until the animation is over. A SlideTabBackEvent carrying this fragment's hash scrolls to
 * page 0 and ends in the same pop.
 */
package com.drarotro.views.fragments.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drarotro.R;
import com.drarotro.common.ArticleIdProvider;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.events.NeedLateImageViewerRendererEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.SlideTabBackEvent;
import com.drarotro.views.blocks.MyActionBar;
import com.drarotro.views.customs.MyFragment;
import com.drarotro.views.customs.MyViewPager;

import de.greenrobot.event.EventBus;

public class ImageTabs extends MyFragment implements ArticleIdProvider, FeedIdProvider {
    public static String TAG = "ImageTabs";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String FEED_KEY = "feedId";
    private static final String CUR_ARTICLE_KEY = "curArticleId";
    private static final String IMAGE_ID = "curImageId";
    MyViewPager pager;
    ImageViewPagerAdapter pagerAdapter;
    private String feedId;

    private String curArticleId;
    private String curImageId;
    /**
     * Sets the page-to-list offset in getCurImageId: true subtracts one for the back page, false
     * uses the page number directly.
     */
    private boolean overArticle = true; // we are over article or still under
    MyActionBar myActionBar;

    /**
     * One-based position of curImageId among the article's images, computed in initPager and
     * otherwise only read or written through its getter and setter.
     */
    private int position;
    /**
     * True from the start to the end of the enter animation built in onCreateAnimation; the scroll
     * listener reads it to decide between an immediate and a delayed pop.
     */
    private boolean animInProgress;
    /**
     * Set when page 0 is selected and not cleared anywhere here; once set, the next idle scroll
     * state posts the pop.
     */
    boolean needPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on recreation do the saved ids overwrite the fields; on first creation they keep
        // whatever the setters put there before the fragment was added.
        if (savedInstanceState != null) {
            Logger.log("naofpq saved != null");

            feedId = savedInstanceState.getString(FEED_KEY);
            curImageId = savedInstanceState.getString(IMAGE_ID);
            curArticleId = savedInstanceState.getString(CUR_ARTICLE_KEY);

            Logger.log("naofpq feedId = " + feedId);
            Logger.log("naofpq curImageId = " + curImageId);
            Logger.log("naofpq curArticleId = " + curArticleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("naofpq");
        View view = inflater.inflate(R.layout.image_tabs, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.log("naofpq");
        // Registered with the view and unregistered in onDestroyView, so a recreated view
        // registers again.
        EventBus.getDefault().register(this);

        pager = (MyViewPager) view.findViewById(R.id.pagerImages);
        initPager();
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Needs curArticleId to resolve: the adapter reads the article's image list in its
     * constructor, and the getArticle calls below dereference their result.
     */
    private void initPager() {
        Logger.log("naofpq");
        pager.setCurrentItem(1);

        // The child fragment manager makes the image pages belong to this fragment, so they live
        // and die with it rather than with the activity.
        pagerAdapter = new ImageViewPagerAdapter(getChildFragmentManager(), feedId, curImageId, curArticleId, pager);
        GA.getInstance().sendView("Article one image loaded");
        // The analytics event carries the feed name only when feedId resolves to a feed model;
        // otherwise only the view hit goes out.
        if (feedId!=null && FeedComposer.getInstance().getFeedModelById(feedId) != null)
            GA.getInstance().sendEvent(GA.UI_ACTIONS,
                    "Article one image loaded", FeedComposer.getInstance()
                            .getFeedModelById(feedId).getName(), 0L);
        // If no image id was given, position keeps its old value (0 on first creation); otherwise
        // it is the composer's index plus one, e.g. index 2 gives position 3, matching the pager
        // where page 0 is the back page.
        Logger.log("naofpq + curImageId=" + curImageId);

        // calculating image position in article for image
        if (curImageId != null)
            position = ImagesComposer.getInstance().getImagePositionForArticle(
                    curArticleId, curImageId) + 1;

        Logger.log("naofpq + position=" + position);

        pager.setAdapter(pagerAdapter);
        // Page 1 is the first image page, and the adapter's list starts at curImageId, so this
        // opens on the requested image.
        pager.setCurrentItem(1);


        ArticlesComposer.getInstance().getArticle(curArticleId, "lala")
                .getTitle();
        ArticlesComposer.getInstance().getArticle(curArticleId, "lala")
                .get_description();
        setPagerLabel();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

                // once the back page was reached and scrolling has settled, pop this fragment
                if (needPop && arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    // The pop goes out at once only when no enter animation runs; needSlideLeft is
                    // false on both paths.
                    if (!animInProgress) {
                        PopBackState popBackState = new PopBackState();
                        popBackState.setNeedSlideLeft(false);
                        EventBus.getDefault().post(popBackState);
                    } else {

                        // wait for the running enter animation before popping
                        Handler handler = new Handler();
                        // The delayed pop is timed by a fixed 550 ms, not by the animation's end
                        // callback, and the Handler is bound to the thread running the listener,
                        // the main thread.
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        PopBackState popBackState = new PopBackState();
                                        popBackState.setNeedSlideLeft(false);
                                        EventBus.getDefault().post(popBackState);
                                    }
                                },
                                550);

                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Every selection, page 0 included, sends the same analytics view and event as the
                // first load.
                GA.getInstance().sendView("Article one image loaded");
                if (feedId != null && FeedComposer.getInstance().getFeedModelById(feedId) != null)
                    GA.getInstance().sendEvent(GA.UI_ACTIONS,
                            "Article one image loaded", FeedComposer.getInstance()
                                    .getFeedModelById(feedId).getName(), 0L);

                setPagerLabel();
                // Reaching the back page arms the pop and disables swiping, so the user cannot
                // swipe back into the images while the pop waits for the scroll to settle.
                if (arg0 == 0) {
                    needPop = true;
                    pager.setSwipable(false);
                }
            }
        });
    }

    private void setPagerLabel() {
    }

    public void onEvent(SlideTabBackEvent e) {
        // Only a request addressed to this screen (by hash, as SlideTabs checks) scrolls to the
        // back page, which then triggers the same pop path as a manual swipe.
        if (("" + hashCode()).equals(e.getWhosHash()))
            pager.setCurrentItem(0, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.log("dgdg");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger.log("dgdg");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.log("dgdg");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.log("dgdg");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.log("dgdg");
        super.onStop();
    }


    /**
     * Only the three ids are saved; position and overArticle are not, and curImageId holds the
     * last value set or computed by getCurImageId.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.log("dgdg");

        outState.putString(FEED_KEY, feedId);
        outState.putString(CUR_ARTICLE_KEY, curArticleId);
        outState.putString(IMAGE_ID, curImageId);
        super.onSaveInstanceState(outState);
    }


    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }


    public String getCurArticleId() {
        return curArticleId;
    }

    public void setCurArticleId(String curArticleId) {
        this.curArticleId = curArticleId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Recomputes and stores curImageId from the current page against the article's full image
     * list. With overArticle true, page p maps to index p-1 (page 1 gives the first image);
     * otherwise to index p. It reads the pager, so it only works once onViewCreated has run.
     */
    public String getCurImageId() {
      int pos = pager.getCurrentItem() ;

        if (overArticle)
            curImageId = ImagesComposer.getInstance()
                    .getImagesByArticleId(curArticleId,
                            "ImageTabs getCurImageId").get(pos-1);
        else
            curImageId = ImagesComposer.getInstance()
                    .getImagesByArticleId(curArticleId,
                            "ImageTabs getCurImageId").get(pos);

        return curImageId;
    }

    public void setCurImageId(String curImageId) {
        this.curImageId = curImageId;
    }


    public boolean isOverArticle() {
        return overArticle;
    }

    public void setOverArticle(boolean overArticle) {
        this.overArticle = overArticle;
    }


    @Override
    public String getCurrentArticleId() {
        return null;
    }

    @Override
    public String getCurrentFeedId() {
        return feedId;
    }


    /**
     * Only an entering transition with a nonzero animation resource gets the tracking listener;
     * exits and transitions without a resource use the superclass result.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Logger.log("naofpq enter=" + enter + " nextAnim=" + nextAnim);

        Animation animation = null;
        if (enter && (nextAnim != 0)) {
            try {
                animation = AnimationUtils.loadAnimation(getActivity(),
                        nextAnim);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(
                            Animation animation) {
                        // From here until onAnimationEnd, a pop requested by the page listener is
                        // delayed instead of posted at once.
                        animInProgress = true;
                        Logger.log("naofpq ");

                    }

                    public void onAnimationRepeat(
                            Animation animation) {
                        Logger.log("mmmn7 ");
                    }

                    public void onAnimationEnd(Animation animation) {

                        Logger.log("naofpq ");
                        // Clears the flag, then announces on the EventBus that the enter
                        // transition has finished.
                        animInProgress = false;

                        EventBus.getDefault().post(new NeedLateImageViewerRendererEvent());
                    }

                });
            } catch (Exception e) {
                // Any exception while loading or wiring the animation falls back to the superclass
                // result, so a failed load never blocks the transition.
                animation = super.onCreateAnimation(transit, enter, nextAnim);

            }
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }
}
