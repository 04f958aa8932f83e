/*
 * Names the article to show as text and the feed it belongs to, both as string ids that start out
 * null.
 */
package com.drarotro.events;

/**
 * Opens the text-only view of an article.
 */
public class ShowTextArticleEvent {
    private String feedId;
    private String articleId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
}
