package com.drarotro.common;

/**
 * Gives the id of the article the implementing screen shows.
 */
public interface ArticleIdProvider {
    String getCurrentArticleId();
}
