/*
 * Holds one row of the streams list: the stream plus two selection flags. When StreamsList builds
 * a row, it sets both flags to whether the stream already has a feed. They are separate fields, so
 * a later change to userSelected leaves initiallyUserSelected as it was.
 */
package com.drarotro.models;

/**
 * A row of the streams list: a stream and whether the user picks it.
 */
public class StreamItemModel {

    private StreamModel streamModel;
    private boolean userSelected;
    private boolean initiallyUserSelected;

    public StreamModel getStreamModel() {
        return streamModel;
    }

    public void setStreamModel(StreamModel streamModel) {
        this.streamModel = streamModel;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    public void setUserSelected(boolean userSelected) {
        this.userSelected = userSelected;
    }

    public boolean isInitiallyUserSelected() {
        return initiallyUserSelected;
    }

    public void setInitiallyUserSelected(boolean initiallyUserSelected) {
        this.initiallyUserSelected = initiallyUserSelected;
    }
}
