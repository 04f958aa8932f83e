/*
 * Feeds a view pager whose page 0 is always a back page, followed by one page per composed feed
 * tab item from a start index onward. getItem maps each pager page to a composer index and builds
 * an article, image or YouTube fragment for it. getCount uses the cached startPos, which is set in
 * the constructor and refreshed only by updateStartPosition. getItem and getRealTabPosition
 * instead read a fresh start index from the composer on each call. Because getItemPosition returns
 * POSITION_NONE, every page is rebuilt through getItem after a data-set change.
 */
package com.drarotro.views.fragments.article;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.drarotro.common.Logger;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ArticleTabsItem;
import com.drarotro.views.customs.MyViewPager;
import com.drarotro.views.fragments.BackFragment;
import com.drarotro.views.fragments.YouTubeHolderFragment;
import com.drarotro.views.fragments.gallery.ImageViewerArticle;

import java.util.LinkedList;

public class ArticleViewPagerAdapter extends FragmentStatePagerAdapter {

    FragmentManager fm;
    String feedId;
    String startArticleId;
    String startTabId;
    String imageId;
    static final int PAGE_COUNT = 10;
    MyViewPager pager;
    /**
     * Passed to every ArticleView built here.
     */
    boolean onlyText = false;
    /**
     * Starts false and becomes true once, the first time page 2 gets a delayed render; it never
     * resets afterwards.
     */
    boolean wasDelayed = false;
    /**
     * Cached start index in the composer list; it governs only the page count.
     */
    private int startPos;

    public ArticleViewPagerAdapter(FragmentManager fm, String feedId, String startTabId, String imageId, boolean onlyText, MyViewPager pager) {
        super(fm);
        this.fm = fm;
        this.startTabId = startTabId;
        this.feedId = feedId;
        this.pager = pager;
        this.onlyText = onlyText;
        this.imageId = imageId;
        startPos = FeedComposer.getInstance().getArticleTabsStartPos(startTabId, feedId, imageId);
        Logger.log("gcmak fr feedId=" + feedId);
        Logger.log("gcmak fr startTabId=" + startTabId);
        Logger.log("gcmak fr startPos=" + startPos);
    }

