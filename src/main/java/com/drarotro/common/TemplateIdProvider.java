package com.drarotro.common;

/**
 * Gives the id of the feed template the implementing view shows.
 */
public interface TemplateIdProvider {
    String getCurrentTemplateId();
}
