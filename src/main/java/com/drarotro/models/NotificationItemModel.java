/*
 * Gathers what one article notification shows: article and feed ids, the feed name, two titles, a
 * description, a date already formatted as text, an image URL and a Bitmap. Every field is null
 * until set, and no date or image work happens here.
 */
package com.drarotro.models;

import android.graphics.Bitmap;

/**
 * The content of one article notification.
 */
public class NotificationItemModel {

    private String articleId;
    private String feedId;
    private String feedName;
    private String indxTitle;
    private String title;
    private String description;
    private String dateFormatted;
    /**
     * Setting the URL does not load a bitmap; imageUrl and bitmap are independent, so bitmap can
     * be null while a URL is present.
     */
    private String imageUrl;
    /**
     * Held by reference, so the caller must not recycle the Bitmap while this item is still in
     * use.
     */
    private Bitmap bitmap;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedName() {
        return feedName;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
    }

    public String getIndxTitle() {
        return indxTitle;
    }

    public void setIndxTitle(String indxTitle) {
        this.indxTitle = indxTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDateFormatted() {
        return dateFormatted;
    }

    public void setDateFormatted(String dateFormatted) {
        this.dateFormatted = dateFormatted;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
