/*
 * Renders a row that offers to look up RSS feeds for text the user typed. The raw input is passed
 * through RssComposer.processedUri both for the row label and, on tap, for a
 * DisplayRssSeletorEvent posted on the default EventBus. Tapping the row hides the soft keyboard
 * first; the add button skips that step and goes straight to the lookup. updateModel swaps in new
 * input and relabels the row.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.composers.RssComposer;
import com.drarotro.events.DisplayRssSeletorEvent;

import de.greenrobot.event.EventBus;

public class AddNavRSSItemRenderer extends LinearLayout {
    String input;
    TextView addNavRssItemText;
    ImageButton addNavRssItemAdd;
    Context context;

    public AddNavRSSItemRenderer(Context context, String input) {
        super(context);
        this.input = input;
        this.context = context;
        init();
    }

    public void init() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.add_nav_rss_item_renderer, this, true);
        addNavRssItemText = (TextView) findViewById(R.id.addNavRssItemText);
        addNavRssItemAdd = (ImageButton) findViewById(R.id.addNavRssItemAdd);

        addNavRssItemAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                findRss();
            }
        });

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (context != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                findRss();
            }
        });
        renderModerl();

    }

    public void findRss() {
        // The URI is processed again at tap time rather than cached, so it always matches the
        // latest input passed to updateModel.
        String processedUri = RssComposer.processedUri(input);
        DisplayRssSeletorEvent ev = new DisplayRssSeletorEvent();
        ev.setProcessedUri(processedUri);
        EventBus.getDefault().post(ev);

    }

    public void renderModerl() {
        String processedUri = RssComposer.processedUri(input);
        // The label is fixed text followed by the processed URI.
        addNavRssItemText.setText("Найти RSS потоки на " + processedUri);
    }


    public void updateModel(String input) {
        this.input = input;
        renderModerl();
    }
}
