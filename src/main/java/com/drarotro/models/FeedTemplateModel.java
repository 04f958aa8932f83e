/*
 * Holds a template's id, name, status and three string lists. The lists start empty and have no
 * setters, so they are filled and changed through the getters, which hand out the live lists.
 */
package com.drarotro.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A server feed template: its tags ("ins:", "utc:", "nam:"...) and the criteria it offers;
 * selectedCriteriaIds holds the ones the user picked.
 */
public class FeedTemplateModel {

    public enum Status {
        FEED_ENABLED,
        FEED_DISABLED
    }

    private String id;
    private String name;
    private Status status;
    private List<String> tags = new ArrayList<>();
    private List<String> criteriaIds = new ArrayList<>();
    /**
     * Kept apart from criteriaIds: adding an id here does not add it there, and a duplicate id is
     * not rejected.
     */
    private List<String> selectedCriteriaIds = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getCriteriaIds() {
        return criteriaIds;
    }

    public List<String> getSelectedCriteriaIds() {
        return selectedCriteriaIds;
    }
}
