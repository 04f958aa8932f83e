package com.drarotro.views.blocks;

import android.view.View;

/**
 * Builds the "add" tab view for a pager position.
 */
public interface CustomAddTabViewProvider {
    /**
     * Gets only the position, no view to reuse, unlike getViewForPosition.
     */
    View getAddTabForPosition(int pos);
}
