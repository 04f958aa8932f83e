/*
 * Carries two independent string ids, an article id and a feed id, set by the sender and read by
 * the handler of the dialog request.
 */
package com.drarotro.events;

/**
 * Opens the send-push dialog for an article.
 */
public class DisplayPushDialogEvent {
    private String articleId;
    private String feedId;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
