/*
 * Holds one row of the searches list as plain mutable state with no checks of its own. The type
 * decides how SearchItemAdapter draws the row: a DELIMITER row becomes a ListDelimiter showing
 * delimiterText, and any other row becomes a SearchItemRenderer built from the whole model.
 */
package com.drarotro.models;

/**
 * A row of the searches list: a saved search feed, a popular search tag, or a delimiter.
 */
public class SearchItemModel {

    public enum Type {
        ITEM,
        DELIMITER
    }

    private Type type;
    private String delimiterText;
    private FeedModel feedModel;
    private String popularSearchTag;
    private boolean userSelected;
    /**
     * Set apart from userSelected, and no setter changes both at once, so whoever builds a row
     * sets each flag itself.
     */
    private boolean initiallyUserSelected;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getDelimiterText() {
        return delimiterText;
    }

    public void setDelimiterText(String delimiterText) {
        this.delimiterText = delimiterText;
    }

    public FeedModel getFeedModel() {
        return feedModel;
    }

    public void setFeedModel(FeedModel feedModel) {
        this.feedModel = feedModel;
    }

    public String getPopularSearchTag() {
        return popularSearchTag;
    }

    public void setPopularSearchTag(String popularSearchTag) {
        this.popularSearchTag = popularSearchTag;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    public void setUserSelected(boolean userSelected) {
        this.userSelected = userSelected;
    }

    public boolean isInitiallyUserSelected() {
        return initiallyUserSelected;
    }

    public void setInitiallyUserSelected(boolean initiallyUserSelected) {
        this.initiallyUserSelected = initiallyUserSelected;
    }
}
