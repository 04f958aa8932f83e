package com.drarotro.views.blocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.events.ShowDrawerEvent;

import de.greenrobot.event.EventBus;

/**
 * The action bar's search field look-alike. Tapping it opens the right drawer (the add-source
 * panel with the real search input) with the keyboard up; while that drawer slides in, the dummy
 * slides and fades away (setDisplacment with the drawer's slide offset 0..1).
 */
public class SearchBlockDummy extends RelativeLayout {

    Context context;

    public SearchBlockDummy(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchBlockDummy(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_block_dummy, this, true);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDrawerEvent showDrawerEvent = new ShowDrawerEvent();
                showDrawerEvent.setGravity(Gravity.RIGHT);
                showDrawerEvent.setDisplayKeyboard(true);
                EventBus.getDefault().post(showDrawerEvent);
            }
        });
    }

    /**
     * At offset 0.5 on a 400 px wide view, the dummy moves 200 px left at half opacity. At 1 it is
     * moved by its full width and fully transparent.
     */
    public void setDisplacment(float slideOffset) {
        // Uses the current width, so before layout (width 0) only the alpha changes.
        setTranslationX(-slideOffset * getWidth());
        setAlpha(1f - slideOffset);
    }
}
