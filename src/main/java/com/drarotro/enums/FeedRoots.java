package com.drarotro.enums;

/**
 * Where a new feed came from; reported by GA.sendFeedAdded.
 */
public enum FeedRoots {
    /**
     * Each constant marks the source a new feed was added from.
     */
    STREAM,
    RSS,
    TEMPLATE,
    TAG
}
