package com.drarotro.enums;

/**
 * How an opened article is shown; read from the "rtO:" tag with valueOf(value.toUpperCase()).
 */
public enum ArticleRenderType {
    /**
     * Constant names are the accepted tag values; valueOf throws IllegalArgumentException on any
     * other name.
     */
    ARTICLE,
    GALLERY,
    VIDEO
}
