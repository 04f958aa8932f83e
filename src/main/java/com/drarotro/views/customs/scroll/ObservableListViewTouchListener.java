package com.drarotro.views.customs.scroll;

/**
 * Listener slot of ObservableListView; it declares no callbacks.
 */
public interface ObservableListViewTouchListener {
}
