package com.drarotro.views.fragments.feed;

import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;

import java.util.LinkedList;

/**
 * Implemented by views that take an article model together with the feed order and type around it.
 */
public interface HaveArticleModel {
    public void updadeArticleModel(ArticleModel articleModel, LinkedList<String> articlesOrder, boolean articlesChanged,
            TypeFeed typeFeed, TypeArticle typeArticle, int position);

    public ArticleModel getArticleModel();
}
