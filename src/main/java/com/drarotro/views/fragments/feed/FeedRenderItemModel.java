/*
 * Holds the data for one feed row before it is rendered. That data is a list of article models, a
 * list of tab-ID lists, the row's title model, the feed and article types, an extended flag and an
 * optional native promo ad. The two lists are created empty and are final. Their getters return
 * the same list objects, so callers fill them in place rather than through setters.
 */
package com.drarotro.views.fragments.feed;

import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;

import java.util.LinkedList;
import java.util.List;

import ru.pelraro.android.mytarget.nativeads.NativePromoAd;

/**
 * Model of feed render item
 */
public class FeedRenderItemModel {
    private final List<ArticleModel> articleModels;   
    private FeedRenderItemTitleModel feedRenderItemTitleModel;
    /**
     * Starts false; the other non-list fields stay null until their setters run.
     */
    private boolean extended = false;
    private TypeFeed typeFeed;
    private TypeArticle typeArticle;
    /**
     * Holds one inner list per entry; nothing here checks that its size matches articleModels.
     */
    private final LinkedList<LinkedList<String>> articleTabsIds;
    private NativePromoAd nativePromoAd;
    
    public FeedRenderItemModel() {
        articleModels = new LinkedList<ArticleModel>();
        articleTabsIds = new LinkedList<LinkedList<String>>();
    }
    
    public List<ArticleModel> getArticleModels() {
        return articleModels;
    }

    public FeedRenderItemTitleModel getFeedRenderItemTitleModel() {
        return feedRenderItemTitleModel;
    }

    public void setFeedRenderItemTitleModel(FeedRenderItemTitleModel feedRenderItemTitleModel) {
        this.feedRenderItemTitleModel = feedRenderItemTitleModel;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public TypeFeed getTypeFeed() {
        return typeFeed;
    }

    public void setTypeFeed(TypeFeed typeFeed) {
        this.typeFeed = typeFeed;
    }

    public TypeArticle getTypeArticle() {
        return typeArticle;
    }

    public void setTypeArticle(TypeArticle typeArticle) {
        this.typeArticle = typeArticle;
    }

    public LinkedList<LinkedList<String>> getArticleTabsIds() {
        return articleTabsIds;
    }

    public NativePromoAd getNativePromoAd() {
        return nativePromoAd;
    }

    public void setNativePromoAd(NativePromoAd nativePromoAd) {
        this.nativePromoAd = nativePromoAd;
    }
}
