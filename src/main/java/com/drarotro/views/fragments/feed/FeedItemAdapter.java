/*
 * Supplies the rows of a feed list from the items FeedComposer has composed for one feed id,
 * looking the list up again on every call so the adapter keeps no copy of it. Each item's TypeFeed
 * chooses both the view type (its ordinal) and which row view getView returns. A recycled view of
 * the matching class is updated with the item's data, while a missing view or one of another class
 * is replaced by a new one.
 */
package com.drarotro.views.fragments.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarotro.common.Logger;
import com.drarotro.composers.BannersComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;

import java.util.HashSet;
import java.util.Set;

public class FeedItemAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    String feedId;

    Set<Integer> alreadyAnimatedPositions = new HashSet<Integer>();


    /**
     * Resolves the layout inflater from the given context once; feedId selects which of the
     * composer's per-feed lists this adapter reads.
     */
    FeedItemAdapter(Context context, String feedId) {
        ctx = context;
        Logger.log("fopadq feedId=" + feedId);
        this.feedId = feedId;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Drops the context and inflater references; getView still passes ctx to any row view it
     * creates, so call this only once the adapter no longer serves the list.
     */
    public void clearAll() {
        ctx = null;
        lInflater = null;
    }


    @Override
    public int getCount() {
        // A feed id with no composed list yet counts as empty, so the list shows no rows instead
        // of failing.
        if (FeedComposer.getInstance().getComposedFeedItems().get(feedId) != null)
            return FeedComposer.getInstance().getComposedFeedItems().get(feedId).size();
        else
            return 0;
    }


    @Override
    public Object getItem(int position) {
        // Returns null when the feed has no list; otherwise position goes straight to the list, so
        // it must be below getCount.
        if (FeedComposer.getInstance().getComposedFeedItems().get(feedId) != null)
            return FeedComposer.getInstance().getComposedFeedItems().get(feedId).get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever it moves to another position in the
        // composed list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per TypeFeed constant, so every ordinal from getItemViewType (0 to the
        // constant count minus one) is in range; the list only hands back recycled views between
        // rows of the same type.
        return TypeFeed.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        FeedRenderItemModel p = (FeedRenderItemModel) getItem(position);
        return p.getTypeFeed().ordinal();
    }

    // пункт списка
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // используем созданные, но не используемые view
        View currView = view;
        // Every branch starts from the passed view: if it is null or of another row class, a new
        // view replaces it; otherwise the old one is updated in place and returned.
        FeedRenderItemModel p = (FeedRenderItemModel) getItem(position);

        if (p.getTypeFeed() == TypeFeed.TITLE) {
            if (view == null || !(view instanceof FeedRenderItemTitle)) {
                currView = new FeedRenderItemTitle(ctx, p.getFeedRenderItemTitleModel());
            } else {
                FeedRenderItemTitle tmpView = (FeedRenderItemTitle) view;
                tmpView.setModel(p.getFeedRenderItemTitleModel());
            }
        } else if (p.getTypeFeed() == TypeFeed.ROW_TWO) {
            if (view == null || !(view instanceof FeedRenderItemRowTwo)) {
                // Row-of-two items carry several articles; a reused view gets the whole article
                // list, its tab ids and the new position.
                currView = new FeedRenderItemRowTwo(ctx, p.getArticleModels(), p.getArticleTabsIds(), feedId, position);
            } else {
                HaveFeedRenderItemModels tmpView = (HaveFeedRenderItemModels) view;
                tmpView.updadeModels(p.getArticleModels(), p.getArticleTabsIds(), position);
            }
        } else if (p.getTypeFeed() == TypeFeed.SNIPPET) {
            if (view == null || !(view instanceof FeedRenderItemSnippet)) {
                // Snippet, big image, gallery and video rows follow one pattern: they show only
                // the item's first article and first tab id, and the article and feed types are
                // set again after construction.
                FeedRenderItemSnippet tmpView = new FeedRenderItemSnippet(ctx, p.getArticleModels().get(0), p.getArticleTabsIds().getFirst(), feedId, p.isExtended(), p.getTypeArticle(), p.getTypeFeed(), position);
                tmpView.setTypeArticle(p.getTypeArticle());
                tmpView.setTypeFeed(p.getTypeFeed());
                currView = tmpView;
            } else {
                // reused view is rebound only when it shows a different article
                HaveArticleModel tmpView = (HaveArticleModel) view;
                // Because only ids are compared, a recycled view that already holds the same
                // article keeps the extended flag, types and position it had; e.g. a view showing
                // article x, reused for another row that also shows x, is not updated at all.
                if (!tmpView.getArticleModel().get_id().equals(p.getArticleModels().get(0).get_id()))
                    tmpView.updadeArticleModel(p.getArticleModels().get(0), p.getArticleTabsIds().getFirst(), p.isExtended(), p.getTypeFeed(), p.getTypeArticle(), position);
            }

        } else if (p.getTypeFeed() == TypeFeed.FRIEND) {
            // Friends, load-more and switcher rows take no per-item data here, so a reused view of
            // the right class is returned untouched.
            if (view == null || !(view instanceof FeedRenderItemFriends)) {
                currView = new FeedRenderItemFriends(ctx);
            }
        } else if (p.getTypeFeed() == TypeFeed.BANNER_NATIVE) {
            Logger.log("bonnaer");
            // A banner item without an ad takes one from BannersComposer and stores it on the
            // model, so later redraws of this row reuse that ad instead of calling the composer
            // again.
            if (p.getNativePromoAd() == null) {
                Logger.log("bonnaer getNativePromoAd()==null, set from composer");
                p.setNativePromoAd(BannersComposer.getInstance().getBanner());
            }
            Logger.log("bonnaer feedRenderItemModel=" + p);
            if (view == null || !(view instanceof FeedRenderItemBannerPromoNative)) {
                // A null ad still gets a view; the banner view hides itself in that case.
                currView = new FeedRenderItemBannerPromoNative(ctx, p.getNativePromoAd());
            } else {
                FeedRenderItemBannerPromoNative tmpView = (FeedRenderItemBannerPromoNative) view;
                tmpView.setModel(p.getNativePromoAd());
            }
        }else if (p.getTypeFeed() == TypeFeed.BIGIMAGE) {
            if (view == null || !(view instanceof FeedRenderItemBigImage)) {
                FeedRenderItemBigImage tmpView = new FeedRenderItemBigImage(ctx, p.getArticleModels().get(0), p.getArticleTabsIds().getFirst(), feedId, p.isExtended(), p.getTypeArticle(), p.getTypeFeed(), position);
                tmpView.setTypeArticle(p.getTypeArticle());
                tmpView.setTypeFeed(p.getTypeFeed());
                currView = tmpView;
            } else {
                HaveArticleModel tmpView = (HaveArticleModel) view;
                if (!tmpView.getArticleModel().get_id().equals(p.getArticleModels().get(0).get_id()))
                    tmpView.updadeArticleModel(p.getArticleModels().get(0), p.getArticleTabsIds().getFirst(), p.isExtended(), p.getTypeFeed(), p.getTypeArticle(), position);
            }

        } else if (p.getTypeFeed() == TypeFeed.GALLERY) {
            if (view == null || !(view instanceof FeedRenderItemGallery)) {
                FeedRenderItemGallery tmpView = new FeedRenderItemGallery(ctx, p.getArticleModels().get(0), p.getArticleTabsIds().getFirst(), feedId, p.isExtended(), p.getTypeArticle(), p.getTypeFeed(), position);
                tmpView.setTypeArticle(p.getTypeArticle());
                tmpView.setTypeFeed(p.getTypeFeed());
                currView = tmpView;
            } else {
                HaveArticleModel tmpView = (HaveArticleModel) view;
                if (!tmpView.getArticleModel().get_id().equals(p.getArticleModels().get(0).get_id()))
                    tmpView.updadeArticleModel(p.getArticleModels().get(0), p.getArticleTabsIds().getFirst(), p.isExtended(), p.getTypeFeed(), p.getTypeArticle(), position);
            }

        } else if (p.getTypeFeed() == TypeFeed.VIDEO) {
            if (view == null || !(view instanceof FeedRenderItemVideo)) {
                FeedRenderItemVideo tmpView = new FeedRenderItemVideo(ctx, p.getArticleModels().get(0), p.getArticleTabsIds().getFirst(), feedId, p.isExtended(), p.getTypeArticle(), p.getTypeFeed(), position);
                tmpView.setTypeArticle(p.getTypeArticle());
                tmpView.setTypeFeed(p.getTypeFeed());
                currView = tmpView;
            } else {
                HaveArticleModel tmpView = (HaveArticleModel) view;
                if (!tmpView.getArticleModel().get_id().equals(p.getArticleModels().get(0).get_id()))
                    tmpView.updadeArticleModel(p.getArticleModels().get(0), p.getArticleTabsIds().getFirst(), p.isExtended(), p.getTypeFeed(), p.getTypeArticle(), position);
            }

        } else if (p.getTypeFeed() == TypeFeed.LOAD_MORE) {
            if (view == null || !(view instanceof FeedRenderItemLoadMore)) {
                currView = new FeedRenderItemLoadMore(ctx);
            }

        } else if (p.getTypeFeed() == TypeFeed.SWITCHER) {
            if (view == null || !(view instanceof FeedRenderItemSwitcher)) {
                // A reused switcher keeps the feed id it was built with, since nothing updates it.
                currView = new FeedRenderItemSwitcher(ctx, feedId);
            }
        }

        // An item whose type matches no branch returns the passed view unchanged, which may be
        // null.
        return currView;
    }

}
