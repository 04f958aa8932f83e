/*
 * Carries the menu type to show and the feed it is for; both stay null until their setters are
 * called.
 */
package com.drarotro.events;

import com.drarotro.enums.MenuTypes;

/**
 * Opens the main menu for a feed.
 */
public class ShowMenuEvent {
    private MenuTypes menuType;
    private String feedId;

    public MenuTypes getMenuType() {
        return menuType;
    }

    public void setMenuType(MenuTypes menuType) {
        this.menuType = menuType;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
