package com.drarotro.models;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * One feed: a server feed (REGULAR), a local criteria or search feed (CRITERIA), the "ALL"
 * pseudo-feed or the add tab (ADD).
 */
public class FeedModel {

    /**
     * ADD is the add tab, which has no article list; REGULAR_RENDER leaves it out.
     */
    public enum Type {
        REGULAR,
        CRITERIA,
        ALL,
        ADD
    }

    public enum Status {
        FEED_ENABLED
    }

    public enum CriteriaType {
        SEARCH
    }

    /**
     * Types whose feed view shows a paged article list.
     */
    public static final Collection<Type> REGULAR_RENDER = Collections.unmodifiableList(Arrays.asList(Type.REGULAR, Type.CRITERIA, Type.ALL));

    private String _id;
    private String name;
    /**
     * A new feed defaults to REGULAR until setType is called.
     */
    private Type type = Type.REGULAR;
    private Status status;
    private CriteriaType criteriaType;
    private QueryModel query;
    /**
     * Null until getQueryCloned first runs, and reset to null by setQuery.
     */
    private QueryModel queryCloned;
    private String json;
    private String lastAccessed;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public CriteriaType getCriteriaType() {
        return criteriaType;
    }

    public void setCriteriaType(CriteriaType criteriaType) {
        this.criteriaType = criteriaType;
    }

    public QueryModel getQuery() {
        return query;
    }

    /**
     * A new query drops the edit copy made from the old one.
     */
    public void setQuery(QueryModel query) {
        this.query = query;
        // Without this reset, getQueryCloned would hand out an edit copy of the replaced query.
        this.queryCloned = null;
    }

    /**
     * The copy edited by the criteria screens; made from the query on first use and applied with
     * FeedComposer.updateQueryFromEdit.
     */
    public QueryModel getQueryCloned() {
        // With no query this returns null, and it tries again on later calls.
        if (queryCloned == null && query != null) {
            queryCloned = QueryModels.clone(query);
        }
        // Returns the same object on every call until setQuery, so edits accumulate in one copy.
        return queryCloned;
    }

    /**
     * The feed's JSON text as stored in the feeds table.
     */
    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getLastAccessed() {
        return lastAccessed;
    }
}
