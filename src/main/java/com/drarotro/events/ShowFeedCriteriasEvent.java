/*
 * Holds the feed whose criteria are edited, the template they come from and the criteria ids to
 * show as selected; the setter stores the caller's list itself, not a copy.
 */
package com.drarotro.events;

import java.util.List;

/**
 * Opens the criteria editor of a feed.
 */
public class ShowFeedCriteriasEvent {
    private String feedId;
    private String templateId;
    private List<String> selectedCriteriaIds;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setSelectedCriteriaIds(List<String> selectedCriteriaIds) {
        this.selectedCriteriaIds = selectedCriteriaIds;
    }
}
