package com.drarotro.enums;

/**
 * Which screen opened the main menu; saved by name() and restored with valueOf.
 */
public enum MenuTypes {
    /**
     * Saved names are restored with valueOf, so renaming a constant makes restoring an older saved
     * value throw.
     */
    UNDEF,
    FEED_TABS,
    ARTICLE_TABS
}
