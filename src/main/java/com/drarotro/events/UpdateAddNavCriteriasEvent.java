package com.drarotro.events;

/**
 * Asks the AddNav row of a template to render its criteria again.
 */
public class UpdateAddNavCriteriasEvent {
    private String feedTemplateId;

    /**
     * Built this way, the event carries a null feedTemplateId to its receivers.
     */
    public UpdateAddNavCriteriasEvent() {
    }

    public UpdateAddNavCriteriasEvent(String feedTemplateId) {
        this.feedTemplateId = feedTemplateId;
    }

    public String getFeedTemplateId() {
        return feedTemplateId;
    }
}
