package com.drarotro.models;

/**
 * The date filter of a query; resetDate asks the server to restart the "new articles" count.
 */
public class DateFilter {

    private boolean disabled;
    private boolean resetDate;

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isResetDate() {
        return resetDate;
    }

    /**
     * Set to true to have the server restart the new-articles count.
     */
    public void setResetDate(boolean resetDate) {
        this.resetDate = resetDate;
    }
}
