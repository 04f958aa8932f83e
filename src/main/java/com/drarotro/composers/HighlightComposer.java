/*
 * Caches highlight models per feed and article under the key fid_aid. Cache misses are filled from
 * DBService, and putAll accepts bulk inserts for one feed.
 */
package com.drarotro.composers;

import com.drarotro.composers.db.DBService;
import com.drarotro.models.HighlightModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighlightComposer {

    private static HighlightComposer instance;

    private HighlightComposer() {
    }

    private final Map<String, HighlightModel> higlightsComposed = new HashMap<>();


    public static HighlightComposer getInstance() {
        if (instance == null) {
            instance = new HighlightComposer();
        }
        return instance;
    }

    /**
     * Example: fid f1 and aid a9 give f1_a9.
     */
    public static String getHighlightId(String fid, String aid) {
        return fid + "_" + aid;
    }

    public HighlightModel getHighlight(String fid, String aid) {
        String id = getHighlightId(fid, aid);
        HighlightModel highlightModel;
        // A null from the database is cached too. A null entry fails this check, though, so the
        // next call for that id asks the database again.
        if (higlightsComposed.get(id) != null) {
            highlightModel = higlightsComposed.get(id);
        } else {
            highlightModel = DBService.getInstance().getHighlightModel(id);
            higlightsComposed.put(id, highlightModel);

        }
        return highlightModel;
    }


    public void clearAll() {
        higlightsComposed.clear();
    }

    /**
     * Each model is keyed by the given fid and its own article id, replacing any cached entry with
     * that key.
     */
    public void putAll(String fid, List<HighlightModel> highlightModels) {

        for (HighlightModel highlightModel : highlightModels) {

            String id = getHighlightId(fid, highlightModel.getArticleId());
            higlightsComposed.put(id, highlightModel);

        }

    }
}
