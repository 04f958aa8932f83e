/*
 * Describes a temporary feed to open: the criteria to show, either as models or as ids, plus a
 * template id and a feed root.
 */
package com.drarotro.events;

import com.drarotro.enums.FeedRoots;
import com.drarotro.models.CriteriaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a temporary criteria feed.
 */
public class ShowFeedEvent {
    private boolean criteriaFeed;
    /**
     * Starts as an empty list and has no setter, so callers add models through the getter, which
     * returns the live list.
     */
    private List<CriteriaModel> criteriaModels = new ArrayList<>();
    /**
     * Unlike criteriaModels this list is not initialised, so getCriteriaIds can return null and
     * callers must check for it.
     */
    private List<String> criteriaIds;
    private String templateId;
    private FeedRoots feedRoots;

    public void setCriteriaFeed(boolean criteriaFeed) {
        this.criteriaFeed = criteriaFeed;
    }

    public List<CriteriaModel> getCriteriaModels() {
        return criteriaModels;
    }

    public List<String> getCriteriaIds() {
        return criteriaIds;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public FeedRoots getFeedRoots() {
        return feedRoots;
    }

    public void setFeedRoots(FeedRoots feedRoots) {
        this.feedRoots = feedRoots;
    }
}
