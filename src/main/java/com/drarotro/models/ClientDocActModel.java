/*
 * Holds the actions taken on one article: a vote string meant to be compared with VOTE_UP or
 * VOTE_DOWN, plus mark and view flags, which default to false. It is a plain value holder with no
 * checks on the vote text.
 */
package com.drarotro.models;

public class ClientDocActModel {
    public static String VOTE_UP="voteUp";
    public static String VOTE_DOWN="voteDown";
    private String vote; // see VOTE_UP, VOTE_DOWN
    private boolean mark;
    private boolean view;
    private String articleId;

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
}
