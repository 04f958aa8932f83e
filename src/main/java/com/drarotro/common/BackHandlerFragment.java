package com.drarotro.common;

/**
 * A fragment asked first when back is pressed; returns true when it handled the press.
 */
public interface BackHandlerFragment {
    /**
     * Returning false lets the back press go on to the default handling.
     */
    boolean backPressed();
}
