/*
 * Describes one tab item: the article, feed, image or YouTube video it points to, the image
 * position and count, its render region and its type. combineId builds the id by concatenating
 * those fields and stores it in id, while combineIdGuest builds a shorter key from the article,
 * image and feed ids alone. Apart from those two methods the class is plain getters and setters.
 */
package com.drarotro.models;

import com.drarotro.enums.FeedRenderRegion;

public class ArticleTabsItem {

    public enum Type {
        ARTICLE,
        IMAGE,
        VIDEO_YOUTUBE,
        GIF
    }


    private String id;
    private String articleId;
    private String feedId;
    private String imageId;
    private String youtubeId;
    private int imagePos;
    private int totalImages;
    private ArticleTabsItem.Type type;
    private FeedRenderRegion feedRenderRegion;

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FeedRenderRegion getFeedRenderRegion() {
        return feedRenderRegion;
    }

    public void setFeedRenderRegion(FeedRenderRegion feedRenderRegion) {
        this.feedRenderRegion=feedRenderRegion;
    }


    public String combineId()
    {
        // Plain concatenation with no separators, so a null id becomes the text "null" and
        // imagePos is appended in decimal: article "a1", feed "f2", imagePos 3, type IMAGE and no
        // image or YouTube id give "a1nullnullf23" followed by the region name and "IMAGE".
        // feedRenderRegion and type must be set first, or name() throws a NullPointerException;
        // totalImages is not part of the id.
        this.id=articleId+imageId+youtubeId+feedId+imagePos+feedRenderRegion.name()+type.name();
        return id;
    }

    public static String combineIdGuest(String articleId, String imageId, String feedId)
    {
        // Same separator-free concatenation as combineId, with nulls becoming "null"; nothing is
        // stored on an instance.
        return  articleId+imageId+feedId;
    }


    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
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

    public int getImagePos() {
        return imagePos;
    }

    public void setImagePos(int imagePos) {
        this.imagePos = imagePos;
    }

    public int getTotalImages() {
        return totalImages;
    }

    public void setTotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

}
