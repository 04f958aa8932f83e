/*
 * Callback shape taking an ExtWebView with its new and old scroll offsets.
 */
package com.drarotro.views.customs.scroll;

import com.drarotro.views.customs.ExtWebView;

public interface WebViewScrollListener {
	public void onScrollChanged(ExtWebView scrollView, int x, int y, int oldx, int oldy);
}
