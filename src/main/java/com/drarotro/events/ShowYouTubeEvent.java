/*
 * Carries the video id to play along with the article and feed it came from; all three are plain
 * strings, null until set, and nothing here checks them.
 */
package com.drarotro.events;

/**
 * Opens the YouTube player for a video of an article.
 */
public class ShowYouTubeEvent {
    private String youtubeVideoId;
    private String articleId;
    private String feedId;

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtubeVideoId = youtubeVideoId;
    }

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
