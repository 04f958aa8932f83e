/*
 * Turns the add-source panel's AddNavItemModel rows into ListView views. getView switches on each
 * model's type. If the recycled convertView is already the renderer class for that type, it is
 * refreshed with the new data; otherwise a new renderer is built. TAG_CURRENT and TAG share the
 * tag renderer. Any type without its own case, which in the enum leaves only DELIMITER, becomes a
 * ListDelimiter row.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows of the add-source panel: each AddNavItemModel type gets its renderer, reused when the
 * recycled row is of the same kind.
 */
public class AddNavItemAdapter extends BaseAdapter {

    Context context;
    List<AddNavItemModel> addNavItemModels;

    public AddNavItemAdapter(Context context, List<AddNavItemModel> addNavItemModels) {
        this.context = context;
        this.addNavItemModels = addNavItemModels;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getItem or getView for a position.
        return addNavItemModels == null ? 0 : addNavItemModels.size();
    }

    @Override
    public Object getItem(int position) {
        return addNavItemModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddNavItemModel model = addNavItemModels.get(position);
        switch (model.getType()) {
            case FEED_TEMPLATE:
                if (convertView instanceof AddNavFeedTemplateItemRenderer) {
                    ((AddNavFeedTemplateItemRenderer) convertView).updateModel(model, position);
                    return convertView;
                }
                return new AddNavFeedTemplateItemRenderer(context, model, position);
            case STREAM:
                // On reuse only the stream model is passed in; the renderer keeps the
                // feedIdProvider it was built with.
                if (convertView instanceof AddNavStreamItemRenderer) {
                    ((AddNavStreamItemRenderer) convertView).updateModel(model.getStreamModel());
                    return convertView;
                }
                return new AddNavStreamItemRenderer(context, model.getStreamModel(), model.getFeedIdProvider());
            case STREAM_RSS:
                if (convertView instanceof AddNavRSSItemRenderer) {
                    ((AddNavRSSItemRenderer) convertView).updateModel(model.getInput());
                    return convertView;
                }
                return new AddNavRSSItemRenderer(context, model.getInput());
            case TAG_CURRENT:
            // TAG_CURRENT falls through to TAG, so both kinds render their tag string in the same
            // way.
            case TAG:
                if (convertView instanceof AddNavTagItemRenderer) {
                    ((AddNavTagItemRenderer) convertView).updateModel(model.getTag());
                    return convertView;
                }
                return new AddNavTagItemRenderer(context, model.getTag(), model.getFeedIdProvider());
            default:
                // Reached by DELIMITER; a null type never gets here, because switching on a null
                // enum throws NullPointerException.
                ListDelimiter delimiter = convertView instanceof ListDelimiter
                        ? (ListDelimiter) convertView : new ListDelimiter(context);
                delimiter.setText(model.getDelimiterText());
                return delimiter;
        }
    }
}
