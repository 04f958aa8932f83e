/*
 * A request object for the copy-or-move screen, bundling the source QueryModel, the criteria to
 * transfer, the destination feed id, flags for how the transfer behaves, and a FeedRoots value.
 */
package com.drarotro.events;

import com.drarotro.enums.FeedRoots;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.QueryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the screen that copies or moves criteria into a feed.
 */
public class ShowCriteriaMoveFragment {
    /**
     * Null until setQueryModel is called; the event does not create one itself.
     */
    private QueryModel queryModel;
    /**
     * Starts as an empty ArrayList, never null; there is no setter, so callers add criteria
     * through getCriteriaModels, which returns this list itself.
     */
    private List<CriteriaModel> criteriaModels = new ArrayList<>();
    private String destinationFeedId;
    /**
     * removeFromSource, immediateCommit and doPeriodicalUpdate all start false.
     */
    private boolean removeFromSource;
    private boolean immediateCommit;
    private boolean doPeriodicalUpdate;
    /**
     * Null until setFeedRoots is called.
     */
    private FeedRoots feedRoots;

    public QueryModel getQueryModel() {
        return queryModel;
    }

    public void setQueryModel(QueryModel queryModel) {
        this.queryModel = queryModel;
    }

    public List<CriteriaModel> getCriteriaModels() {
        return criteriaModels;
    }

    public String getDestinationFeedId() {
        return destinationFeedId;
    }

    public void setDestinationFeedId(String destinationFeedId) {
        this.destinationFeedId = destinationFeedId;
    }

    public boolean isRemoveFromSource() {
        return removeFromSource;
    }

    public void setRemoveFromSource(boolean removeFromSource) {
        this.removeFromSource = removeFromSource;
    }

    public boolean isImmediateCommit() {
        return immediateCommit;
    }

    public void setImmediateCommit(boolean immediateCommit) {
        this.immediateCommit = immediateCommit;
    }

    public boolean isDoPeriodicalUpdate() {
        return doPeriodicalUpdate;
    }

    public FeedRoots getFeedRoots() {
        return feedRoots;
    }

    public void setFeedRoots(FeedRoots feedRoots) {
        this.feedRoots = feedRoots;
    }
}
