package com.drarotro.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The query of a feed: ids of stored criteria, embedded criteria, the template it was made from
 * and the GCM topic key the server gave it.
 */
public class QueryModel {

    /**
     * criteriaIds refer to stored criteria; criterias hold embedded ones, which may have no id.
     */
    private List<String> criteriaIds = new ArrayList<>();
    /**
     * Both lists start empty, but their setters accept null.
     */
    private List<CriteriaModel> criterias = new ArrayList<>();
    private String templateId;
    /**
     * Null until the server gives the query a topic key.
     */
    private String gcmTopicKey;

    public List<String> getCriteriaIds() {
        return criteriaIds;
    }

    public void setCriteriaIds(List<String> criteriaIds) {
        this.criteriaIds = criteriaIds;
    }

    public List<CriteriaModel> getCriterias() {
        return criterias;
    }

    public void setCriterias(List<CriteriaModel> criterias) {
        this.criterias = criterias;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getGcmTopicKey() {
        return gcmTopicKey;
    }

    public void setGcmTopicKey(String gcmTopicKey) {
        this.gcmTopicKey = gcmTopicKey;
    }
}
