/*
 * Supplies the pages for the image pager: page 0 is a BackFragment and each later page is an
 * ImageViewerArticle for one image. The image ids, from the start image to the end of the article,
 * are fetched once in the constructor, so the page count is fixed at that list's size plus one.
 * Each image page is told its image, article and feed, the article's total image count, and its
 * zero-based index within the whole article.
 */
package com.drarotro.views.fragments.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.drarotro.common.Logger;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.views.customs.MyViewPager;
import com.drarotro.views.fragments.BackFragment;

import java.util.List;

public class ImageViewPagerAdapter extends FragmentPagerAdapter {
    static final int PAGE_COUNT = 10;

    FragmentManager fm;
    String feedId;
    String curArticleId;
    MyViewPager pager;
    String startImageId;
    /**
     * Image ids from startImageId onward, fixed at construction; entry i is shown on page i+1.
     */
    List<String> composedImageIds;


    /**
     * Size of the article's full image list, used to turn page numbers back into whole-article
     * indexes.
     */
    int totalImages;

    /**
     * Constructor of the class
     */
    public ImageViewPagerAdapter(FragmentManager fm, final String feedId, final String startImageId, final String curArticleId, MyViewPager pager) {
        super(fm);
        this.fm = fm;

        this.feedId = feedId;
        this.curArticleId = curArticleId;
        this.pager = pager;

        this.startImageId = startImageId;

        Logger.log("dgdg + curArticleId=" + curArticleId);

        composedImageIds = ImagesComposer.getInstance().getImagesByArticleIdFromStartImageId(curArticleId, startImageId);
        totalImages = ImagesComposer.getInstance().getImagesByArticleId(curArticleId,"").size();


        Logger.log("dgdg + composedImageIds=" + TextUtils.join(",", composedImageIds));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page instead of keeping
        // existing ones.
        return POSITION_NONE;
    }

    /**
     * This method will be invoked when a page is requested to create
     */
    @Override
    public Fragment getItem(int position) {

        Logger.log("naofpq position=" + position);
        Logger.log("naofpq pager.getCurrentItem()=" + pager.getCurrentItem());

        if (position == 0) {

            BackFragment backFragment = new BackFragment();

            return backFragment;

        } else {

            boolean needLateJsonRenderer = false;

            // The flag depends on the pager's page at creation time, not on the page being built:
            // while on page 2 the newly needed page 3 is flagged, while on page 3 page 4 is not.
            if (pager.getCurrentItem() == 1 || pager.getCurrentItem() == 2)
                needLateJsonRenderer = true;

            Logger.log("naofpq needLateJsonRenderer=" + needLateJsonRenderer);

            // page 0 is the back page, so image pages are shifted by one
            String imageIdNow = composedImageIds.get(position - 1);
            ImageViewerArticle imageViewerArticle = new ImageViewerArticle();

            imageViewerArticle.setImageId(imageIdNow);
            imageViewerArticle.setArticleId(curArticleId);
            imageViewerArticle.setFeedId(feedId);
            // For example, 8 images with the list starting at the sixth (3 entries) gives page 1
            // index 5 and page 3 index 7.
            imageViewerArticle.setTotalImages(totalImages);
            // Zero-based index in the whole article: the list starts at startImageId, which is
            // (totalImages - composedImageIds.size()) images into the article.
            imageViewerArticle.setCurImagePos(totalImages - composedImageIds.size() + position - 1);
            imageViewerArticle.setNeedLateJsonRender(needLateJsonRenderer);

            return imageViewerArticle;
        }
    }

    @Override
    public int getCount() {
        Logger.log("dgdg + composedImageIds.size()=" + composedImageIds.size());
        // One extra page for the back page, so an empty list still yields a single page.
        return composedImageIds.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "My title " + position;
    }

}
