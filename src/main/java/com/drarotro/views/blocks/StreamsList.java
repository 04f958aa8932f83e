/*
 * Loads every stream for the user's language through StreamsComposer and turns each into a
 * StreamItemModel. Both selection flags start at whether FeedComposer already has a feed id for
 * that stream. The rows are shown in a ListView through an inner adapter. The constructors only
 * build the views; nothing loads until initData or updateData is called. The inited flag then lets
 * initData start at most one load, until updateData, the reload button or a failed load clears it.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarotro.R;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.StreamsComposer;
import com.drarotro.enums.TagType;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.StreamItemModel;
import com.drarotro.models.StreamModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the streams (sites) of the user's language, each with a checkbox that starts checked when
 * the stream already has a feed. Like SearchList, the list instance is shared with the adapter
 * and returned to callers, so it is refilled in place; offline or on error a reload button shows.
 */
public class StreamsList extends LinearLayout {

    /**
     * Only cleared and refilled, never reassigned: the adapter and callers of getStreamItemModels
     * hold this same instance, so a new list would leave them reading the old one.
     */
    List<StreamItemModel> streamItemModels = new ArrayList<StreamItemModel>();
    BaseAdapter adapter;
    private ListView streamsListView;
    private Button streamsListReload;

    Context context;

    /**
     * True from the start of a load until it fails or a reload is asked for; while it is true,
     * initData does nothing, which also keeps a second request from starting while one is pending.
     */
    private boolean inited = false;

    public StreamsList(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public StreamsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.streams_list, this, true);
        streamsListView = (ListView) findViewById(R.id.streamsListView);
        streamsListReload = (Button) findViewById(R.id.streamsListReload);
        // Hidden at first; it appears only when offline mode is on or after a failed load.
        streamsListReload.setVisibility(GONE);
        streamsListReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inited and offline mode are cleared before reloading; otherwise initData
                // would skip the request or just show this button again.
                inited = false;
                streamsListReload.setVisibility(GONE);
                SettingsProvider.getInstance().setOffLineMode(false);
                initData();
            }
        });

        // Reads streamItemModels directly, so once notified it always shows the list's current
        // contents.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return streamItemModels.size();
            }

            @Override
            public Object getItem(int position) {
                return streamItemModels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is refilled with this position's model instead of inflating a new
                // renderer.
                if (convertView instanceof StreamsItemRenderer) {
                    ((StreamsItemRenderer) convertView).updateModel(streamItemModels.get(position));
                    return convertView;
                }
                return new StreamsItemRenderer(context, streamItemModels.get(position));
            }
        };
        streamsListView.setAdapter(adapter);
    }

    private void queryCall() {
        // Set before the request goes out, so calls to initData while the answer is pending do
        // nothing.
        inited = true;
        streamsListReload.setVisibility(GONE);

        // every stream: a name regex that matches any stream name
        CriteriaModel criteriaModelAll = new CriteriaModel();
        criteriaModelAll.getTags().add("regex:" + TagType.streamName.getPrefix() + ".*");
        List<CriteriaModel> criteriaModels = new ArrayList<CriteriaModel>();
        criteriaModels.add(criteriaModelAll);

        // The answer comes back through the handler below rather than as a return value, so the
        // rows stay as they were until onHaveStreams or onError runs.
        StreamsComposer.getInstance().getStreamListByQuery(criteriaModels, "", false,
                SettingsProvider.getInstance().getLang(), new StreamsComposer.StreamsDataHandler() {
                    @Override
                    public void onHaveStreams(List<StreamModel> streamModels) {
                        // Clearing first makes a reload replace the rows instead of appending to
                        // them, so no stream is listed twice.
                        streamItemModels.clear();
                        for (StreamModel streamModel : streamModels) {
                            // A non-null feed id marks the stream as already added; both flags get
                            // this value, so a later change to userSelected can be told apart from
                            // the starting state.
                            boolean haveFeed = FeedComposer.getInstance().getStreamFeedId(streamModel) != null;
                            StreamItemModel streamItemModel = new StreamItemModel();
                            streamItemModel.setStreamModel(streamModel);
                            streamItemModel.setInitiallyUserSelected(haveFeed);
                            streamItemModel.setUserSelected(haveFeed);
                            streamItemModels.add(streamItemModel);
                        }
                        // Scrolls back to the top before notifying, so a refreshed list starts at
                        // its first stream.
                        streamsListView.setSelection(0);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        // Clears inited so the next initData or a reload tries again; the rows
                        // from the last good load stay in place.
                        inited = false;
                        streamsListReload.setVisibility(VISIBLE);
                    }
                }, false);
    }

    /**
     * In offline mode, the reload button is shown instead of loading the streams.
     */
    public void initData() {
        if (!inited) {
            // Offline, no request is made and only the reload button appears, with inited left
            // false.
            if (!SettingsProvider.getInstance().isOffLineMode()) {
                queryCall();
            } else {
                streamsListReload.setVisibility(VISIBLE);
            }
        }
    }

    public void updateData() {
        // Forces a new load even after a successful one, unless offline mode is on.
        inited = false;
        initData();
    }

    /**
     * Returns the live list, not a copy; each successful load refills it with new row objects, so
     * userSelected flags that callers set on the old rows are lost.
     */
    public List<StreamItemModel> getStreamItemModels() {
        return streamItemModels;
    }
}
