/*
 * Carries an int time stamp and a flag, false until set, for reloading the feeds list; it holds no
 * logic beyond its getters and setters.
 */
package com.drarotro.events;

public class HaveAllFreshFeedsEvent {
    private int timeStamp;
    private boolean needReloadFeedsList = false;

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isNeedReloadFeedsList() {
        return needReloadFeedsList;
    }

    public void setNeedReloadFeedsList(boolean needReloadFeedsList) {
        this.needReloadFeedsList = needReloadFeedsList;
    }
}
