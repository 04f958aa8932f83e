/*
 * Describes one list row: a DELIMITER row uses delimiterText, while an ITEM row points at a feed,
 * by id and by model, or at a feed template. The int and boolean fields hold per-row state and
 * start at 0 or false. userSelected and initiallyUserSelected are independent fields, so setting
 * one never updates the other. Both criteria-id lists start null and are stored by reference.
 */
package com.drarotro.models;

import java.util.List;

/**
 * A row of the interests (feed templates) list or of the feeds drawer: an item or a delimiter
 * with its text.
 */
public class InterestItemModel {

    public enum Type {
        ITEM,
        DELIMITER
    }

    /**
     * Null until setType is called, so a row built without it is neither ITEM nor DELIMITER and a
     * switch on it must handle null.
     */
    private Type type;
    private String delimiterText;
    /**
     * feedId and feedModel are set separately; nothing ties feedId to feedModel.get_id(), so
     * callers must keep them matching.
     */
    private String feedId;
    private FeedModel feedModel;
    private FeedTemplateModel feedTemplateModel;
    /**
     * Starts at 0, which is also the first valid position, so a 0 alone does not show that the
     * field was ever set.
     */
    private int currentPosition;
    private boolean wasDeleted;
    private boolean criteriasDisplay;
    private boolean userSelected;
    private boolean initiallyUserSelected;
    private boolean criteriasWasUpdated;
    /**
     * Unlike the lists in FeedTemplateModel, both lists start null, and the setters keep the
     * caller's list itself, so later changes to that list show here.
     */
    private List<String> selectedCriteriaIds;
    private List<String> allCriteriaIds;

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

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public FeedModel getFeedModel() {
        return feedModel;
    }

    public void setFeedModel(FeedModel feedModel) {
        this.feedModel = feedModel;
    }

    public FeedTemplateModel getFeedTemplateModel() {
        return feedTemplateModel;
    }

    public void setFeedTemplateModel(FeedTemplateModel feedTemplateModel) {
        this.feedTemplateModel = feedTemplateModel;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean isWasDeleted() {
        return wasDeleted;
    }

    public void setWasDeleted(boolean wasDeleted) {
        this.wasDeleted = wasDeleted;
    }

    public boolean isCriteriasDisplay() {
        return criteriasDisplay;
    }

    public void setCriteriasDisplay(boolean criteriasDisplay) {
        this.criteriasDisplay = criteriasDisplay;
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

    public boolean isCriteriasWasUpdated() {
        return criteriasWasUpdated;
    }

    public void setCriteriasWasUpdated(boolean criteriasWasUpdated) {
        this.criteriasWasUpdated = criteriasWasUpdated;
    }

    public List<String> getSelectedCriteriaIds() {
        return selectedCriteriaIds;
    }

    public void setSelectedCriteriaIds(List<String> selectedCriteriaIds) {
        this.selectedCriteriaIds = selectedCriteriaIds;
    }

    public List<String> getAllCriteriaIds() {
        return allCriteriaIds;
    }

    public void setAllCriteriaIds(List<String> allCriteriaIds) {
        this.allCriteriaIds = allCriteriaIds;
    }
}
