/*
 * Holds one article in three layers: values read from the server document, flags and ids set once
 * the article is processed for rendering, and the item lists and text built for the article view.
 * Every list starts empty, but the image and tag setters store whatever list they are given,
 * including null, which is why getImagesTotal checks each list. getImagesTotal is the only method
 * that computes anything; every other method stores or returns a field.
 */
package com.drarotro.models;

import com.drarotro.enums.ArticleRenderType;
import com.drarotro.enums.TypeArticle;
import com.drarotro.views.fragments.article.ArticleViewItemModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One article document. The core fields come from the server doc (articleJsonString keeps its raw
 * JSON); the render fields are filled by ArticlesComposer.articlePostProcessor and the item lists
 * by ArticleViewComposer.
 */
public class ArticleModel {

    private String _id;
    private String title;
    private String url;
    private String _description;
    /**
     * Because it is an int in seconds, convert with a long multiply such as timestamp * 1000L when
     * milliseconds are needed, or the product overflows.
     */
    private int timestamp; // seconds
    private String _dateParsed;
    private List<String> _tags = new ArrayList<>();
    private String mainImage;
    /**
     * Image ids besides the main one; getImagesTotal counts an id here only once even when it also
     * appears as mainImage.
     */
    private List<String> _images = new ArrayList<>();
    private String _imageGif;
    private List<String> _imagesGif = new ArrayList<>();
    private String _videoYoutube;
    private String articleJsonString;
    /**
     * The string and parsed forms of the presented body are set separately, so nothing in this
     * class keeps them in step.
     */
    private String presentedJsonString;
    private JSONObject presentedJsonObject;

    private TypeArticle typeArticle;
    private ArticleRenderType articleRenderType;
    private boolean imGif;
    private boolean imYoutube;
    private String processedImageId;
    private boolean processed;

    /**
     * Both item lists start empty and have no setter, so they are filled in place through their
     * getters, which return the live lists.
     */
    private List<ArticleViewItemModel> articleViewItemModels = new ArrayList<>();
    private List<ArticleViewItemModel> articleViewItemTextModels = new ArrayList<>();
    private String scrollText;
    private boolean articleCut;
    private boolean titlesRendered;
    private boolean presentedJsonRendered;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void set_dateParsed(String _dateParsed) {
        this._dateParsed = _dateParsed;
    }

    public List<String> get_tags() {
        return _tags;
    }

    public void set_tags(List<String> _tags) {
        this._tags = _tags;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public List<String> get_images() {
        return _images;
    }

    public void set_images(List<String> _images) {
        this._images = _images;
    }

    public String get_imageGif() {
        return _imageGif;
    }

    public void set_imageGif(String _imageGif) {
        this._imageGif = _imageGif;
    }

    public List<String> get_imagesGif() {
        return _imagesGif;
    }

    public void set_imagesGif(List<String> _imagesGif) {
        this._imagesGif = _imagesGif;
    }

    public String get_videoYoutube() {
        return _videoYoutube;
    }

    public void set_videoYoutube(String _videoYoutube) {
        this._videoYoutube = _videoYoutube;
    }

    public String getArticleJsonString() {
        return articleJsonString;
    }

    public void setArticleJsonString(String articleJsonString) {
        this.articleJsonString = articleJsonString;
    }

    /**
     * The presented body as stored: one leading character, then {"body":[...]}.
     */
    public String getPresentedJsonString() {
        // Callers must skip the leading character, for example with substring(1), before parsing
        // the rest as a JSON object.
        return presentedJsonString;
    }

    public void setPresentedJsonString(String presentedJsonString) {
        this.presentedJsonString = presentedJsonString;
    }

    public JSONObject getPresentedJsonObject() {
        return presentedJsonObject;
    }

    public void setPresentedJsonObject(JSONObject presentedJsonObject) {
        this.presentedJsonObject = presentedJsonObject;
    }

    public TypeArticle getTypeArticle() {
        return typeArticle;
    }

    public void setTypeArticle(TypeArticle typeArticle) {
        this.typeArticle = typeArticle;
    }

    public ArticleRenderType getArticleRenderType() {
        return articleRenderType;
    }

    public void setArticleRenderType(ArticleRenderType articleRenderType) {
        this.articleRenderType = articleRenderType;
    }

    public boolean isImGif() {
        return imGif;
    }

    public void setImGif(boolean imGif) {
        this.imGif = imGif;
    }

    public boolean isImYoutube() {
        return imYoutube;
    }

    public void setImYoutube(boolean imYoutube) {
        this.imYoutube = imYoutube;
    }

    public String getProcessedImageId() {
        return processedImageId;
    }

    public void setProcessedImageId(String processedImageId) {
        this.processedImageId = processedImageId;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Number of different images of the article: the main image, the images, the gif and the
     * gifs, as ImagesComposer.populateImagesForArticle lists them.
     */
    public int getImagesTotal() {
        // A LinkedHashSet drops repeated ids: with mainImage "a", _images ["a","b"], _imageGif
        // null and _imagesGif ["c"], the set holds a, b, c and the result is 3.
        Set<String> imageIds = new LinkedHashSet<>();
        // A null or empty main image is not counted, so an article with no images at all returns
        // 0.
        if (mainImage != null && mainImage.length() > 0) imageIds.add(mainImage);
        // List entries are added without checks, so a null or empty string inside a list counts as
        // one id, unlike the single image fields.
        if (_images != null) imageIds.addAll(_images);
        if (_imageGif != null && _imageGif.length() > 0) imageIds.add(_imageGif);
        if (_imagesGif != null) imageIds.addAll(_imagesGif);
        return imageIds.size();
    }

    public List<ArticleViewItemModel> getArticleViewItemModels() {
        return articleViewItemModels;
    }

    public List<ArticleViewItemModel> getArticleViewItemTextModels() {
        return articleViewItemTextModels;
    }

    public String getScrollText() {
        return scrollText;
    }

    public void setScrollText(String scrollText) {
        this.scrollText = scrollText;
    }

    public void setArticleCut(boolean articleCut) {
        this.articleCut = articleCut;
    }

    public void setTitlesRendered(boolean titlesRendered) {
        this.titlesRendered = titlesRendered;
    }

    public void setPresentedJsonRendered(boolean presentedJsonRendered) {
        this.presentedJsonRendered = presentedJsonRendered;
    }
}
