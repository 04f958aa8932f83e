package com.drarotro.enums;

/**
 * Intent extra keys and actions, used by their name().
 */
public enum IntentFields {
    /**
     * Renaming a constant changes the extra key or action string it stands for.
     */
    ACTION_GOTO_ARTICLE,
    ARTICLE_ID,
    FEED_ID,
    NOTIFICATION_ID
}
