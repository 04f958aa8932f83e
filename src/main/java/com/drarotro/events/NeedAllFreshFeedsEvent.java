package com.drarotro.events;

/**
 * Asks FeedComposer to refresh every feed, optionally reloading the feed list first.
 */
public class NeedAllFreshFeedsEvent {
    /**
     * False by default, so the progress bar shows unless asked otherwise.
     */
    private boolean skipProgressBar;
    /**
     * When true, the feed list is reloaded before the feeds are refreshed.
     */
    private boolean needUpdateFeeds;

    public boolean isSkipProgressBar() {
        return skipProgressBar;
    }

    public void setSkipProgressBar(boolean skipProgressBar) {
        this.skipProgressBar = skipProgressBar;
    }

    public boolean isNeedUpdateFeeds() {
        return needUpdateFeeds;
    }

    public void setNeedUpdateFeeds(boolean needUpdateFeeds) {
        this.needUpdateFeeds = needUpdateFeeds;
    }
}
