package com.drarotro.enums;

/**
 * Row kinds for a feed list; some are article formats, others are list controls.
 */
public enum TypeFeed {
    SWITCHER,
    FRIEND,
    SNIPPET,  //article format
    SMALL,   //article format
    BIGIMAGE, //article format
    VIDEO,
    GALLERY,     //article format
    TITLE,
    LOAD_MORE, //for extending list
    ROW_TWO,
    BANNER_NATIVE
}
