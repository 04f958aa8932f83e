/*
 * Lists article layout variants; most come as a plain and an extended pair.
 */
package com.drarotro.enums;

public enum TypeArticle {
    friends,
    bigImage,
    bigImageExtended,
    snippet,
    snippetExtended,
    gallery,
    galleryExtended,
    video,
    videoExtended,
    audio,
    audioExtended,
    bannerNative
}
