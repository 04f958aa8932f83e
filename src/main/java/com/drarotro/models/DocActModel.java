/*
 * Holds the vote figures for one article id: an up count and a delta count, both ints that stay 0
 * until set.
 */
package com.drarotro.models;

/**
 * Vote counts of one article.
 */
public class DocActModel {

    private String articleId;
    private int voteUpCount;
    /**
     * Only stored here; nothing in this class derives it from voteUpCount.
     */
    private int voteDeltaCount;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getVoteUpCount() {
        return voteUpCount;
    }

    public void setVoteUpCount(int voteUpCount) {
        this.voteUpCount = voteUpCount;
    }

    public int getVoteDeltaCount() {
        return voteDeltaCount;
    }

    public void setVoteDeltaCount(int voteDeltaCount) {
        this.voteDeltaCount = voteDeltaCount;
    }
}
