/*
 * Renders a feed section header with a title text and a button, colored by the feed's palette
 * position. renderModel copies the texts from the FeedRenderItemTitleModel and looks up the color
 * through the FeedComposer singleton. setModel swaps the model and redraws. The button sorts the
 * feed by votes for SHOW_POPULAR and by date otherwise. It then posts a FeedSwitchedEvent followed
 * by a GoToFeedEvent on the default EventBus.
 */
package com.drarotro.views.fragments.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.ColorsPalette;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.api.ApiPage;
import com.drarotro.events.FeedSwitchedEvent;
import com.drarotro.events.GoToFeedEvent;

import de.greenrobot.event.EventBus;

/**
 * Representation of header of feed item. Can render two types of header : Newest header and Popular header 
 */
public class FeedRenderItemTitle extends LinearLayout {

    private final Context context;
    FeedRenderItemTitleModel feedRenderItemTitleModel;
    Button feedItemTitleButton;
    TextView feedItemTitleText;
    RelativeLayout feedItemTitleContainer;

    public FeedRenderItemTitle(Context context,FeedRenderItemTitleModel feedRenderItemTitleModel) {
        super(context);
        // The model is stored before initControl because initControl calls renderModel, which
        // reads it.
        this.feedRenderItemTitleModel=feedRenderItemTitleModel;
        this.context = context;
        initControl();
    }

    public void setModel(FeedRenderItemTitleModel feedRenderItemTitleModel)
    {
        this.feedRenderItemTitleModel=feedRenderItemTitleModel;
        // Redraws at once. The click listener also reads this field, so the new model's action
        // type and feed ID apply to later clicks.
        renderModel();
    }
    public void renderModel(){                
        feedItemTitleButton.setText(feedRenderItemTitleModel.getButtonText());        
        feedItemTitleText.setText(feedRenderItemTitleModel.getTitleText());
        // The feed ID maps to a palette slot, and that slot to one color used for both the button
        // background and the title text.
        int colorPos= FeedComposer.getInstance().getFeedColorPosition(feedRenderItemTitleModel.getFeedId());
        int colorBack=ColorsPalette.getColorForPosition(colorPos);
        feedItemTitleButton.setTextColor(Color.WHITE);
        feedItemTitleButton.setBackgroundColor(colorBack);
        
        feedItemTitleText.setTextColor(colorBack);
        setBackgroundColor(getResources().getColor(R.color.indx_background));
        
    }

    public void initControl()
    {        
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feed_renderer_item_title, this, true);
        
        feedItemTitleButton=(Button)findViewById(R.id.feedItemTitleButton);
        feedItemTitleText=(TextView)findViewById(R.id.feedItemTitleText);
        feedItemTitleContainer=(RelativeLayout)findViewById(R.id.feedItemTitleContainer);
        // Runs only after the views are bound, since renderModel writes to them.
        renderModel();
        feedItemTitleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedId=feedRenderItemTitleModel.getFeedId();
                // Any other action type, including null, falls to the date sort.
                if(feedRenderItemTitleModel.getActionType()== FeedRenderItemTitleModel.ActionType.SHOW_POPULAR)
                    FeedComposer.getInstance().setFeedSortType(feedId, ApiPage.SortType.vote);
                else
                    FeedComposer.getInstance().setFeedSortType(feedId, ApiPage.SortType._dateParsed);
                // The sort type is stored before either event is posted, and the switch event goes
                // out before the go-to event, both carrying the same feed ID.
                FeedSwitchedEvent feedSwitchedEvent=new FeedSwitchedEvent();                
                feedSwitchedEvent.setFeedId(feedId);
                EventBus.getDefault().post(feedSwitchedEvent);
                
                GoToFeedEvent goToFeedEvent=new GoToFeedEvent();
                goToFeedEvent.setFeedId(feedRenderItemTitleModel.getFeedId());
                EventBus.getDefault().post(goToFeedEvent);
            } 
        });                
    }
}
