/*
 * Supplies the tab strip with one tab view per feed held by the FeedComposer singleton, and
 * CustomTabViewProvider builds each view. The count and the items are read from the feed list on
 * every call, so they follow changes to that list.
 */
package com.jalbetix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarotro.composers.FeedComposer;
import com.drarotro.views.blocks.CustomAddTabViewProvider;
import com.drarotro.views.blocks.CustomTabViewProvider;

public class TabsFeedsAdapter extends BaseAdapter {

    CustomTabViewProvider customTabViewProvider;
    CustomAddTabViewProvider customAddTabViewProvider;
    Context context;


    public TabsFeedsAdapter(Context context, CustomTabViewProvider customTabViewProvider, CustomAddTabViewProvider customAddTabViewProvider) {
        this.context = context;
        this.customTabViewProvider = customTabViewProvider;
        this.customAddTabViewProvider = customAddTabViewProvider;
    }

    @Override
    public boolean hasStableIds(){
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the hash of the feed's id string, so feeds with equal ids share an item
        // id, which matters because hasStableIds returns true.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return customTabViewProvider.getViewForPosition(position, convertView);
    }

    @Override
    public int getCount() {
        return FeedComposer.getInstance().getFeedsList().size();
    }

    @Override
    public Object getItem(int position) {
        String curFeedId = FeedComposer.getInstance().getFeedByPosition(position).get_id();
        return curFeedId;
    }
}
