/*
 * Holds a criterion's id, name, creation date, status and tags; the tag list starts empty, but
 * setTags stores whatever it is given, including null, so readers of getTags should allow for
 * null.
 */
package com.drarotro.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One feed criterion: a stored one has an id, an embedded one only its tags ("prefix:value").
 * Equality is identity.
 */
public class CriteriaModel {

    /**
     * The three states a criterion can be in; the status field itself starts null rather than as
     * one of these.
     */
    public enum Status {
        CRITERIA_ENABLED,
        CRITERIA_AVAILABLE,
        CRITERIA_DISABLED
    }

    private String id;
    private String name;
    private Date created;
    private Status status;
    /**
     * Holds the caller's list itself after setTags, so later changes to that list show here.
     */
    private List<String> tags = new ArrayList<>();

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

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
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

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
