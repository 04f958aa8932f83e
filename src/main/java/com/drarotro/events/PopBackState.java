package com.drarotro.events;

/**
 * Pops the back stack: to the entry fmId when set, else the top entry.
 */
public class PopBackState {
    /**
     * Integer, not int, so null can mean no entry was given and the top entry is popped.
     */
    private Integer fmId;
    private String fmTag;
    private boolean needSlideLeft;
    private boolean needPreCheck;

    public Integer getFmId() {
        return fmId;
    }

    public void setFmId(Integer fmId) {
        this.fmId = fmId;
    }

    public String getFmTag() {
        return fmTag;
    }

    public boolean isNeedSlideLeft() {
        return needSlideLeft;
    }

    public void setNeedSlideLeft(boolean needSlideLeft) {
        this.needSlideLeft = needSlideLeft;
    }

    public void setNeedPreCheck(boolean needPreCheck) {
        this.needPreCheck = needPreCheck;
    }
}
