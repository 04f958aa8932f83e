/*
 * Callback that hands an ObservableListView's new and old scroll offsets to an interested
 * listener.
 */
package com.drarotro.views.customs.scroll;

public interface ListViewListener {
	public void onScrollChanged(ObservableListView scrollView, int x, int y, int oldx, int oldy);
}
