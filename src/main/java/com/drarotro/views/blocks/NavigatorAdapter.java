/*
 * Adapts the navigator's drag-sort list. Position 0 is a NavigatorTop header, the last position is
 * a NavigatorBottom footer, and each position between them is one feed id from feedsOrder.
 * feedsOrder is a copy of the composer's regular feed ids taken at construction. reorder moves ids
 * inside that copy, and Navigator reads the result through getFeedsOrder when it commits. Feed
 * rows find their InterestItemModel by id in the list that Navigator owns and passes in.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;
import com.drarotro.models.InterestItemModel;
import com.drarotro.views.fragments.article.Clearable;

import java.util.ArrayList;
import java.util.List;

public class NavigatorAdapter extends BaseAdapter implements Clearable{

    /**
     * getItem returns these markers for the header and footer positions instead of a feed id.
     */
    public static final String NAV_TOP = "NAV_TOP";
    public static final String NAV_BOTTOM = "NAV_BOTTOM";

    Context context;
    List<InterestItemModel> interestItemModels;

    LayoutInflater lInflater;
    FeedComposer feedComposer;


    private boolean editMode = false;

    /**
     * Keeps drags from touching the composer's list until Navigator saves the order. getFeedsOrder
     * returns this live list, not a copy.
     */
    List<String> feedsOrder;



    public NavigatorAdapter(Context context, List<InterestItemModel> interestItemModels) {

        this.context = context;

        this.interestItemModels = interestItemModels;
        this.feedComposer = FeedComposer.getInstance();

        this.feedsOrder = new ArrayList<>(feedComposer.getOnlyRegularFids());

        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<String> getFeedsOrder() {
        return feedsOrder;
    }

    /**
     * Positions are offset by one for the header, and a drop onto the header or footer is ignored.
     * Example: with [a,b,c], a move from 1 to 3 removes index 0 to give [b,c], then inserts at
     * index 2 to give [b,c,a].
     */
    public void reorder(int from, int to) {

        // to == 0 - т.е. это NavigatorTop
        // to == 1+feedsOrder.size() - т.е. это NavigatorBottom

        if(to==0) return;
        if(to==(feedsOrder.size()+1)) return;

        String feedFrom = feedsOrder.get(from-1);
        String feedTo = feedsOrder.get(to-1);

        // далее перемещаем саму запись
        feedsOrder.remove(from-1);
        feedsOrder.add(to-1,feedFrom);

    }

    @Override
    public int getCount() {
        // With no feeds the count is 2: the header at 0 and the footer at 1.
        return feedsOrder.size()+2; // +2 за счет Top и Bottom, которые не сами фиды, но реализованы как пункты списка
    }

    @Override
    public Object getItem(int position) {
        return position==0?NAV_TOP:(position==feedsOrder.size()+1?NAV_BOTTOM:feedsOrder.get(position-1));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are reordered.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;


        Logger.log("gtyak position="+position);
        Logger.log("gtyak feedsOrder.size()="+feedsOrder.size());

        // The header and footer are built new on every call and never recycled. The footer gets
        // the current editMode so its label matches.
        if(position==0) {
            Logger.log("gtyak TOP");
            view = new NavigatorTop(context);
        } else if(position==feedsOrder.size()+1) {
            Logger.log("fyshk BOTTOM editMode="+editMode);
            view = new NavigatorBottom(context, editMode);
        } else {
            Logger.log("gtyak FEEDS!");

            String feedId = feedsOrder.get(position-1);

            feedComposer.getFeedModelById(feedId);
            InterestItemModel interestItemModel = null;
            // A linear search in which the last match wins. The model must be present, because it
            // is used without a null check.
            for(InterestItemModel interestItemModelX: interestItemModels) {
                if(interestItemModelX.getFeedId().equals(feedId)) {
                    interestItemModel = interestItemModelX;
                }
            }

            // Stores the index within feedsOrder, without the header offset.
            interestItemModel.setCurrentPosition(position-1); // устанавливаем свой настоящий индекс

            // Only a recycled NavigatorItemRenderer is reused, since convertView may be a header
            // or footer view.
            if(convertView!=null && convertView instanceof NavigatorItemRenderer) {
                view = convertView;
                ((NavigatorItemRenderer) view).updateModel(interestItemModel, editMode);
            } else {
                view = new NavigatorItemRenderer(context, interestItemModel, editMode);
            }
        }

        return view;
    }


    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    @Override
    public void clearAll() {
        lInflater = null;
        feedComposer = null;
        context = null;
        feedsOrder = null;
        interestItemModels = null;
    }
}
