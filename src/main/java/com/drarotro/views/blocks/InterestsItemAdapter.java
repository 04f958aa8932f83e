/*
 * Adapts the interests list for a ListView. DELIMITER rows become ListDelimiter title rows holding
 * the row's delimiter text, and every other row becomes an InterestsItemRenderer. In both cases
 * the recycled view is reused only when it is already of the needed class; otherwise a new one is
 * created.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarotro.models.InterestItemModel;

import java.util.List;

/**
 * Rows of the interests (feed templates) list: InterestsItemRenderer for items, a title row for
 * delimiters.
 */
public class InterestsItemAdapter extends BaseAdapter {

    Context context;
    List<InterestItemModel> interestItemModels;

    public InterestsItemAdapter(Context context, List<InterestItemModel> interestItemModels) {
        this.context = context;
        this.interestItemModels = interestItemModels;
    }

    @Override
    public int getCount() {
        // Unlike AddNavItemAdapter, there is no null guard here, so the list must be non-null
        // before the ListView asks for a count.
        return interestItemModels.size();
    }

    @Override
    public Object getItem(int position) {
        return interestItemModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterestItemModel model = interestItemModels.get(position);
        if (model.getType() == InterestItemModel.Type.DELIMITER) {
            ListDelimiter delimiter = convertView instanceof ListDelimiter
                    ? (ListDelimiter) convertView : new ListDelimiter(context);
            delimiter.setText(model.getDelimiterText());
            return delimiter;
        }
        // A recycled ListDelimiter fails this check, so when a position changes from delimiter to
        // item it gets a new renderer.
        if (convertView instanceof InterestsItemRenderer) {
            ((InterestsItemRenderer) convertView).updateModel(model);
            return convertView;
        }
        return new InterestsItemRenderer(context, model);
    }
}
