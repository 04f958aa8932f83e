package com.drarotro.events;

import com.drarotro.models.ArticleTabsItem;

/**
 * Posted when a page of the article tabs stops being the selected one; carries the newly selected item.
 */
public class ArticlesTabItemUnSelectedEvent {
    /**
     * Holds the newly selected item, not the one that just lost selection.
     */
    private ArticleTabsItem articleTabsItem;

    public ArticleTabsItem getArticleTabsItem() {
        return articleTabsItem;
    }

    public void setArticleTabsItem(ArticleTabsItem articleTabsItem) {
        this.articleTabsItem = articleTabsItem;
    }
}
