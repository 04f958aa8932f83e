package com.drarotro.events;

/**
 * Moves the feed tabs to a feed and optionally opens one of its articles.
 */
public class GoToFeedEvent {
    private String feedId;
    /**
     * Null moves to the feed without opening any article.
     */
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
