/*
 * A clickable view for the back tab. It inflates its own layout, tints three inner layouts with
 * the feed's palette color, and on any click posts a PopBackState event to the default EventBus.
 * Whatever subscribes to that event handles going back.
 */
package com.drarotro.views.fragments.article;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.common.ColorsPalette;
import com.drarotro.composers.FeedComposer;
import com.drarotro.events.PopBackState;

import de.greenrobot.event.EventBus;

public class ArticlesTabBack extends RelativeLayout {
    Context context;
    String feedId;

    RelativeLayout articlesTabBackMainColor3;
    RelativeLayout articlesTabBackMainColor2;
    RelativeLayout articlesTabBackMainColor1;
    RelativeLayout articlesTabBackMain;

    /**
     * init runs in the constructor, so the view is fully built and tinted when this returns.
     */
    public ArticlesTabBack(Activity context, String feedId) {
        super(context);
        this.context = context;
        this.feedId = feedId;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.articles_tab_back, this, true);

        articlesTabBackMainColor1 = (RelativeLayout) findViewById(R.id.articlesTabBackMainColor1);
        articlesTabBackMainColor2 = (RelativeLayout) findViewById(R.id.articlesTabBackMainColor2);
        articlesTabBackMainColor3 = (RelativeLayout) findViewById(R.id.articlesTabBackMainColor3);
        articlesTabBackMain = (RelativeLayout) findViewById(R.id.articlesTabBackMain);

        // The feed's color position comes from the composer and is mapped through the palette; all
        // three layouts get the same color.
        int pos = FeedComposer.getInstance().getFeedColorPosition(feedId);
        int color = ColorsPalette.getColorForPosition(pos);
        articlesTabBackMainColor1.setBackgroundColor(color);
        articlesTabBackMainColor2.setBackgroundColor(color);
        articlesTabBackMainColor3.setBackgroundColor(color);

        // The listener covers the whole view, not just a child.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EventBus.getDefault().post(new PopBackState());
            }
        });

    }

}