    // Page 0 is the back page, so page N maps to composer item startPos + N - 1
    public int getItemPositionInComposer(int startPos, int position) {
        int realPosition = startPos + position - 1;
        return realPosition;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the state adapter drop and recreate every page on
        // notifyDataSetChanged, so pages follow a moved start index.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Logger.log("gcmak position=" + position);
        Fragment fragment = null;
        try {
            // Recomputed per page because the composer's start position may move after
            // construction; kept local, so getCount changes only through updateStartPosition.
            int startPos = FeedComposer.getInstance().getArticleTabsStartPos(startTabId, feedId, imageId);
            Logger.log("gcmak fr item startPos=" + startPos);
            Logger.log("gcmak fr item feedId=" + feedId);
            Logger.log("gcmak fr item imageId=" + imageId);
            Logger.log("gcmak fr item startTabId=" + startTabId);
            int realPosition = getItemPositionInComposer(startPos, position);
            Logger.log("gcmak fr item realPosition=" + realPosition);
            // realPosition equals startPos only when position is 1, so only the first content page
            // asks a YouTube holder to force-start.
            boolean forceStart = false;
            if (realPosition == startPos) {
                forceStart = true;
            }
            // Page 0 is the back page whatever the composer holds; the realPosition computed above
            // goes unused for it.
            if (position == 0) {
                Logger.log("nmoal BackFragment");
                fragment = new BackFragment();
            } else {
                Logger.log("gcmak Article");
                Logger.log("gcmak pager="+pager.getCurrentItem()+" pos="+position);
                boolean needLateJsonRender = false;
                boolean delayRender = false;
                // Page 1 asks for a late JSON render until wasDelayed has been set.
                if (position == 1 && !wasDelayed) {
                    needLateJsonRender = true;
                }
                // Set at most once: the first time page 2 is built while the pager shows page 1.
                // Setting wasDelayed here also ends late JSON rendering for page 1 from then on.
                if (position == 2 && pager.getCurrentItem() == 1 && !wasDelayed) {
                    delayRender = true;
                    wasDelayed = true;
                }
                Logger.log("lifecycle delayRender="+delayRender+" wasDelayed="+wasDelayed);
                // A missing feed entry or an out-of-range index throws here and lands in the
                // catch, which yields a back page. Example: startPos 3 and position 4 read
                // composer item 6.
                ArticleTabsItem articleTabsItem = FeedComposer.getInstance().getComposedFeedTabsItems().get(feedId).get(realPosition);
                // If the article is missing, get_id below throws and lands in the same catch.
                ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleTabsItem.getArticleId(), "");
                Logger.log("gcmak articleModel.get_id()=" + articleModel.get_id());
                // An item of any type other than these three leaves fragment null.
                if (articleTabsItem.getType() == ArticleTabsItem.Type.ARTICLE) {
                    ArticleView articleView = new ArticleView();
                    Logger.log("gcmak articleView");
                    articleView.setFeedId(feedId);
                    articleView.setOnlyText(onlyText);
                    articleView.setArticleId(articleModel.get_id());
                    articleView.setDelayRender(delayRender);
                    articleView.setNeedLateJsonRender(needLateJsonRender);
                    fragment = articleView;
                } else if (articleTabsItem.getType() == ArticleTabsItem.Type.IMAGE) {
                    ImageViewerArticle imageViewerArticle = new ImageViewerArticle();
                    Logger.log("gcmak ImageViewerArticle");
                    imageViewerArticle.setImageId(articleTabsItem.getImageId());
                    imageViewerArticle.setArticleId(articleModel.get_id());
                    imageViewerArticle.setFeedId(feedId);
                    imageViewerArticle.setNeedLateJsonRender(needLateJsonRender);
                    imageViewerArticle.setTotalImages(articleTabsItem.getTotalImages());
                    imageViewerArticle.setCurImagePos(articleTabsItem.getImagePos());
                    fragment = imageViewerArticle;
                } else if (articleTabsItem.getType() == ArticleTabsItem.Type.VIDEO_YOUTUBE) {
                    Logger.log("gcmak YouTubeHolderFragment");
                    YouTubeHolderFragment youTubeHolderFragment = new YouTubeHolderFragment();
                    // Unlike the other branches, the YouTube page takes its article and feed ids
                    // from the tab item, not from the adapter.
                    youTubeHolderFragment.setArticleId(articleTabsItem.getArticleId());
                    youTubeHolderFragment.setYoutubeId(articleTabsItem.getYoutubeId());
                    youTubeHolderFragment.setFeedId(articleTabsItem.getFeedId());
                    youTubeHolderFragment.setForceStart(forceStart);
                    fragment = youTubeHolderFragment;
                }
            }
        } catch (Exception e) {
            Logger.log("nava9 Error");
            // Any failure while building a page still gives the pager a fragment, namely a back
            // page.
            fragment = new BackFragment();
        }
        return fragment;
    }

    /**
     * Uses the same mapping as getItem, but if the composer throws, startPos stays 0. Example:
     * with startPos 0, position 1 maps to 0.
     */
    public int getRealTabPosition(int position) {
        int startPos = 0;
        try {
            startPos = FeedComposer.getInstance().getArticleTabsStartPos(startTabId, feedId, imageId);
        } catch (Exception e) {

        }

        int realPosition = startPos + position - 1;
        Logger.log("nava9 realPosition=" + realPosition + "  startPos=" + startPos + "  position=" + position);
        return realPosition;

    }

    @Override
    public int getCount() {
        // One page per item from startPos on, plus the back page. Example: 12 items and startPos 4
        // give 12 - 4 + 1 = 9 pages, the back page and items 4 to 11.
        int count = FeedComposer.getInstance().getComposedFeedTabsItems().get(feedId).size() - startPos + 1;
        Logger.log("gorad count=" + count);
        return count;
    }

    public void updateStartPosition() {
        // Call this before a data-set change; otherwise the count keeps the old start.
        startPos = FeedComposer.getInstance().getArticleTabsStartPos(startTabId, feedId, imageId);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Exceptions during page teardown are logged and dropped, so removing a page never
            // propagates an error.
            super.destroyItem(container, position, object);
        } catch (Exception e) {
            Logger.log("Error e=" + e.getMessage());
        }
    }

}
