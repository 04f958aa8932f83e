/*
 * A plain holder the sender fills before posting: ids of the feed, the article and an optional
 * image, a list of tab ids, and two booleans.
 */
package com.drarotro.events;

import java.util.LinkedList;

/**
 * Opens the article tabs on an article, optionally on one of its images.
 */
public class ShowArticleEvent {
    private String feedId;
    private String articleId;
    private String imageId;
    /**
     * The getter returns this same LinkedList, so changes a receiver makes are seen by anyone else
     * holding the event.
     */
    private LinkedList<String> tabIds;
    /**
     * Defaults to false and becomes true only after setForceGallery(true).
     */
    private boolean forceGallery;
    private boolean onlyText;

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

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public LinkedList<String> getTabIds() {
        return tabIds;
    }

    public void setTabIds(LinkedList<String> tabIds) {
        this.tabIds = tabIds;
    }

    public boolean isForceGallery() {
        return forceGallery;
    }

    public void setForceGallery(boolean forceGallery) {
        this.forceGallery = forceGallery;
    }

    public boolean isOnlyText() {
        return onlyText;
    }
}
