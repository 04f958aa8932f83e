/*
 * Shows one line of section title text from the list_delimiter layout; the adapters reuse one
 * instance for many rows by calling setText again.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Section title row of the interests, searches and add-source lists.
 */
public class ListDelimiter extends LinearLayout {

    /**
     * Looked up once after inflating and kept final, so setText never searches the layout again.
     */
    private final TextView listDelimiterText;

    public ListDelimiter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(com.drarotro.R.layout.list_delimiter, this, true);
        listDelimiterText = (TextView) findViewById(com.drarotro.R.id.listDelimiterText);
    }

    public void setText(String text) {
        listDelimiterText.setText(text);
    }
}
