package com.drarotro.models;

/**
 * The title and snippet a query highlighted for one article of a feed.
 */
public class HighlightModel {

    /**
     * One model per article of a feed, keyed by the article id.
     */
    private String articleId;
    private String title;
    /**
     * title and sumtext hold the highlighted text for that article.
     */
    private String sumtext;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSumtext() {
        return sumtext;
    }

    public void setSumtext(String sumtext) {
        this.sumtext = sumtext;
    }
}
