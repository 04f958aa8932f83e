/*
 * Callbacks announcing the start and end of a fold.
 */
package com.zalravio.folding.listener;

public interface OnFoldListener {
	void onStartFold();
	void onEndFold();
}
