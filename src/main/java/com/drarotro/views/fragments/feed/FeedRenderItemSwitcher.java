package com.drarotro.views.fragments.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarotro.R;
import com.drarotro.views.blocks.SwitcherBlock;

/**
 * Representation of feed switcher feed
 */
public class FeedRenderItemSwitcher extends LinearLayout {
    /**
     * Inflates its layout and hands the feed id to its switcher block, which wires its own buttons.
     * The container and button fields are not bound here.
     */
    private final Context context;
    String feedId;
    FeedRenderItemTitleModel feedRenderItemTitleModel;
    SwitcherBlock feedRenderItemSwitcher;
    LinearLayout feedItemSwitcherContainer;
    Button feedItemSwitcherRightButton;
    Button feedItemSwitcherLeftButton;

    public FeedRenderItemSwitcher(Context context,String feedId) {
        super(context);
        this.context = context;
        this.feedId=feedId;
        initControl();
    }

    /**
     * Attaches the layout to this view; no listeners are set.
     */
    public void initControl()
    {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feed_renderer_item_switcher, this, true);
        feedRenderItemSwitcher = (SwitcherBlock) findViewById(R.id.feedRenderItemSwitcher);
        feedRenderItemSwitcher.setFeedId(feedId);
    }


}
