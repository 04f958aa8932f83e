/*
 * Holds two independent flags plus a ProgressModel: nothing here stops needStart and needStop from
 * both being true or both false, so receivers decide how to treat each combination.
 */
package com.drarotro.events;

import com.drarotro.models.ProgressModel;

/**
 * Starts or stops the progress shown for a task.
 */
public class ProgressEvent {
    private boolean needStart;
    private boolean needStop;
    /**
     * Identifies the task the progress belongs to; stays null unless setProgressModel is called.
     */
    private ProgressModel progressModel;

    public boolean isNeedStart() {
        return needStart;
    }

    public void setNeedStart(boolean needStart) {
        this.needStart = needStart;
    }

    public boolean isNeedStop() {
        return needStop;
    }

    public void setNeedStop(boolean needStop) {
        this.needStop = needStop;
    }

    public ProgressModel getProgressModel() {
        return progressModel;
    }

    public void setProgressModel(ProgressModel progressModel) {
        this.progressModel = progressModel;
    }
}
