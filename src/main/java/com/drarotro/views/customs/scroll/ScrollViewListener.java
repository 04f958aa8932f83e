/*
 * Callback shape taking an ObservableScrollView with its new and old scroll offsets.
 */
package com.drarotro.views.customs.scroll;

public interface ScrollViewListener {
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
