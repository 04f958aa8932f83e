/*
 * Holds a stream's id, name, image and tag strings as plain mutable fields.
 */
package com.drarotro.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A news stream (source) with its tags ("stN:", "stU:", "ins:", "utc:").
 */
public class StreamModel {

    private String id;
    private String name;
    private String image;
    /**
     * Starts as an empty list and has no setter, so tags are added through getTags, which hands
     * out this same live list rather than a copy.
     */
    private List<String> tags = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getTags() {
        return tags;
    }
}
