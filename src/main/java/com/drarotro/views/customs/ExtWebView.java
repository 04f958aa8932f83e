package com.drarotro.views.customs;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The article browser's WebView. It remembers whether the user has scrolled the page by hand (so
 * the page is no longer jumped to the article's text), and takes the folding view's state: its
 * height follows the unfolded part (1 - foldFactor) of the parent's height.
 */
public class ExtWebView extends WebView {

    private boolean wasScrolled;

    public ExtWebView(Context context) {
        super(context);
    }

    public boolean isWasScrolled() {
        return wasScrolled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a drag sets the flag; a plain tap with no move leaves it false. Nothing clears it,
        // so it stays set for the life of this view.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            wasScrolled = true;
        }
        return super.onTouchEvent(event);
    }

    public void setCurFold(float foldFactor, int parentHeight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null || parentHeight <= 0) {
            return;
        }
        // foldFactor is clamped to 0..1. For example, 0.25 on a 1000 px parent gives 750 px, 0
        // gives the full parent and 1 gives 0.
        int height = (int) (parentHeight * (1f - Math.max(0f, Math.min(1f, foldFactor))));
        // Layout is requested only when the height really changes.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            requestLayout();
        }
    }
}
