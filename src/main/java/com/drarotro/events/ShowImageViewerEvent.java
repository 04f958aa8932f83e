/*
 * Names the image to view by article id and image id, along with the feed the article belongs to;
 * all ids are strings that start out null.
 */
package com.drarotro.events;

/**
 * Opens the image viewer on an image of an article.
 */
public class ShowImageViewerEvent {
    private String articleId;
    private String imageId;
    private String feedId;
    /**
     * Starts false, so a viewer opened without calling setOverArticle gets false.
     */
    private boolean overArticle;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public boolean isOverArticle() {
        return overArticle;
    }

    public void setOverArticle(boolean overArticle) {
        this.overArticle = overArticle;
    }
}
