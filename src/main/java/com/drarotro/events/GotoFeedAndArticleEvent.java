package com.drarotro.events;

/**
 * Opens an article of a feed, as a notification does.
 */
public class GotoFeedAndArticleEvent {
    /**
     * Unlike GoToFeedEvent, the article here is always meant to be opened.
     */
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
