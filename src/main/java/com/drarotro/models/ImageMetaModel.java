/*
 * Holds an image id and, for each of four renditions (w1024, w512, w256, sw128), its width,
 * height, size and a type string that the field comments give as webp or jpg. The nested Type enum
 * names those four renditions plus GIF. Each field is reached only through its own getter and
 * setter, and no method checks or relates the values to each other.
 */
package com.drarotro.models;

public class ImageMetaModel {

    /**
     * Each constant except GIF matches a field prefix below; GIF has no width, height, size or
     * type fields in this model, so nothing here can hold its data.
     */
    public enum Type{
        W1024, W512, W256, SW128, GIF
    }


    private String imageId;
    /**
     * The int fields start at 0, so a rendition that was never filled in reads as width 0, height
     * 0 and size 0, and a caller cannot tell that apart from stored zeros.
     */
    private int w1024_w;
    private int w1024_h;
    private int w1024_size;
    /**
     * The type strings start as null until a setter runs, unlike the numeric fields beside them.
     */
    private String w1024_type; //webp or jpg
    private int w512_w;
    private int w512_h;
    private int w512_size;
    private String w512_type; //webp or jpg
    private int w256_w;
    private int w256_h;
    private int w256_size;
    private String w256_type; //webp or jpg
    private int sw128_w;
    private int sw128_h;
    private int sw128_size;
    private String sw128_type; //webp or jpg

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getW1024_w() {
        return w1024_w;
    }

    public void setW1024_w(int w1024_w) {
        this.w1024_w = w1024_w;
    }

    public int getW1024_h() {
        return w1024_h;
    }

    public void setW1024_h(int w1024_h) {
        this.w1024_h = w1024_h;
    }

    public int getW1024_size() {
        return w1024_size;
    }

    public void setW1024_size(int w1024_size) {
        this.w1024_size = w1024_size;
    }

    public String getW1024_type() {
        return w1024_type;
    }

    public void setW1024_type(String w1024_type) {
        this.w1024_type = w1024_type;
    }

    public int getW512_w() {
        return w512_w;
    }

    public void setW512_w(int w512_w) {
        this.w512_w = w512_w;
    }

    public int getW512_h() {
        return w512_h;
    }

    public void setW512_h(int w512_h) {
        this.w512_h = w512_h;
    }

    public int getW512_size() {
        return w512_size;
    }

    public void setW512_size(int w512_size) {
        this.w512_size = w512_size;
    }

    public String getW512_type() {
        return w512_type;
    }

    public void setW512_type(String w512_type) {
        this.w512_type = w512_type;
    }

    public int getW256_w() {
        return w256_w;
    }

    public void setW256_w(int w256_w) {
        this.w256_w = w256_w;
    }

    public int getW256_h() {
        return w256_h;
    }

    public void setW256_h(int w256_h) {
        this.w256_h = w256_h;
    }

    public int getW256_size() {
        return w256_size;
    }

    public void setW256_size(int w256_size) {
        this.w256_size = w256_size;
    }

    public String getW256_type() {
        return w256_type;
    }

    public void setW256_type(String w256_type) {
        this.w256_type = w256_type;
    }

    public int getSw128_w() {
        return sw128_w;
    }

    public void setSw128_w(int sw128_w) {
        this.sw128_w = sw128_w;
    }

    public int getSw128_h() {
        return sw128_h;
    }

    public void setSw128_h(int sw128_h) {
        this.sw128_h = sw128_h;
    }

    public int getSw128_size() {
        return sw128_size;
    }

    public void setSw128_size(int sw128_size) {
        this.sw128_size = sw128_size;
    }

    public String getSw128_type() {
        return sw128_type;
    }

    public void setSw128_type(String sw128_type) {
        this.sw128_type = sw128_type;
    }
}
