package com.drarotro.views.fragments.feed;

import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;

import java.util.LinkedList;
import java.util.List;

/**
 * Implemented by rows that show several articles at once; a recycled row is rebound through
 * updadeModels, as HaveArticleModel does for single-article rows.
 */
public interface HaveFeedRenderItemModels {
    /**
     * Called on every rebind of a recycled row, so nothing from the row's previous position may
     * stay shown.
     */
    public void updadeModels(List<ArticleModel> articleModels, LinkedList<LinkedList<String>> articlesTabsIds, int position);

    public TypeFeed getTypeFeed();
}
