package com.drarotro.events;

/**
 * Posted after a vote on an article was accepted.
 */
public class VotedEvent {
    private String articleId;
    /**
     * The vote value as accepted; zero when setVote was never called.
     */
    private int vote;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }
}
