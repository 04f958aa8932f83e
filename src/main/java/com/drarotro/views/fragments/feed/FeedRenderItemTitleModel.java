package com.drarotro.views.fragments.feed;

/**
 * Model of a feed header row (FeedRenderItemTitle): its title, its button label, the feed it belongs
 * to and the sort its button switches the feed to.
 */
public class FeedRenderItemTitleModel {

    /**
     * SHOW_POPULAR sorts the feed by vote; SHOW_NEWEST by parsed date.
     */
    public enum ActionType {
        SHOW_POPULAR,
        SHOW_NEWEST
    }

    /**
     * All four fields are set once in the constructor. Nulls are kept as given, with no check.
     */
    private final String titleText;
    private final String buttonText;
    private final String feedId;
    private final ActionType actionType;

    public FeedRenderItemTitleModel(String titleText, String buttonText, String feedId, ActionType actionType) {
        this.titleText = titleText;
        this.buttonText = buttonText;
        this.feedId = feedId;
        this.actionType = actionType;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getFeedId() {
        return feedId;
    }

    public ActionType getActionType() {
        return actionType;
    }
}
