package com.drarotro.views.blocks;

import android.view.View;

/**
 * Builds the tab view shown for a pager position.
 */
public interface CustomTabViewProvider {
    /**
     * Unlike the add-tab provider, this receives a view along with the position.
     */
    View getViewForPosition(int pos, View view);
}
