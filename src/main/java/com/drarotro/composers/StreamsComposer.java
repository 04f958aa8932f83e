/*
 * Gives the streams for a set of tag criteria, answering from an in-memory map when it can and
 * otherwise from the server. getStreamListByQuery checks the map, asks RemoteService when needed,
 * parses the answer with JsonParser, stores the list and hands it to the StreamsDataHandler;
 * clearAll empties the map so the next call asks the server.
 */
package com.drarotro.composers;

import com.drarotro.common.Logger;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.StreamModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Streams (sites) found by tag criteria, kept in memory per query and language.
 */
public class StreamsComposer {

    private static StreamsComposer instance;

    private final Map<String, List<StreamModel>> streamsComposed = new HashMap<>();

    private StreamsComposer() {
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static StreamsComposer getInstance() {
        if (instance == null) {
            instance = new StreamsComposer();
        }
        return instance;
    }

    /**
     * Answers from memory unless needUpdate is set or the query was never asked; otherwise asks
     * the server with the given criteria.
     */
    public void getStreamListByQuery(List<CriteriaModel> criteriaModels, String query, boolean needUpdate, String lang,
                                     final StreamsDataHandler streamsDataHandler, boolean skipProgressBar) {
        // The key joins language and query, e.g. "en" and "cats" give "en:cats"; the criteria
        // themselves are not part of the key.
        final String key = lang + ":" + query;
        if (!needUpdate && streamsComposed.get(key) != null) {
            streamsDataHandler.onHaveStreams(streamsComposed.get(key));
            return;
        }
        // Only a successful answer is stored; on either error the map is left as it was and the
        // handler gets onError.
        RemoteService.getInstance().getStreams(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                List<StreamModel> streamModels = JsonParser.parseStreams(result);
                Logger.log("strm9 streams=" + streamModels.size());
                streamsComposed.put(key, streamModels);
                streamsDataHandler.onHaveStreams(streamModels);
            }

            @Override
            public void onApiError(String result) {
                streamsDataHandler.onError();
            }

            @Override
            public void onNetworkError(String result) {
                streamsDataHandler.onError();
            }
        }, criteriaModels, skipProgressBar);
    }

    public void clearAll() {
        streamsComposed.clear();
    }

    public interface StreamsDataHandler {
        void onHaveStreams(List<StreamModel> streamModels);

        void onError();
    }
}
