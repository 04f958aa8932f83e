/*
 * Callback contract with a single method for objects that can refresh.
 */
package com.drarotro.views.blocks;

public interface RefreshHandler {
    public void onRefresh();
}
