/*
 * Carries the data for one row of the add-source panel as plain mutable fields, and the type
 * decides which of them AddNavItemAdapter reads. DELIMITER rows use delimiterText. STREAM rows use
 * the stream model and feed id provider, and STREAM_RSS rows use the input. TAG and TAG_CURRENT
 * rows use the tag and feed id provider, while FEED_TEMPLATE rows hand the whole model to their
 * renderer. No setter checks that the fields match the type, so whoever builds a row fills in the
 * fields its type needs.
 */
package com.drarotro.views.blocks;

import com.drarotro.common.FeedIdProvider;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.QueryModel;
import com.drarotro.models.StreamModel;

import java.util.List;

/**
 * One row of the add-source panel (AddNav): a delimiter, a feed template, a stream, the RSS
 * search for the typed input, the typed tag, or a suggested tag.
 */
public class AddNavItemModel {

    public enum Type {
        DELIMITER, FEED_TEMPLATE, STREAM, STREAM_RSS, TAG_CURRENT, TAG
    }

    /**
     * Must be set before the row reaches AddNavItemAdapter, whose switch throws
     * NullPointerException on a null type.
     */
    private Type type;
    private String delimiterText;
    private FeedIdProvider feedIdProvider;
    private FeedTemplateModel feedTemplateModel;
    private QueryModel queryModel;
    private List<String> selectedCriteriaIds;
    private List<String> allCriteriaIds;
    private StreamModel streamModel;
    private String input;
    private String tag;
    private boolean criteriasDisplay;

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

    public FeedIdProvider getFeedIdProvider() {
        return feedIdProvider;
    }

    public void setFeedIdProvider(FeedIdProvider feedIdProvider) {
        this.feedIdProvider = feedIdProvider;
    }

    public FeedTemplateModel getFeedTemplateModel() {
        return feedTemplateModel;
    }

    public void setFeedTemplateModel(FeedTemplateModel feedTemplateModel) {
        this.feedTemplateModel = feedTemplateModel;
    }

    public QueryModel getQueryModel() {
        return queryModel;
    }

    public void setQueryModel(QueryModel queryModel) {
        this.queryModel = queryModel;
    }

    public List<String> getSelectedCriteriaIds() {
        return selectedCriteriaIds;
    }

    /**
     * Stored as given without a copy, so the caller and this row share one list; the same holds
     * for setAllCriteriaIds.
     */
    public void setSelectedCriteriaIds(List<String> selectedCriteriaIds) {
        this.selectedCriteriaIds = selectedCriteriaIds;
    }

    public List<String> getAllCriteriaIds() {
        return allCriteriaIds;
    }

    public void setAllCriteriaIds(List<String> allCriteriaIds) {
        this.allCriteriaIds = allCriteriaIds;
    }

    public StreamModel getStreamModel() {
        return streamModel;
    }

    public void setStreamModel(StreamModel streamModel) {
        this.streamModel = streamModel;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isCriteriasDisplay() {
        return criteriasDisplay;
    }

    public void setCriteriasDisplay(boolean criteriasDisplay) {
        this.criteriasDisplay = criteriasDisplay;
    }
}
