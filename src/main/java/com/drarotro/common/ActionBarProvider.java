package com.drarotro.common;

import com.drarotro.views.blocks.MyActionBar;

/**
 * Interface for passing myActionBar component
 */
public interface ActionBarProvider {

    /**
     * Gives the MyActionBar that the implementing screen owns.
     */
    MyActionBar getMyActionBar();
}
