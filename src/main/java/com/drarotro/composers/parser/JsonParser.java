/*
 * Reads the API server's JSON answers into models with org.json and stores each part where the
 * composers look it up: SQLite through DBService and the memory maps of SocialComposer,
 * ImagesComposer, HighlightComposer, CriteriasComposer and FeedTemplatesComposer. The public
 * methods that take an answer string log a JSONException instead of throwing it, and whatever was
 * read and stored before the error stays. The private helpers build one model from one object, and
 * strings turns optional arrays into lists. Query answers are tied back to the client's own
 * request by asking FeedComposer for the ApiQuery of each qid.
 */
package com.drarotro.composers.parser;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.CriteriasComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.composers.HighlightComposer;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.composers.SocialComposer;
import com.drarotro.composers.api.ApiQuery;
import com.drarotro.composers.db.DBFeedStruct;
import com.drarotro.composers.db.DBService;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ClientDocActModel;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.DocActModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.HighlightModel;
import com.drarotro.models.ImageMetaModel;
import com.drarotro.models.QueryModel;
import com.drarotro.models.StreamModel;
import com.drarotro.models.UserModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the API server's answers into models and stores them where the composers read them back
 * (SQLite through DBService, and the composers' memory caches).
 *
 * Answer shapes:
 * - feeds: {"feeds":[feed]}, feed = {"_id","name","status","query":{"criteriaIds":[],
 *   "criterias":[criteria],"templateId","gcmTopicKey"}}
 * - queries and docs: {"queries":{qid:{"total":n,"hits":[{"id","pointer","timestamp"}],
 *   "highlights":[{"id","title","sumtext"}]}},"docs":[article],"docActs":[{"id","voteUp","delta"}],
 *   "clientDocActs":[{"id","vote","view","mark"}],"imageMetas":[{"id","w1024":{"w","h","size",
 *   "type"},"w512":…,"w256":…,"sw128":…}]}
 * - feed templates: {"feedTemplates":[{"_id","name","status","tags":[],"criteriaIds":[]}],
 *   "criterias":[criteria]}, criteria = {"_id","name","tags":[],"status"}
 * - streams: {"streams":[{"_id","name","image","tags":[]}]}
 * - suggests: {"suggests":["…"]}
 * - vote: {"docAct":{…},"clientDocAct":{…}}
 * - user: {"uid","name","moderator"}
 */
public class JsonParser {

    /**
     * Reads the server's feeds; all of them are REGULAR feeds. With replaceAll the stored feed
     * list is replaced by these, otherwise they are added or updated in it; saveToDb stores them.
     */
    public static List<FeedModel> parseAllFeedsApi(String json, boolean replaceAll, boolean saveToDb) {
        // Filled as feeds are read, so a JSONException part way keeps the feeds before it, and
        // those are still saved below.
        List<FeedModel> feedModels = new ArrayList<>();
        try {
            // A missing "feeds" key throws here and leaves the list empty.
            JSONArray feedsArray = new JSONObject(json).getJSONArray("feeds");
            for (int i = 0; i < feedsArray.length(); i++) {
                feedModels.add(parseFeed(feedsArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.log("parser feeds error=" + e.getMessage());
        }
        // The save runs after the catch, so it also runs after a parse error; with replaceAll the
        // table is cleared even when no feed was read.
        if (saveToDb) {
            if (replaceAll) {
                DBService.getInstance().clearFeeds();
            }
            // The stored ids are read after any clearing, so with replaceAll this list is empty
            // and every feed is added; null entries from getFeedsList are skipped.
            List<String> storedIds = new ArrayList<>();
            for (FeedModel storedFeed : DBService.getInstance().getFeedsList()) {
                if (storedFeed != null) {
                    storedIds.add(storedFeed.get_id());
                }
            }
            for (FeedModel feedModel : feedModels) {
                // A feed whose id is already stored is updated rather than added, so saving the
                // same answer twice calls addFeed only once per feed.
                if (storedIds.contains(feedModel.get_id())) {
                    DBService.getInstance().updateFeed(feedModel);
                } else {
                    DBService.getInstance().addFeed(feedModel);
                }
            }
        }
        return feedModels;
    }

    /**
     * The feed stored as JSON in the feeds table; null when it can't be read.
     */
    public static FeedModel getFeedModelFromJson(String json) {
        try {
            // Reads the text that parseFeed kept with setJson, so a stored feed comes back through
            // the same rules as a fresh one.
            return parseFeed(new JSONObject(json));
        } catch (JSONException e) {
            Logger.log("parser feed error=" + e.getMessage());
            return null;
        }
    }

    private static FeedModel parseFeed(JSONObject feedObject) throws JSONException {
        FeedModel feedModel = new FeedModel();
        // _id is required: getString throws when it is missing, which ends the caller's loop at
        // this feed.
        feedModel.set_id(feedObject.getString("_id"));
        feedModel.setName(feedObject.optString("name", ""));
        // Type is not read from the answer; every parsed feed, including one read back from the
        // table, is REGULAR.
        feedModel.setType(FeedModel.Type.REGULAR);
        // A missing status reads as FEED_ENABLED.
        feedModel.setStatus(FeedModel.Status.valueOf(feedObject.optString("status", FeedModel.Status.FEED_ENABLED.name())));
        QueryModel queryModel = new QueryModel();
        JSONObject queryObject = feedObject.optJSONObject("query");
        // Without a query object the feed keeps an empty QueryModel rather than null.
        if (queryObject != null) {
            queryModel.getCriteriaIds().addAll(strings(queryObject.optJSONArray("criteriaIds")));
            JSONArray criteriasArray = queryObject.optJSONArray("criterias");
            for (int i = 0; criteriasArray != null && i < criteriasArray.length(); i++) {
                queryModel.getCriterias().add(parseCriteria(criteriasArray.getJSONObject(i)));
            }
            // The null fallback leaves templateId and gcmTopicKey null when the keys are absent.
            queryModel.setTemplateId(queryObject.optString("templateId", null));
            queryModel.setGcmTopicKey(queryObject.optString("gcmTopicKey", null));
        }
        feedModel.setQuery(queryModel);
        // The raw object text is kept so getFeedModelFromJson can rebuild the model from the
        // stored row.
        feedModel.setJson(feedObject.toString());
        return feedModel;
    }

    private static CriteriaModel parseCriteria(JSONObject criteriaObject) {
        CriteriaModel criteriaModel = new CriteriaModel();
        // Unlike a feed, a criteria with no _id or name still parses, with those fields null.
        criteriaModel.setId(criteriaObject.optString("_id", null));
        criteriaModel.setName(criteriaObject.optString("name", null));
        criteriaModel.getTags().addAll(strings(criteriaObject.optJSONArray("tags")));
        // Status is set only when present, so an absent one keeps CriteriaModel's own value.
        if (criteriaObject.has("status")) {
            criteriaModel.setStatus(CriteriaModel.Status.valueOf(criteriaObject.optString("status")));
        }
        return criteriaModel;
    }

    /**
     * Stores the articles, the feed tables of each answered query (matched to the client's own
     * query by qid), the new-article counts of COUNT queries, highlights, votes and image sizes.
     */
    public static void parseAllQueryResult(String json, boolean needDownloadArticles) {
        try {
            // Sections are read in a fixed order: docs, docActs, clientDocActs, imageMetas, then
            // queries; a JSONException in one ends the method, and the sections before it stay
            // stored.
            JSONObject rootObject = new JSONObject(json);
            DBService dbService = DBService.getInstance();

            List<ArticleModel> articleModels = new ArrayList<>();
            JSONArray docsArray = rootObject.optJSONArray("docs");
            for (int i = 0; docsArray != null && i < docsArray.length(); i++) {
                articleModels.add(parseArticle(docsArray.getJSONObject(i)));
            }
            // Nothing is written for an empty or missing docs array. With needDownloadArticles the
            // same articles are also recorded through insertNeedDownload.
            if (articleModels.size() > 0) {
                dbService.insertArticles(articleModels);
                if (needDownloadArticles) {
                    dbService.insertNeedDownload(articleModels);
                }
            }

            List<DocActModel> docActModels = new ArrayList<>();
            JSONArray docActsArray = rootObject.optJSONArray("docActs");
            for (int i = 0; docActsArray != null && i < docActsArray.length(); i++) {
                docActModels.add(parseDocAct(docActsArray.getJSONObject(i)));
            }
            if (docActModels.size() > 0) {
                // The same list goes to the SocialComposer map and to SQLite.
                SocialComposer.getInstance().putDocActs(docActModels);
                dbService.insertDocActs(docActModels);
            }

            List<ClientDocActModel> clientDocActModels = new ArrayList<>();
            JSONArray clientDocActsArray = rootObject.optJSONArray("clientDocActs");
            for (int i = 0; clientDocActsArray != null && i < clientDocActsArray.length(); i++) {
                clientDocActModels.add(parseClientDocAct(clientDocActsArray.getJSONObject(i)));
            }
            if (clientDocActModels.size() > 0) {
                SocialComposer.getInstance().putClientDocActs(clientDocActModels);
                dbService.insertClientDocActs(clientDocActModels);
            }

            List<ImageMetaModel> imageMetaModels = new ArrayList<>();
            JSONArray imageMetasArray = rootObject.optJSONArray("imageMetas");
            // Each image meta must carry all four sizes; parseImageMeta throws otherwise and the
            // queries section is not read.
            for (int i = 0; imageMetasArray != null && i < imageMetasArray.length(); i++) {
                imageMetaModels.add(parseImageMeta(imageMetasArray.getJSONObject(i)));
            }
            if (imageMetaModels.size() > 0) {
                ImagesComposer.getInstance().putImageMetas(imageMetaModels);
                dbService.insertImageMetas(imageMetaModels);
            }

            JSONObject queriesObject = rootObject.optJSONObject("queries");
            if (queriesObject != null) {
                // Each key under queries is a qid; FeedComposer maps it back to the ApiQuery the
                // client sent, which gives the feed id and the search type.
                Iterator<String> qids = queriesObject.keys();
                while (qids.hasNext()) {
                    String qid = qids.next();
                    ApiQuery apiQuery = FeedComposer.getInstance().getApiQueryFromQid(qid);
                    // An answer for a qid the client doesn't know is logged and skipped, and the
                    // other qids still run.
                    if (apiQuery == null) {
                        Logger.log("parser no query for qid=" + qid);
                        continue;
                    }
                    parseQueryResult(queriesObject.getJSONObject(qid), apiQuery);
                }
            }
        } catch (JSONException e) {
            Logger.log("parser query error=" + e.getMessage());
        }
    }

    private static void parseQueryResult(JSONObject resultObject, ApiQuery apiQuery) throws JSONException {
        // A COUNT query stores only its total (0 when absent) as the feed's count and writes no
        // feed table or highlights.
        if (apiQuery.getSearchType() == ApiQuery.SearchType.COUNT) {
            SettingsProvider.getInstance().setFeedCount(apiQuery.getFeedId(), resultObject.optInt("total"));
            return;
        }
        // The feed table is created before rows go in, so it exists even when this answer has no
        // hits.
        DBService.getInstance().createFeedTable(apiQuery);
        List<DBFeedStruct> dBFeedStructs = new ArrayList<>();
        JSONArray hitsArray = resultObject.optJSONArray("hits");
        for (int i = 0; hitsArray != null && i < hitsArray.length(); i++) {
            JSONObject hitObject = hitsArray.getJSONObject(i);
            // Pointer and id are required per hit; timestamp reads 0 when absent. For example
            // {"id":"a1","pointer":"p9","timestamp":1500} becomes DBFeedStruct("p9", "a1", 1500).
            dBFeedStructs.add(new DBFeedStruct(hitObject.getString("pointer"), hitObject.getString("id"),
                    hitObject.optInt("timestamp")));
        }
        if (dBFeedStructs.size() > 0) {
            DBService.getInstance().insertArticlesToFeed(dBFeedStructs, apiQuery);
        }

        List<HighlightModel> highlightModels = new ArrayList<>();
        JSONArray highlightsArray = resultObject.optJSONArray("highlights");
        for (int i = 0; highlightsArray != null && i < highlightsArray.length(); i++) {
            JSONObject highlightObject = highlightsArray.getJSONObject(i);
            HighlightModel highlightModel = new HighlightModel();
            highlightModel.setArticleId(highlightObject.getString("id"));
            highlightModel.setTitle(highlightObject.optString("title", null));
            highlightModel.setSumtext(highlightObject.optString("sumtext", null));
            highlightModels.add(highlightModel);
        }
        if (highlightModels.size() > 0) {
            // Highlights are stored per query in SQLite and kept in memory under the feed id.
            DBService.getInstance().insertHighlights(apiQuery, highlightModels);
            HighlightComposer.getInstance().putAll(apiQuery.getFeedId(), highlightModels);
        }
    }

    /**
     * One article doc; its JSON text is kept so the stored copy parses back the same way.
     */
    public static ArticleModel parseArticle(JSONObject articleObject) throws JSONException {
        // _id is required; other fields are optional, with null for missing strings, 0 for the
        // timestamp and empty lists for missing arrays.
        ArticleModel articleModel = new ArticleModel();
        articleModel.set_id(articleObject.getString("_id"));
        articleModel.setTitle(articleObject.optString("title", null));
        articleModel.setUrl(articleObject.optString("url", null));
        articleModel.set_description(articleObject.optString("_description", null));
        articleModel.setTimestamp(articleObject.optInt("timestamp"));
        articleModel.set_dateParsed(articleObject.optString("_dateParsed", null));
        articleModel.set_tags(strings(articleObject.optJSONArray("_tags")));
        articleModel.setMainImage(articleObject.optString("mainImage", null));
        articleModel.set_images(strings(articleObject.optJSONArray("_images")));
        articleModel.set_imageGif(articleObject.optString("_imageGif", null));
        articleModel.set_imagesGif(strings(articleObject.optJSONArray("_imagesGif")));
        articleModel.set_videoYoutube(articleObject.optString("_videoYoutube", null));
        articleModel.setPresentedJsonString(articleObject.optString("presentedJson", null));
        // The full object text is kept with the article, besides presentedJson, which is also kept
        // on its own as a string.
        articleModel.setArticleJsonString(articleObject.toString());
        return articleModel;
    }

    private static DocActModel parseDocAct(JSONObject docActObject) throws JSONException {
        DocActModel docActModel = new DocActModel();
        // The article id is required; voteUp and delta read 0 when absent.
        docActModel.setArticleId(docActObject.getString("id"));
        docActModel.setVoteUpCount(docActObject.optInt("voteUp"));
        docActModel.setVoteDeltaCount(docActObject.optInt("delta"));
        return docActModel;
    }

    private static ClientDocActModel parseClientDocAct(JSONObject clientDocActObject) throws JSONException {
        ClientDocActModel clientDocActModel = new ClientDocActModel();
        clientDocActModel.setArticleId(clientDocActObject.getString("id"));
        // A missing vote is the empty string, and missing view or mark flags are false.
        clientDocActModel.setVote(clientDocActObject.optString("vote", ""));
        clientDocActModel.setView(clientDocActObject.optBoolean("view"));
        clientDocActModel.setMark(clientDocActObject.optBoolean("mark"));
        return clientDocActModel;
    }

    private static ImageMetaModel parseImageMeta(JSONObject imageMetaObject) throws JSONException {
        ImageMetaModel imageMetaModel = new ImageMetaModel();
        imageMetaModel.setImageId(imageMetaObject.getString("id"));
        // Every size block is required: a missing w1024, w512, w256 or sw128 throws. Inside a
        // block, missing numbers read 0 and a missing type the empty string.
        JSONObject size = imageMetaObject.getJSONObject("w1024");
        imageMetaModel.setW1024_w(size.optInt("w"));
        imageMetaModel.setW1024_h(size.optInt("h"));
        imageMetaModel.setW1024_size(size.optInt("size"));
        imageMetaModel.setW1024_type(size.optString("type", ""));
        size = imageMetaObject.getJSONObject("w512");
        imageMetaModel.setW512_w(size.optInt("w"));
        imageMetaModel.setW512_h(size.optInt("h"));
        imageMetaModel.setW512_size(size.optInt("size"));
        imageMetaModel.setW512_type(size.optString("type", ""));
        size = imageMetaObject.getJSONObject("w256");
        imageMetaModel.setW256_w(size.optInt("w"));
        imageMetaModel.setW256_h(size.optInt("h"));
        imageMetaModel.setW256_size(size.optInt("size"));
        imageMetaModel.setW256_type(size.optString("type", ""));
        size = imageMetaObject.getJSONObject("sw128");
        imageMetaModel.setSw128_w(size.optInt("w"));
        imageMetaModel.setSw128_h(size.optInt("h"));
        imageMetaModel.setSw128_size(size.optInt("size"));
        imageMetaModel.setSw128_type(size.optString("type", ""));
        return imageMetaModel;
    }

    /**
     * The templates of the answer, also kept in FeedTemplatesComposer, with the criteria they
     * offer kept in CriteriasComposer.
     */
    public static List<FeedTemplateModel> parseAllFeedTemplates(String json) {
        List<FeedTemplateModel> feedTemplateModels = new ArrayList<>();
        try {
            JSONObject rootObject = new JSONObject(json);
            // Criteria are put into CriteriasComposer before the templates that list them by id
            // are read.
            JSONArray criteriasArray = rootObject.optJSONArray("criterias");
            for (int i = 0; criteriasArray != null && i < criteriasArray.length(); i++) {
                CriteriasComposer.getInstance().putCriteria(parseCriteria(criteriasArray.getJSONObject(i)));
            }
            // feedTemplates is required; its absence throws after the criteria are already stored,
            // and the returned list is empty.
            JSONArray templatesArray = rootObject.getJSONArray("feedTemplates");
            for (int i = 0; i < templatesArray.length(); i++) {
                JSONObject templateObject = templatesArray.getJSONObject(i);
                FeedTemplateModel feedTemplateModel = new FeedTemplateModel();
                feedTemplateModel.setId(templateObject.getString("_id"));
                feedTemplateModel.setName(templateObject.optString("name", ""));
                feedTemplateModel.setStatus(FeedTemplateModel.Status.valueOf(
                        templateObject.optString("status", FeedTemplateModel.Status.FEED_ENABLED.name())));
                feedTemplateModel.getTags().addAll(strings(templateObject.optJSONArray("tags")));
                feedTemplateModel.getCriteriaIds().addAll(strings(templateObject.optJSONArray("criteriaIds")));
                // Each template is put into FeedTemplatesComposer as soon as it is read, so after
                // an error the composer and the returned list hold the same templates read so far.
                FeedTemplatesComposer.getInstance().putFeedTemplate(feedTemplateModel);
                feedTemplateModels.add(feedTemplateModel);
            }
        } catch (JSONException e) {
            Logger.log("parser templates error=" + e.getMessage());
        }
        return feedTemplateModels;
    }

    /**
     * The streams of the answer; each is also stored in the streams table.
     */
    public static List<StreamModel> parseStreams(String json) {
        List<StreamModel> streamModels = new ArrayList<>();
        try {
            JSONArray streamsArray = new JSONObject(json).getJSONArray("streams");
            for (int i = 0; i < streamsArray.length(); i++) {
                JSONObject streamObject = streamsArray.getJSONObject(i);
                StreamModel streamModel = new StreamModel();
                streamModel.setId(streamObject.getString("_id"));
                streamModel.setName(streamObject.optString("name", null));
                streamModel.setImage(streamObject.optString("image", null));
                streamModel.getTags().addAll(strings(streamObject.optJSONArray("tags")));
                // Each stream is inserted into the streams table as it is read; a stream with no
                // _id stops the loop, and the streams before it stay stored and are returned.
                DBService.getInstance().insertStream(streamModel);
                streamModels.add(streamModel);
            }
        } catch (JSONException e) {
            Logger.log("parser streams error=" + e.getMessage());
        }
        return streamModels;
    }

    /**
     * The suggestions of the answer; an empty list when there is no suggests array or the answer
     * can't be read.
     */
    public static List<String> parseSuggestsResult(String json) {
        List<String> suggests = new ArrayList<>();
        try {
            suggests.addAll(strings(new JSONObject(json).getJSONArray("suggests")));
        } catch (JSONException e) {
            Logger.log("parser suggests error=" + e.getMessage());
        }
        return suggests;
    }

    /**
     * The article's new vote counts and the client's own vote, kept in SocialComposer and SQLite.
     */
    public static void parseVoteResult(String json) {
        try {
            JSONObject rootObject = new JSONObject(json);
            // docAct is stored in memory and SQLite before clientDocAct is read, so an answer
            // lacking clientDocAct still updates the counts.
            DocActModel docActModel = parseDocAct(rootObject.getJSONObject("docAct"));
            SocialComposer.getInstance().putDocAct(docActModel);
            DBService.getInstance().insertDocAct(docActModel);
            ClientDocActModel clientDocActModel = parseClientDocAct(rootObject.getJSONObject("clientDocAct"));
            SocialComposer.getInstance().putClientDocAct(clientDocActModel);
            DBService.getInstance().insertClientDocAct(clientDocActModel);
        } catch (JSONException e) {
            Logger.log("parser vote error=" + e.getMessage());
        }
    }

    /**
     * The user of a register or login answer; null when it can't be read.
     */
    public static UserModel parseUser(String json) {
        try {
            JSONObject userObject = new JSONObject(json);
            UserModel userModel = new UserModel();
            // uid is required; without it the method returns null, which UserComposer's register
            // takes as a failure, while its login then only skips the moderator flag.
            userModel.setUid(userObject.getString("uid"));
            userModel.setName(userObject.optString("name", null));
            // moderator reads false when absent.
            userModel.setModerator(userObject.optBoolean("moderator"));
            return userModel;
        } catch (JSONException e) {
            Logger.log("parser user error=" + e.getMessage());
            return null;
        }
    }

    /**
     * A null array gives an empty list, so callers can addAll without checks; items are read with
     * optString, which gives the text form of values that aren't strings.
     */
    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }
}
