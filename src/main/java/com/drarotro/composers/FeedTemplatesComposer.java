/*
 * Keeps one shared in-memory map of feed templates keyed by template id and answers lookups over
 * it. putFeedTemplate fills the map and skips disabled templates. loadAllFeedTemplates either
 * hands the cached templates to a callback or, when the map is empty, asks the remote service for
 * templates tagged with the requested language and with oneapp, then parses the JSON reply for the
 * callback. Several queries check the regular feeds held by FeedComposer to split templates into
 * those a feed's query points to and those no feed uses. All of this state lives in the single
 * instance returned by getInstance.
 */
package com.drarotro.composers;

import com.drarotro.common.Logger;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.enums.TagType;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedTemplatesComposer {

    /**
     * Keyed by template id. As a HashMap it has no defined iteration order, and that order may
     * change as templates are added, so the positions used by getFeedTemplateModelByPos are not
     * stable.
     */
    private final Map<String, FeedTemplateModel> feedTemplatesComposed = new HashMap<>();
    private static FeedTemplatesComposer instance;

    public static FeedTemplatesComposer getInstance() {
        if (instance == null) {
            instance = new FeedTemplatesComposer();
        }
        return instance;
    }

    public FeedTemplateModel getFeedTemplate(String feedTemplateId) {
        return feedTemplatesComposed.get(feedTemplateId);
    }

    /**
     * Templates whose status is FEED_DISABLED are dropped. Any other template replaces an earlier
     * one with the same id.
     */
    public void putFeedTemplate(FeedTemplateModel feedTemplateModel) {
        if (feedTemplateModel.getStatus() != FeedTemplateModel.Status.FEED_DISABLED) {
            feedTemplatesComposed.put(feedTemplateModel.getId(), feedTemplateModel);
        }
    }

    /**
     * Builds the expected tag string with TagType.newTag and compares it for exact equality with
     * each of the template's tags. A null template gives false, and so does a template with no
     * matching tag.
     */
    public boolean containsTag(FeedTemplateModel feedTemplateModel, TagType tagType, String tagvalue) {

        String tagToCheck = TagType.newTag(tagType, tagvalue);

        if (feedTemplateModel != null) {

            for (String tag : feedTemplateModel.getTags()) {

                Logger.log("opabrqt tag=" + tag);
                Logger.log("opabrqt tagToCheck=" + tagToCheck);

                if (tag.equals(tagToCheck)) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Returns the live map, not a copy, so clearing or editing it changes what every lookup here
     * sees; loadAllFeedTemplates relies on this to clear the cache.
     */
    public Map<String, FeedTemplateModel> getFeedTemplatesComposed() {
        return feedTemplatesComposed;
    }


    private FeedTemplatesComposer() {
    }

    /**
     * Walks the map's entries counting from zero and returns the value at index pos. A negative
     * pos, or one at or beyond the map size, gives null. Example: with three templates, pos 2
     * gives the last one visited and pos 3 gives null.
     */
    public FeedTemplateModel getFeedTemplateModelByPos(int pos) {
        int i = 0;
        FeedTemplateModel feedTemplateModel = null;
        for (Map.Entry<String, FeedTemplateModel> entry : feedTemplatesComposed.entrySet()) {

            if (pos == i) {
                feedTemplateModel = entry.getValue();
                break;
            }

            i++;
        }

        return feedTemplateModel;
    }

    /**
     * True only when some regular feed's query references a template with this id. It rebuilds the
     * full map of used templates on each call, so the cost grows with templates times feeds.
     */
    public boolean isUserSelectedFeedTemplate(String templateId) {

        boolean result = true;

        Map<String, FeedTemplateModel> userSelectedTemplates = getUserSelectedTemplates(true);

        for (Map.Entry<String, FeedTemplateModel> entry : userSelectedTemplates.entrySet()) {

            FeedTemplateModel feedTemplateModel = entry.getValue();
            if (feedTemplateModel.getId().equals(templateId)) {
                return result;
            }
        }

        return false;
    }

    /**
     * Returns fids in which this template is used
     */
    public List<String> getFeedIdsContainingTemplate(String templateId) {
        List<String> feedIds = new ArrayList<>();

        List<String> regularFeeds = FeedComposer.getInstance().getOnlyRegularFids();

        for (String feedId : regularFeeds) {

            FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
            // Feeds without a query or without a template id are skipped, not matched. The
            // comparison is exact string equality.
            if (feedModel != null && feedModel.getQuery() != null && feedModel.getQuery().getTemplateId() != null && feedModel.getQuery().getTemplateId().equals(templateId)) {
                feedIds.add(feedId);
            }
        }


        return feedIds;
    }


    /**
     * Returns templates that are already used in feeds when selected is true,
     * otherwise templates that are not used in feeds
     */
    public Map<String, FeedTemplateModel> getUserSelectedTemplates(boolean selected) {

        List<String> regularFeeds = FeedComposer.getInstance().getOnlyRegularFids();

        // A LinkedHashMap keeps the result in the order the templates were visited in the cache
        // map.
        Map<String, FeedTemplateModel> userTemplates = new LinkedHashMap<>();

        for (Map.Entry<String, FeedTemplateModel> entry : feedTemplatesComposed.entrySet()) {

            FeedTemplateModel feedTemplateModel = entry.getValue();

            boolean inFeed = false;
            // Each template is checked against every regular feed, so inFeed is true when at least
            // one feed's query names this template's id.
            for (String feedId : regularFeeds) {

                FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
                if (feedModel != null && feedModel.getQuery() != null && feedModel.getQuery().getTemplateId() != null && feedModel.getQuery().getTemplateId().equals(feedTemplateModel.getId())) {
                    inFeed = true;
                }
            }

            // Example: templates A and B with a single feed using A give {A} for selected true and
            // {B} for selected false. The two results never overlap and together cover the cache.
            if (selected) {
                if (inFeed) {
                    userTemplates.put(feedTemplateModel.getId(), feedTemplateModel);
                }
            } else {
                if (!inFeed) {
                    userTemplates.put(feedTemplateModel.getId(), feedTemplateModel);
                }
            }

        }

        return userTemplates;
    }

    /**
     * Returns the template at the given position among templates that are not used in feeds
     */
    public FeedTemplateModel getNotUserSelectedTemplatesByPosition(int pos) {

        // Positions count only within the unused templates, so pos 0 is the first template that no
        // regular feed references. An out-of-range pos gives null.
        Map<String, FeedTemplateModel> notUserSelectedTemplates = getUserSelectedTemplates(false);

        int i = 0;
        FeedTemplateModel feedTemplateModel = null;
        for (Map.Entry<String, FeedTemplateModel> entry : notUserSelectedTemplates.entrySet()) {
            if (pos == i) {
                feedTemplateModel = entry.getValue();
                break;
            }

            i++;
        }

        return feedTemplateModel;
    }



    /**
     * Same live map as getFeedTemplatesComposed.
     */
    public Map<String, FeedTemplateModel> getFeedTemplates() {
        return feedTemplatesComposed;
    }

    public void loadAllFeedTemplates(final FeedTemplatesDataHandler feedTemplatesDataHandler,
                                     boolean needUpdate, String lang, boolean skipProgressBar) {

        Logger.log("opabrqt");

        // needUpdate empties the cache, which forces the remote fetch below.
        if (needUpdate) {
            getInstance().getFeedTemplatesComposed().clear();
        }

        String tagLang = TagType.newTag(TagType.lang, lang);

        List<String> tagLangList = new ArrayList<>();
        tagLangList.add(tagLang);

        // The second tag is also built with TagType.lang, using the fixed value oneapp. Both
        // single-tag lists go to getTemplates together.
        String tagOneApp = TagType.newTag(TagType.lang, "oneapp");

        List<String> tagOneAppList = new ArrayList<>();
        tagOneAppList.add(tagOneApp);


        List<List<String>> tagsList = new ArrayList<>();
        tagsList.add(tagLangList);
        tagsList.add(tagOneAppList);


        Logger.log("opabrqt tagsList=" + tagsList);

        // The remote fetch runs only when the cache is empty. This method passes the parsed
        // templates straight to the handler and does not store them in the map.
        if (getInstance().getFeedTemplatesComposed().size() == 0) {
            Logger.log("opabrqt not in memory");
            RemoteService.getInstance().getTemplates(new RemoteServiceResults() {
                @Override
                public void onOk(String result) {
                    Logger.log("opabrqt result=" + result);
                    List<FeedTemplateModel> feedTemplateModels = JsonParser.parseAllFeedTemplates(result);
                    feedTemplatesDataHandler.onHaveFeedTemplates(feedTemplateModels);
                }

                // API and network errors both reach the handler as onError, without the response
                // text.
                @Override
                public void onApiError(String result) {
                    feedTemplatesDataHandler.onError();
                }

                @Override
                public void onNetworkError(String result) {
                    feedTemplatesDataHandler.onError();
                }
            }, tagsList, null, skipProgressBar);
        } else {
            Logger.log("opabrqt in memory");
            // The cached templates are copied into a new list, in the map's iteration order,
            // before being handed over.
            List<FeedTemplateModel> feedTemplateModels = new ArrayList<>(feedTemplatesComposed.values());
            feedTemplatesDataHandler.onHaveFeedTemplates(feedTemplateModels);
        }
    }


    /**
     * Callback for loadAllFeedTemplates. Each load calls exactly one of its methods, either
     * directly on the cache path or from the remote service callbacks.
     */
    public interface FeedTemplatesDataHandler {
        void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplateModels);
        void onError();
    }

}
