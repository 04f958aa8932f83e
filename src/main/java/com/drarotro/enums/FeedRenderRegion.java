package com.drarotro.enums;

/**
 * The screen region a feed item is rendered in; its name is part of ArticleTabsItem ids.
 */
public enum FeedRenderRegion {
    /**
     * Renaming this constant changes the ids of every ArticleTabsItem.
     */
    MAIN_SCROLL
}
