/*
 * Lists RSS streams for an address and adds a chosen one as a feed. setStreamsAndRssModel and
 * setProcessedUri must be called before the view is created, because onViewCreated reads both. A
 * given list is rendered at once, while a null one triggers scan, which asks RemoteService to scan
 * processedUri and renders the parsed result. Each row's add button calls addStream, which first
 * turns the address into a stream on the server and then passes the first returned stream to
 * FeedComposer; success posts a PopBackState, and failure re-enables the button.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.enums.TagType;
import com.drarotro.events.PopBackState;
import com.drarotro.models.FeedModel;
import com.drarotro.models.StreamModel;
import com.drarotro.views.fragments.feed.FeedTabs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the RSS streams found on an address (DisplayRssSeletorEvent from the add panel). Without
 * streams given in setStreamsAndRssModel it asks the server to scan processedUri (POST
 * /peep/scan). Adding one turns its address into a server stream (POST /peep/toStream) and then
 * adds that stream as a feed.
 */
public class RssSelector extends Fragment {
    public static String TAG = "RssSelector";
    /**
     * null means no list was supplied and a scan is needed; an empty list means none was found.
     */
    private List<StreamModel> streamsAndRssModel;
    private String processedUri;
    TextView rssSelectorStatus;
    LinearLayout rssSelectorStreams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rss_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.rssSelectorTitle)).setText("RSS потоки на " + processedUri);
        rssSelectorStatus = (TextView) view.findViewById(R.id.rssSelectorStatus);
        rssSelectorStreams = (LinearLayout) view.findViewById(R.id.rssSelectorStreams);
        // A supplied list skips the network scan.
        if (streamsAndRssModel != null) {
            renderStreams();
        } else {
            scan();
        }
    }

    private void scan() {
        rssSelectorStatus.setText("Ищем RSS потоки…");
        RemoteService.getInstance().doPeepScan(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                // The parsed list is stored, so the field holds the scan result afterwards.
                streamsAndRssModel = JsonParser.parseStreams(result);
                renderStreams();
            }

            @Override
            public void onApiError(String result) {
                // Both error kinds show the same status.
                showStatus("Не удалось найти RSS потоки");
            }

            @Override
            public void onNetworkError(String result) {
                showStatus("Не удалось найти RSS потоки");
            }
        }, processedUri, false);
    }

    private void renderStreams() {
        // Remote callbacks can arrive after the fragment has left its activity, and then nothing
        // is rendered.
        if (getActivity() == null) {
            return;
        }
        // Clears earlier rows so rendering again does not duplicate them.
        rssSelectorStreams.removeAllViews();
        if (streamsAndRssModel == null || streamsAndRssModel.size() == 0) {
            rssSelectorStatus.setText("RSS потоки не найдены");
            return;
        }
        rssSelectorStatus.setText("Найдено потоков: " + streamsAndRssModel.size());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final StreamModel streamModel : streamsAndRssModel) {
            View row = inflater.inflate(R.layout.rss_selector_item, rssSelectorStreams, false);
            // The stream's address comes from its streamUri tag and is null when the tag is
            // missing.
            final String rssUri = TagType.getByTagType(streamModel.getTags(), TagType.streamUri);
            // Without a name the row shows the address instead.
            String name = streamModel.getName() != null ? streamModel.getName() : rssUri;
            ((TextView) row.findViewById(R.id.rssSelectorItemName)).setText(name);
            final Button addButt = (Button) row.findViewById(R.id.rssSelectorItemAdd);
            addButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so a second tap cannot send another request while the first
                    // runs; onFail turns it back on.
                    addButt.setEnabled(false);
                    // A stream without its own address falls back to the scanned address.
                    addStream(rssUri != null ? rssUri : processedUri, addButt);
                }
            });
            rssSelectorStreams.addView(row);
        }
    }

    private void addStream(String rssUri, final Button addButt) {
        Logger.log("rsspa toStream " + rssUri);
        RemoteService.getInstance().doPeepToStream(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                List<StreamModel> streamModels = JsonParser.parseStreams(result);
                // An empty result counts as a failure.
                if (streamModels.size() == 0) {
                    onFail();
                    return;
                }
                List<StreamModel> toAdd = new ArrayList<StreamModel>();
                // Only the first returned stream is added.
                toAdd.add(streamModels.get(0));
                FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, toAdd, null, null, null, true,
                        new FeedComposer.HaveFeedsApiResults() {
                            @Override
                            public void onApiResultOk(List<FeedModel> feedModels) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "Фид добавлен", Toast.LENGTH_SHORT).show();
                                }
                                // On success the button stays disabled, so the same row cannot be
                                // added twice.
                                PopBackState popBackState = new PopBackState();
                                // The event is tagged with FeedTabs.fmId and posted on the default
                                // EventBus, leaving the navigation to its subscriber.
                                popBackState.setFmId(FeedTabs.fmId);
                                EventBus.getDefault().post(popBackState);
                            }

                            @Override
                            public void onApiResultFail() {
                                onFail();
                            }
                        });
            }

            @Override
            public void onApiError(String result) {
                onFail();
            }

            @Override
            public void onNetworkError(String result) {
                onFail();
            }

            // Shared by every failure path (empty result, server, network and feed-creation
            // errors): each re-enables the button and shows the same toast while attached.
            private void onFail() {
                addButt.setEnabled(true);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Не удалось добавить поток", Toast.LENGTH_SHORT).show();
                }
            }
        }, rssUri, false);
    }

    private void showStatus(String text) {
        // Writes only once the status view has been looked up.
        if (rssSelectorStatus != null) {
            rssSelectorStatus.setText(text);
        }
    }

    public void setStreamsAndRssModel(List<StreamModel> streamsAndRssModel) {
        this.streamsAndRssModel = streamsAndRssModel;
    }

    public void setProcessedUri(String processedUri) {
        // processedUri also forms the screen's title and is the fallback address for streams
        // without their own.
        this.processedUri = processedUri;
    }
}
