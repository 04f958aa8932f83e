package com.drarotro.views.fragments.feed;

import android.app.Activity;
import android.content.Context;

import com.drarotro.views.blocks.LoadMoreHorizontal;

/**
 * Row for TypeFeed.LOAD_MORE: the feed's load-more footer (LoadMoreHorizontal) used as a list row.
 * The adapter's context is FeedView's activity.
 */
public class FeedRenderItemLoadMore extends LoadMoreHorizontal {

    public FeedRenderItemLoadMore(Context context) {
        // The cast throws ClassCastException when the context is not an Activity, such as the
        // application context.
        super((Activity) context);
    }
}
