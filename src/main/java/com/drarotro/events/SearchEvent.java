package com.drarotro.events;

/**
 * Opens a search feed for the text.
 */
public class SearchEvent {
    /**
     * The text searched for; the search feed is built from it.
     */
    private String searchString;

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }
}
