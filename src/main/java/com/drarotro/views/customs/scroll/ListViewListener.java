package com.drarotro.views.customs.scroll;

/**
 * Callback that receives every scroll position change of an ObservableListView.
 */
public abstract interface ListViewListener {
	public abstract void onScrollChanged(ObservableListView scrollView, int x, int y, int oldx, int oldy);
}
