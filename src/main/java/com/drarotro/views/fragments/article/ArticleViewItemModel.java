/*
 * A plain mutable bean describing one item of an article view, with getters and setters and no
 * logic. The Type enum tags what kind of item it is. The other fields carry the item's data: text,
 * title, image, gallery, GIF and YouTube ids, heights, skip counts, flags and a native ad object.
 * Any field never set keeps its Java default of null, 0 or false.
 */
package com.drarotro.views.fragments.article;

import ru.pelraro.android.mytarget.nativeads.NativePromoAd;

public class ArticleViewItemModel {

    private String text;
    private String imageId;
    private String articleId;
    private String feedId;
    /**
     * Heights are plain ints with no unit or range check; an unset height reads as 0.
     */
    private int gapHeight;
    private int resporkaHeight;
    /**
     * Held by reference only; this class never inspects the ad object.
     */
    private NativePromoAd nativePromoAd;
    private Type type;
    /**
     * Stored as an opaque string; nothing here parses it.
     */
    private String jsonModel;
    private String title;
    private String youTubeVideo;
    private boolean onlyYoutube;
    private String galleryImageId;
    /**
     * Both skip counts default to 0, and the setters accept any int, negatives included.
     */
    private int numOfSkippedImages;
    private int numOfSkippedParagraphs;
    private boolean showFade;
    private boolean cutted;

    public String getGifId() {
        return gifId;
    }

    public void setGifId(String gifId) {
        this.gifId = gifId;
    }

    /**
     * Declared after its accessors, which Java allows; like the other strings it starts as null.
     */
    private String gifId;

    public boolean isShowFade() {
        return showFade;
    }

    public void setShowFade(boolean showFade) {
        this.showFade = showFade;
    }

    public NativePromoAd getNativePromoAd() {
        return nativePromoAd;
    }

    public void setNativePromoAd(NativePromoAd nativePromoAd) {
        this.nativePromoAd = nativePromoAd;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getJsonModel() {
        return jsonModel;
    }

    public void setJsonModel(String jsonModel) {
        this.jsonModel = jsonModel;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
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

    public int getGapHeight() {
        return gapHeight;
    }

    public void setGapHeight(int gapHeight) {
        this.gapHeight = gapHeight;
    }

    public int getResporkaHeight() {
        return resporkaHeight;
    }

    public void setResporkaHeight(int resporkaHeight) {
        this.resporkaHeight = resporkaHeight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYouTubeVideo() {
        return youTubeVideo;
    }

    public void setYouTubeVideo(String youTubeVideo) {
        this.youTubeVideo = youTubeVideo;
    }

    public boolean isOnlyYoutube() {
        return onlyYoutube;
    }

    public void setOnlyYoutube(boolean onlyYoutube) {
        this.onlyYoutube = onlyYoutube;
    }

    public String getGalleryImageId() {
        return galleryImageId;
    }

    public void setGalleryImageId(String galleryImageId) {
        this.galleryImageId = galleryImageId;
    }

    public int getNumOfSkippedImages() {
        return numOfSkippedImages;
    }

    public void setNumOfSkippedImages(int numOfSkippedImages) {
        this.numOfSkippedImages = numOfSkippedImages;
    }

    public int getNumOfSkippedParagraphs() {
        return numOfSkippedParagraphs;
    }

    public void setNumOfSkippedParagraphs(int numOfSkippedParagraphs) {
        this.numOfSkippedParagraphs = numOfSkippedParagraphs;
    }

    public boolean isCutted() {
        return cutted;
    }

    public void setCutted(boolean cutted) {
        this.cutted = cutted;
    }

    /**
     * Tags the item kind; nothing in this class ties a Type value to which fields must be filled.
     */
    public enum Type {
        BANNER_NATIVE, ARTICLE_CUT, GALLERY, VIDEO_YOUTUBE, TITLE, TEXT, H1_TEXT, IMG, GIF, BROWSER_GAP, WEBANIMATOR, RASPORKA
    }
}
