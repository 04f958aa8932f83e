package com.drarotro.events;

import java.util.List;

/**
 * Tells the interest row of a template which criteria are now selected.
 */
public class CriteriasUpdatedEvent {
    /**
     * Identifies which template's interest row the selection belongs to.
     */
    private String templateId;
    /**
     * Stored as given, not copied, so later changes by the poster show in subscribers.
     */
    private List<String> selectedCriteriaIds;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public List<String> getSelectedCriteriaIds() {
        return selectedCriteriaIds;
    }

    public void setSelectedCriteriaIds(List<String> selectedCriteriaIds) {
        this.selectedCriteriaIds = selectedCriteriaIds;
    }
}
