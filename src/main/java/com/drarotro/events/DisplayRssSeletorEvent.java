/*
 * Bundles the StreamModel list and the processed address string that are handed to the RSS
 * selector.
 */
package com.drarotro.events;

import com.drarotro.models.StreamModel;

import java.util.List;

/**
 * Opens the RSS selector for an address.
 */
public class DisplayRssSeletorEvent {
    /**
     * The getter returns this list itself, so callers share it with the event.
     */
    private List<StreamModel> streamsAndRssModel;
    private String processedUri;

    public List<StreamModel> getStreamsAndRssModel() {
        return streamsAndRssModel;
    }

    public String getProcessedUri() {
        return processedUri;
    }

    public void setProcessedUri(String processedUri) {
        this.processedUri = processedUri;
    }
}
