/*
 * Adapts the SearchItemModel rows for a ListView. DELIMITER rows become ListDelimiter title rows
 * and all other rows become SearchItemRenderer views. Each row reuses a recycled view only when
 * that view is already the right class.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarotro.models.SearchItemModel;

import java.util.List;

/**
 * Rows of the searches list: SearchItemRenderer for items, a title row for delimiters.
 */
public class SearchItemAdapter extends BaseAdapter {

    Context context;
    /**
     * Kept by reference, so changes to the caller's list show after notifyDataSetChanged; the list
     * must not be null, or getCount throws.
     */
    List<SearchItemModel> searchItemModels;

    public SearchItemAdapter(Context context, List<SearchItemModel> searchItemModels) {
        this.context = context;
        this.searchItemModels = searchItemModels;
    }

    @Override
    public int getCount() {
        return searchItemModels.size();
    }

    @Override
    public Object getItem(int position) {
        return searchItemModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItemModel model = searchItemModels.get(position);
        if (model.getType() == SearchItemModel.Type.DELIMITER) {
            ListDelimiter delimiter = convertView instanceof ListDelimiter
                    ? (ListDelimiter) convertView : new ListDelimiter(context);
            delimiter.setText(model.getDelimiterText());
            return delimiter;
        }
        if (convertView instanceof SearchItemRenderer) {
            ((SearchItemRenderer) convertView).updateModel(model);
            return convertView;
        }
        return new SearchItemRenderer(context, model);
    }
}
