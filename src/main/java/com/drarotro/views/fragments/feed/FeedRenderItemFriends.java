package com.drarotro.views.fragments.feed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Row for TypeFeed.FRIEND. The adapter binds no data to it, so it is an empty row.
 */
public class FeedRenderItemFriends extends LinearLayout {

    public FeedRenderItemFriends(Context context) {
        super(context);
    }
}
