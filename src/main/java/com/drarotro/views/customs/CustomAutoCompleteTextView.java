package com.drarotro.views.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Search field whose suggestion list is filled from outside (server suggestions, or fixed hints
 * for empty input): it shows the list even for empty text and does no local prefix filtering of
 * its own, which would hide suggestions that don't start with the typed text.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        // Any text length counts as enough, empty text included, so the list can open before
        // anything is typed.
        return true;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // The adapter is never filtered here; the list is only shown. It opens only while the view
        // has focus and is attached to a window.
        if (hasFocus() && getWindowToken() != null) {
            showDropDown();
        }
    }
}
