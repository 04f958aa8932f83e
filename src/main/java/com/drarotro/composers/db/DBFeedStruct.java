package com.drarotro.composers.db;

/**
 * One row of a feed table: the article id, its sort pointer (feed order, compared as text) and
 * the article time in seconds.
 */
public class DBFeedStruct {

    private final String dbPointer;
    private final String articleId;
    private final int timestamp;

    /**
     * JsonParser fills it from a query hit's pointer, id and timestamp; a hit with no timestamp
     * gives 0.
     */
    public DBFeedStruct(String dbPointer, String articleId, int timestamp) {
        this.dbPointer = dbPointer;
        this.articleId = articleId;
        this.timestamp = timestamp;
    }

    public String getDbPointer() {
        return dbPointer;
    }

    public String getArticleId() {
        return articleId;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
