package com.drarotro.views.fragments.feed;

import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;

import java.util.LinkedList;

/**
 * Implemented by views that take an article model together with its tab ids, display mode and types.
 */
public interface HaveArticleModel {
    public void updadeArticleModel(ArticleModel articleModel, LinkedList<String> tabIds, boolean extended,
            TypeFeed typeFeed, TypeArticle typeArticle, int position);

    public ArticleModel getArticleModel();
}
