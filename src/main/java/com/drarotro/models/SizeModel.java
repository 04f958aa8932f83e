package com.drarotro.models;

/**
 * Width and height of an image rendition.
 */
public class SizeModel {

    /**
     * Set once in the constructor. No getter or setter is declared for them.
     */
    private int w;
    private int h;

    public SizeModel(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
