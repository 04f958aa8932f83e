package com.drarotro.events;

import com.drarotro.models.ArticleTabsItem;

/**
 * Posted when a page of the article tabs becomes the selected one.
 */
public class ArticlesTabItemSelectedEvent {
    /**
     * Null until set; subscribers get the item exactly as the poster stored it.
     */
    private ArticleTabsItem articleTabsItem;

    public ArticleTabsItem getArticleTabsItem() {
        return articleTabsItem;
    }

    public void setArticleTabsItem(ArticleTabsItem articleTabsItem) {
        this.articleTabsItem = articleTabsItem;
    }
}
