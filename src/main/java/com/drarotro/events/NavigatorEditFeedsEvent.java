package com.drarotro.events;

/**
 * Switches the edit mode of the navigator rows.
 */
public class NavigatorEditFeedsEvent {
    /**
     * True enters edit mode, false leaves it; defaults to false.
     */
    private boolean edit;

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
