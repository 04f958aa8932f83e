/*
 * Holds the app's feed list and, for each feed id, the current paging query, the rendered item
 * list, the rendered article ids and the tab items, all in one lazily created singleton registered
 * on the event bus. Events and public calls rebuild queries with initApiQuery and send them
 * through sendApiQueryRequest, which parses the reply on a background AsyncTask. After that,
 * dataRefreshed calls renderFeedItems, which reads article ids from DBService and turns them into
 * render items, native banners and tab items. The regular feed list comes from DBService or the
 * feeds API, and commitFeedListChanges reorders it against the saved order, putting an ALL
 * pseudo-feed first when more than one feed exists. Criteria feeds sit in a separate map but are
 * found through the same getFeedModelById.
 */
package com.drarotro.composers;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.api.ApiPage;
import com.drarotro.composers.api.ApiQuery;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.composers.db.DBService;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.enums.ArticleRenderType;
import com.drarotro.enums.FeedRenderRegion;
import com.drarotro.enums.TagType;
import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.events.FeedSwitchedEvent;
import com.drarotro.events.FeedsListChangedEvent;
import com.drarotro.events.FeedsWasUpdatedEvent;
import com.drarotro.events.GoToFeedEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.HaveComposedFeedEvent;
import com.drarotro.events.NeedAllFreshFeedsEvent;
import com.drarotro.events.NeedCriteriasFeedEvent;
import com.drarotro.events.NeedNextDataEvent;
import com.drarotro.events.NeedOneFreshFeedEvent;
import com.drarotro.events.ProgressEvent;
import com.drarotro.events.ProgressStopEvent;
import com.drarotro.events.RefreshFromDbEvent;
import com.drarotro.events.SetNewArticlesCountEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ArticleTabsItem;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.CriteriaModels;
import com.drarotro.models.DateFilter;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.ProgressModel;
import com.drarotro.models.QueryModel;
import com.drarotro.models.StreamModel;
import com.drarotro.views.fragments.feed.FeedRenderItemModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.commons.lang3.StringUtils;

/**
 * None of the maps below are synchronized. State changes happen in event handlers, RemoteService
 * callbacks and AsyncTask.onPostExecute. The background step of sendApiQueryRequest only calls
 * JsonParser and does not touch these fields.
 */
public class FeedComposer {

    /**
     * Set once by getInstance and never cleared, so the bus registration in the constructor also
     * happens only once.
     */
    private static FeedComposer feedComposer;

    /**
     * Used only for the error toasts in deleteFeed. It stays null until init is called.
     */
    private Context context;

    /**
     * Per-feed flag that is only written and read back. isFeedNeedCycledReloads reports false for
     * ids never set.
     */
    private final Map<String, Boolean> needCycledReloads = new HashMap<String, Boolean>();
    /**
     * In-memory cache of the sort type persisted by SettingsProvider. getFeedSortType fills it
     * lazily, and populateSortTypes refills it for every listed feed.
     */
    private final Map<String, ApiPage.SortType> feedSorts = new HashMap<String, ApiPage.SortType>();
    /**
     * Sort direction kept only in memory, with DESC reported for ids never set. initApiQuery sets
     * DESC on each new page itself and does not read this map.
     */
    private final Map<String, ApiPage.SortDir> feedSortsDir = new HashMap<String, ApiPage.SortDir>();

    /**
     * Rendered rows per feed id, in display order. renderFeedItems appends to them and empties
     * them when the feed's query is back on page 0. Besides articles, they hold the switcher row
     * and banner rows.
     */
    private final Map<String, List<FeedRenderItemModel>> composedFeedItems = new HashMap<String, List<FeedRenderItemModel>>();
    /**
     * In this class, these two maps are only cleared, by clearAll.
     */
    private final Map<String, List<String>> recentFeedArticles = new HashMap<String, List<String>>();
    private final Map<String, List<String>> popular10FeedArticles = new HashMap<String, List<String>>();

    /**
     * Article ids per feed, in the order renderFeedItems rendered them. It is used to drop repeats
     * on later pages and to look up an article's position. It has no entries for switcher or
     * banner rows, so its indexes differ from composedFeedItems.
     */
    private final Map<String, List<String>> composedFeedArticles = new HashMap<String, List<String>>();

    /**
     * Tab items per feed, in order. renderFeedItems appends through parseArticleForTabItems, and
     * checkIfTabsExistAndAdd replaces the whole list with a single article's tabs.
     */
    private final Map<String, LinkedList<ArticleTabsItem>> composedFeedTabsItems = new HashMap<String, LinkedList<ArticleTabsItem>>();

    /**
     * Maps a stream name to the id of the feed that follows it. populateExistingStreamNamesList
     * rebuilds it after every feed list commit.
     */
    private final HashMap<String, String> existInFeedsStreams = new HashMap<String, String>();

    /**
     * The paging query for each feed id. clearComposedApiQuery creates it once and afterwards
     * resets the same object in place, so lists that already hold it see the reset.
     */
    private final Map<String, ApiQuery> composedApiQueries = new HashMap<String, ApiQuery>();

    /**
     * COUNT queries keyed by their qid rather than by feed id. getAllQueryApiCall only adds to
     * this map, and getApiQueryFromQid searches it when no paging query matches.
     */
    private final Map<String, ApiQuery> composedApiQueriesCount = new HashMap<String, ApiQuery>();

    /**
     * Insertion order is the display order. getFeedByPosition, getFeedPositionByFeedId and the
     * colour position all depend on it, and commitFeedListChanges rebuilds it in the saved order.
     */
    private Map<String, FeedModel> feedsList = new LinkedHashMap<String, FeedModel>();
    /**
     * Local feeds built by initCriteriaFeed, keyed by the CRC-based id. They are not part of the
     * regular order.
     */
    private final Map<String, FeedModel> feedsCriteriaList = new LinkedHashMap<String, FeedModel>();

    /**
     * Registration makes every public onEvent method a bus subscriber. With greenrobot EventBus
     * these handlers run on the thread that posts the event.
     */
    private FeedComposer() {
        EventBus.getDefault().register(this);
    }

    /**
     * Lazy creation without any locking. The first caller builds the instance and registers it on
     * the bus.
     */
    public static FeedComposer getInstance() {
        if (feedComposer == null) {
            feedComposer = new FeedComposer();
        }
        return feedComposer;
    }

    /**
     * Must run before deleteFeed can show its failure toasts.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Builds a stable feed id from criteria content. All tags of each criterion are concatenated,
     * then its id if it is non-empty, then every extra criteria id, and the result is the CRC32 of
     * those bytes as a decimal string. For example, a criterion with tags "a" and "b" and id "x",
     * plus criteriaIds ["y"], hashes the string "abxy". Order matters, and different splits of the
     * same text, such as "ab"+"c" versus "a"+"bc", give the same id.
     */
    public static String feedIdFromCriterias(List<CriteriaModel> criteriaModels, List<String> criteriaIds) {
        String critsTagsStr = "";
        // A null list of criteria is treated as empty, so only criteriaIds feed the hash.
        for (CriteriaModel criteriaModel : criteriaModels != null ? criteriaModels : new ArrayList<CriteriaModel>()) {
            if (criteriaModel.getTags() != null && criteriaModel.getTags().size() > 0) {
                critsTagsStr = critsTagsStr + TextUtils.join("", criteriaModel.getTags());
            }

            if (criteriaModel.getId() != null && criteriaModel.getId().length() > 0) {
                critsTagsStr = critsTagsStr + criteriaModel.getId();
            }

        }
        if (criteriaIds != null) {
            for (String criteriaId : criteriaIds) {
                critsTagsStr = critsTagsStr + criteriaId;
            }
        }

        // getBytes uses the platform default charset, so non-ASCII tags hash according to that
        // encoding.
        byte[] bytes = critsTagsStr.getBytes();
        Checksum checksum = new CRC32();
        // update the current checksum with the specified array of bytes
        checksum.update(bytes, 0, bytes.length);
        // get the current checksum value
        long checksumValue = checksum.getValue();
        // CRC32.getValue keeps only the low 32 bits in a long, so the id is always a non-negative
        // number of at most ten digits, between 0 and 4294967295.
        String ret = checksumValue + "";
        return ret;
    }


    public void setFeedNeedCycledReloads(String feedId, boolean needCycledReload) {
        needCycledReloads.put(feedId, needCycledReload);
    }

    public boolean isFeedNeedCycledReloads(String feedId) {
        // The map lookup runs twice. Any id without an entry yields false instead of unboxing a
        // null Boolean.
        return needCycledReloads.get(feedId) != null ? needCycledReloads.get(feedId) : false;
    }

    public void setFeedSortDir(String feedId, ApiPage.SortDir sortDir) {
        feedSortsDir.put(feedId, sortDir);
    }

    /**
     * Falls back to DESC when nothing has been set for this feed.
     */
    public ApiPage.SortDir getFeedSortDir(String feedId) {
        ApiPage.SortDir sortDir = ApiPage.SortDir.DESC;
        if (feedSortsDir.get(feedId) != null) {
            sortDir = feedSortsDir.get(feedId);
        }
        return sortDir;
    }

    /**
     * Persists first and then caches, so a later cache miss reloads the same value from
     * SettingsProvider.
     */
    public void setFeedSortType(String feedId, ApiPage.SortType sortType) {
        SettingsProvider.getInstance().setSortType(feedId, sortType);
        feedSorts.put(feedId, sortType);
    }

    /**
     * Reads through the cache. On a miss, it stores whatever SettingsProvider returns for this
     * feed and returns that value.
     */
    public ApiPage.SortType getFeedSortType(String feedId) {
        if (feedSorts.get(feedId) == null) {
            feedSorts.put(feedId, SettingsProvider.getInstance().getSortType(feedId));
        }
        ApiPage.SortType sortType = feedSorts.get(feedId);
        return sortType;
    }

    /**
     * Covers only ids in feedsList, including ALL when present. Criteria feeds are filled lazily
     * by getFeedSortType.
     */
    public void populateSortTypes() {
        List<String> feedIds = getFeedsListIds();
        for (String feedId : feedIds) {
            feedSorts.put(feedId, SettingsProvider.getInstance().getSortType(feedId));
        }
    }

    /**
     * Returns null until clearComposedApiQuery has created a query for this id.
     */
    public ApiQuery getCurrentApiQuery(String feedId) {
        return composedApiQueries.get(feedId);
    }

    /**
     * Switching feeds resets that feed's query to page 0 and requests it from the network. A
     * HaveComposedFeedEvent for the feed is posted whether the request succeeds or fails.
     */
    public void onEvent(FeedSwitchedEvent feedSwitchedEvent) {
        Logger.log("fortad feedId=" + feedSwitchedEvent.getFeedId());
        String feedId = feedSwitchedEvent.getFeedId();

        // The reset must come first, because getSomeFeedsQueryApiCall reads the stored query
        // through getCurrentApiQuery.
        clearComposedApiQuery(feedId);
        FeedModel feedModel = getFeedModelById(feedId);
        List<FeedModel> feedModels = new ArrayList<>();
        feedModels.add(feedModel);
        getSomeFeedsQueryApiCall(feedModels, false, false);
    }

    public Map<String, List<FeedRenderItemModel>> getComposedFeedItems() {
        return composedFeedItems;
    }

    /**
     * Loads the next page for a known regular or criteria feed by advancing its stored query. The
     * feed is re-rendered from the database and a HaveComposedFeedEvent is posted on success, on
     * failure and in offline mode alike. Ids for which no query exists yet are ignored.
     */
    public void onEvent(NeedNextDataEvent event) {
        final String feedId = event.getFeedId();
        Logger.log("ftaadb NeedNextDataEvent");
        if (FeedComposer.getInstance().getFeedsListIds().contains(feedId) || FeedComposer.getInstance().getCriteriaFeedsListIds().contains(feedId)) {
            Logger.log("ftaadb getFeedsListIds().contains(feedId)!");
            ApiQuery apiQuery = getCurrentApiQuery(feedId);

            if (apiQuery != null) {
                // Once the end is reached the page is not advanced, but the request and re-render
                // below still run with the current page.
                if (!apiQuery.isEndReached()) {
                    apiQuery.getApiPage().setPage(apiQuery.getApiPage().getPage() + 1);
                    // Later pages use size 40, while initApiQuery starts page 0 at size 10. For
                    // example, the first scroll after a reset turns page 0, size 10 into page 1,
                    // size 40.
                    apiQuery.getApiPage().setSize(40);
                }

                // The list holds the stored query object itself, so dataRefreshed later resolves
                // the same feed id that was paged.
                final List<ApiQuery> apiQueries = new ArrayList<ApiQuery>();
                apiQueries.add(apiQuery);

                // Offline, no request is sent. The feed is re-rendered straight from the database
                // using the advanced page number.
                if (!SettingsProvider.getInstance().isOffLineMode()) {
                    sendApiQueryRequest(apiQueries, false, false, false, new HaveApiResults() {
                        @Override
                        public void onApiResultOk() {
                            dataRefreshed(apiQueries, "onApiResultOk !isOffLineMode sendApiQueryRequest NeedNextDataEvent");
                            HaveComposedFeedEvent haveComposedFeedEvent = new HaveComposedFeedEvent();
                            haveComposedFeedEvent.setFeedId(feedId);
                            Logger.log("gorad getComposedFeedTabsItems().get(feedId).size()=" + getComposedFeedTabsItems().get(feedId).size());
                            EventBus.getDefault().post(haveComposedFeedEvent);
                        }

                        @Override
                        public void onApiResultFail() {
                            dataRefreshed(apiQueries, "onApiResultFail  !isOffLineMode sendApiQueryRequest NeedNextDataEvent");
                            HaveComposedFeedEvent haveComposedFeedEvent = new HaveComposedFeedEvent();
                            haveComposedFeedEvent.setFeedId(feedId);
                            EventBus.getDefault().post(haveComposedFeedEvent);
                        }
                    });
                } else {
                    dataRefreshed(apiQueries, "onApiResultFail  isOffLineMode NeedNextDataEvent");
                    HaveComposedFeedEvent haveComposedFeedEvent = new HaveComposedFeedEvent();
                    haveComposedFeedEvent.setFeedId(feedId);
                    EventBus.getDefault().post(haveComposedFeedEvent);
                }
            }
        }
    }

    /**
     * Looks in the regular feeds first and then in the criteria feeds, so a regular feed shadows a
     * criteria feed with the same id. Returns null when neither map has the id.
     */
    @Nullable
    public FeedModel getFeedModelById(String feedId) {
        FeedModel feedModel = feedsList.get(feedId);
        if (feedModel == null) {
            feedModel = feedsCriteriaList.get(feedId);
        }
        return feedModel;
    }

    /**
     * Resets the query and all three per-feed render structures, then renders from the database.
     * Resetting the query first matters: renderFeedItems sees page 0 and adds the switcher row at
     * the top.
     */
    public void prepareInitialFeedItems(String feedId) {
        Logger.log("gorad");

        clearComposedApiQuery(feedId);
        clearComposedFeedItems(feedId);
        clearComposedFeedArticles(feedId);
        clearComposedFeedTabsItems(feedId);
        renderFeedItems(feedId);

    }

    /**
     * Loads feeds from the database, then reorders them and posts FeedsListChangedEvent. No
     * network request is made.
     */
    public void initFromDb() {
        Logger.log("stayu");
        prepareFeedList();
        commitFeedListChanges();
    }

    /**
     * Renders every listed feed, including ALL, from the database without contacting the server.
     */
    public void renderFromDb() {
        Logger.log("stayu");
        for (Map.Entry<String, FeedModel> feedEntry : feedsList.entrySet()) {
            Logger.log("stayu feed=" + feedEntry.getValue().getName());
            prepareInitialFeedItems(feedEntry.getValue().get_id());
        }
    }

    /**
     * Rebuilds every listed feed from the database only. All paging queries are reset to page 0
     * and rendered, then the same events are posted as after a full network refresh, so listeners
     * stop their progress indicators.
     */
    public void onEvent(final RefreshFromDbEvent event) {

        List<ApiQuery> apiQueries = new ArrayList<>();

        List<String> feedIds = getFeedsListIds();

        clearAllComposedApiQueries();

        for (String feedId : feedIds) {
            ApiQuery apiQuery = getCurrentApiQuery(feedId);
            if (apiQuery != null) {
                apiQueries.add(apiQuery);
            }
        }

        dataRefreshed(apiQueries, "RefreshFromDbEvent");
        HaveAllFreshFeedsEvent haveAllFreshFeedsEvent = new HaveAllFreshFeedsEvent();
        EventBus.getDefault().post(haveAllFreshFeedsEvent);
        EventBus.getDefault().post(new ProgressStopEvent());
    }

    /**
     * Same reset-and-request path as a feed switch. An unknown id gives a null model, which
     * getSomeFeedsQueryApiCall skips.
     */
    public void onEvent(NeedOneFreshFeedEvent event) {
        FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(event.getFeedId());

        clearComposedApiQuery(event.getFeedId());
        List<FeedModel> feedModels = new ArrayList<>();
        feedModels.add(feedModel);
        getSomeFeedsQueryApiCall(feedModels, false, false);
    }

    /**
     * Leaves offline mode and refreshes all feeds. When the feed list itself must be updated, it
     * is fetched and rebuilt before the queries are sent, so the queries cover any new feeds.
     */
    public void onEvent(final NeedAllFreshFeedsEvent needAllFreshFeedsEvent) {
        Logger.log("gunit09");
        SettingsProvider.getInstance().setOffLineMode(false);
        final boolean skipProgressBar = needAllFreshFeedsEvent.isSkipProgressBar();
        Logger.log("bopal skipProgressBar = " + skipProgressBar);
        if (needAllFreshFeedsEvent.isNeedUpdateFeeds()) {

            getAllFeedsApiCall(new HaveApiResults() {
                @Override
                public void onApiResultOk() {
                    FeedComposer.getInstance().prepareFeedList();
                    FeedComposer.this.commitFeedListChanges();
                    Logger.log("gcmak needAllFreshFeedsEvent onOk");
                    EventBus.getDefault().post(new FeedsListChangedEvent());
                    getAllQueryApiCall(skipProgressBar);
                }

                @Override
                public void onApiResultFail() {
                    // An empty list renders nothing, so on this path no HaveAllFreshFeedsEvent or
                    // ProgressStopEvent is posted.
                    dataRefreshed(new ArrayList<ApiQuery>(), "getAllFeedsApiCall onApiError");
                }

            }, skipProgressBar);
        } else {
            getAllQueryApiCall(skipProgressBar);
        }
    }

    /**
     * Leaves offline mode, fetches the feed list and then queries all feeds. Unlike the
     * NeedAllFreshFeedsEvent path, it does not rebuild feedsList here, and failures are silently
     * ignored.
     */
    public void onEvent(NeedCriteriasFeedEvent event) {
        SettingsProvider.getInstance().setOffLineMode(false);
        getAllFeedsApiCall(new HaveApiResults() {
            @Override
            public void onApiResultOk() {
                getAllQueryApiCall(false);
            }

            @Override
            public void onApiResultFail() {

            }

        }, false);
    }

    /**
     * Fetches all feeds from the server and parses them on the callback's thread before reporting
     * success. Both API errors and network errors are reported as a failure without detail.
     */
    public void getAllFeedsApiCall(final HaveApiResults haveApiResults, final boolean skipProgressBar) {
        Logger.log("gunit09");
        RemoteService.getInstance().getAllFeeds(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                Logger.log("gcmak onOk");
                JsonParser.parseAllFeedsApi(result, true, true);
                haveApiResults.onApiResultOk();
            }

            @Override
            public void onApiError(String result) {
                Logger.log("hht9 FeedComposer getAllFeedsApiCall onApiError ");
                haveApiResults.onApiResultFail();
            }

            @Override
            public void onNetworkError(String result) {
                Logger.log("hht9 FeedComposer onNetworkError onApiError ");
                haveApiResults.onApiResultFail();
            }
        }, skipProgressBar);
    }

    /**
     * Lists the ids of REGULAR feeds in display order, leaving out ALL and criteria feeds.
     * initApiQuery uses it to fill the ALL feed's query.
     */
    public List<String> getOnlyRegularFids() {
        List<String> feedsRegular = new ArrayList<>();
        for (Map.Entry<String, FeedModel> feedEntry : feedsList.entrySet()) {
            if (feedEntry.getValue().getType() == FeedModel.Type.REGULAR) {
                feedsRegular.add(feedEntry.getValue().get_id());
            }
        }
        return feedsRegular;
    }

    /**
     * Sends one batch holding, for every listed feed, its reset paging query and a fresh COUNT
     * query, and then the same pair again for ALL. Only the currently selected feed's COUNT query
     * asks to reset its date. The COUNT queries are registered by qid so the parser can find them
     * through getApiQueryFromQid.
     */
    public void getAllQueryApiCall(final boolean skipProgressBar) {
        final String curFeedId = SettingsProvider.getInstance().getSelectedFeedId();
        final List<ApiQuery> apiQueries = new ArrayList<ApiQuery>();
        for (Map.Entry<String, FeedModel> feedEntry : getFeedsList().entrySet()) {
            String feedId = feedEntry.getValue().get_id();
            clearComposedApiQuery(feedId);
            ApiQuery apiQuery = getCurrentApiQuery(feedId);
            if (apiQuery != null) {
                apiQueries.add(apiQuery);
            }

            boolean resetDate = false;
            // For example, with the selected feed id "42", only feed "42" gets resetDate true, and
            // every other feed's COUNT query keeps false.
            if (curFeedId != null && feedId.equals(curFeedId)) {
                resetDate = true;
            }

            ApiQuery apiQueryCount = initApiQuery(feedId, ApiQuery.SearchType.COUNT, resetDate, null);
            if (apiQueryCount != null) {
                composedApiQueriesCount.put(apiQueryCount.getQid(), apiQueryCount);
                apiQueries.add(apiQueryCount);
            }
        }
        {
            // When fewer than two feeds exist, no ALL model is listed. initApiQuery then returns
            // null for ALL, and nothing is added in this block.
            String feedIdAll = FeedModel.Type.ALL.name();
            clearComposedApiQuery(feedIdAll);
            ApiQuery apiQueryAll = getCurrentApiQuery(feedIdAll);
            if (apiQueryAll != null) {
                apiQueries.add(apiQueryAll);
            }

            boolean resetDateAll = false;
            if (curFeedId != null && feedIdAll.equals(curFeedId)) {
                resetDateAll = true;
            }

            ApiQuery apiQueryCountAll = initApiQuery(feedIdAll, ApiQuery.SearchType.COUNT, resetDateAll, null);
            if (apiQueryCountAll != null) {
                composedApiQueriesCount.put(apiQueryCountAll.getQid(), apiQueryCountAll);
                apiQueries.add(apiQueryCountAll);
            }
        }

        // Success and failure render the same queries and post the same events, so progress always
        // stops and the UI always redraws from the database.
        sendApiQueryRequest(apiQueries, false, false, skipProgressBar, new HaveApiResults() {
            @Override
            public void onApiResultOk() {
                dataRefreshed(apiQueries, "getAllQueryApiCall onApiResultOk");
                HaveAllFreshFeedsEvent haveAllFreshFeedsEvent = new HaveAllFreshFeedsEvent();
                EventBus.getDefault().post(haveAllFreshFeedsEvent);
                EventBus.getDefault().post(new ProgressStopEvent());
            }

            @Override
            public void onApiResultFail() {
                dataRefreshed(apiQueries, "getAllQueryApiCall onApiResultFail");
                HaveAllFreshFeedsEvent haveAllFreshFeedsEvent = new HaveAllFreshFeedsEvent();
                EventBus.getDefault().post(haveAllFreshFeedsEvent);
                EventBus.getDefault().post(new ProgressStopEvent());
            }

        });
    }

    /**
     * Resets and requests the given feeds as one batch, posting a HaveComposedFeedEvent per feed
     * whatever the outcome. Null models are skipped both when building the batch and when posting.
     * isFast is only passed through to RemoteService.getQuery.
     */
    public void getSomeFeedsQueryApiCall(final List<FeedModel> feedModels, final boolean skipProgressBar, boolean isFast) {
        Logger.log("huerka feedModels");
        Logger.log("huerka feedModels.size()" + feedModels.size());
        if (feedModels != null && feedModels.size() != 0) {
            final List<ApiQuery> apiQueries = new ArrayList<ApiQuery>();

            for (FeedModel feedModel : feedModels) {
                if (feedModel != null) {
                    Logger.log("huerka feedModel=" + feedModel);
                    String feedId = feedModel.get_id();
                    Logger.log("huerka feedModel=" + feedModel.getName() + " feedId=" + feedModel.get_id());
                    clearComposedApiQuery(feedId);
                    ApiQuery apiQuery = getCurrentApiQuery(feedId);
                    // The stored query is added even if it is null, which happens when the id is
                    // not a known feed.
                    apiQueries.add(apiQuery);
                }
            }

            sendApiQueryRequest(apiQueries, isFast, false, skipProgressBar, new HaveApiResults() {
                @Override
                public void onApiResultOk() {
                    dataRefreshed(apiQueries, "getAllQueryApiCall onApiResultOk");
                    for (FeedModel feedModel : feedModels) {
                        if (feedModel != null) {
                            Logger.log("ddd9 send fortad feedModel=" + feedModel.getName() + " feedId=" + feedModel.get_id());
                            String feedId = feedModel.get_id();
                            HaveComposedFeedEvent haveComposedFeedEvent = new HaveComposedFeedEvent();
                            haveComposedFeedEvent.setFeedId(feedId);
                            EventBus.getDefault().post(haveComposedFeedEvent);
                        }
                    }

                }

                @Override
                public void onApiResultFail() {
                    dataRefreshed(apiQueries, "getAllQueryApiCall onApiResultFail");
                    for (FeedModel feedModel : feedModels) {
                        if (feedModel != null) {
                            String feedId = feedModel.get_id();
                            HaveComposedFeedEvent haveComposedFeedEvent = new HaveComposedFeedEvent();
                            haveComposedFeedEvent.setFeedId(feedId);
                            EventBus.getDefault().post(haveComposedFeedEvent);
                        }
                    }
                }

            });
        }
    }

    /**
     * Builds fresh download queries of size deep for the given feeds and for ALL, and sends them
     * with the image flag. These queries are not stored in composedApiQueries, so the feeds'
     * paging state stays untouched. The caller's callback receives the result directly, with no
     * rendering here.
     */
    public void downloadFeedsQueryApiCall(final List<String> feedIds, int deep, final boolean skipProgressBar, boolean needLoadImages, final HaveApiResults haveApiResults) {
        // The two-argument form of setOffLineMode is used only on this download path.
        SettingsProvider.getInstance().setOffLineMode(false, true);

        final List<ApiQuery> apiQueries = new ArrayList<ApiQuery>();
        for (String feedId : feedIds) {
            ApiQuery apiQueryRecent = initApiQuery(feedId, null, false, null);
            if (apiQueryRecent != null) {
                ApiPage apiPageDownloadRecent = apiQueryRecent.getApiPage();
                apiPageDownloadRecent.setSize(deep);
                // The download page is the same ApiPage object as the query's page, so both carry
                // size deep.
                apiQueryRecent.setApiPageDownload(apiPageDownloadRecent);
                apiQueries.add(apiQueryRecent);
            }
        }
        {
            String feedIdAll = FeedModel.Type.ALL.name();
            // Returns null when no ALL feed is listed, and in that case only the given feeds are
            // downloaded.
            ApiQuery apiQueryAll = initApiQuery(feedIdAll, null, false, null);
            if (apiQueryAll != null) {
                ApiPage apiPageDownloadAll = apiQueryAll.getApiPage();
                apiPageDownloadAll.setSize(deep);
                apiQueryAll.setApiPageDownload(apiPageDownloadAll);
                apiQueries.add(apiQueryAll);
            }
        }

        sendApiQueryRequest(apiQueries, false, needLoadImages, skipProgressBar, haveApiResults);
    }


    /**
     * Tells the server to reset the new-article date for one feed, but only when online and when
     * the stored count is not already zero. On success the local count is zeroed and a
     * SetNewArticlesCountEvent is posted. On errors the stored count is left unchanged.
     */
    public void resetDate(final String feedId, final boolean skipProgressBar, final HaveApiResults haveApiResults) {
        Logger.log("notreset resetDate 1 feedId=" + feedId);
        if (!SettingsProvider.getInstance().isOffLineMode()) {
            Logger.log("notreset resetDate 2 feedId=" + feedId);
            if (SettingsProvider.getInstance().getFeedCount(feedId) != 0) {
                Logger.log("notreset resetDate 3  feedId=" + feedId);
                final List<ApiQuery> apiQueries = new ArrayList<ApiQuery>();
                // A COUNT query with resetDate true describes the feed to reset. For an unknown id
                // it is null, and an empty list is sent.
                ApiQuery apiQuery = initApiQuery(feedId, ApiQuery.SearchType.COUNT, true, null);

                if (apiQuery != null) {
                    apiQueries.add(apiQuery);
                }

                RemoteService.getInstance().resetDate(new RemoteServiceResults() {
                    @Override
                    public void onOk(String result) {
                        Logger.log("notreset OK feedId=" + feedId);
                        SettingsProvider.getInstance().setFeedCount(feedId, 0);
                        SetNewArticlesCountEvent setNewArticlesCountEvent = new SetNewArticlesCountEvent();
                        setNewArticlesCountEvent.setFeedId(feedId);
                        EventBus.getDefault().post(setNewArticlesCountEvent);
                    }

                    @Override
                    public void onApiError(String result) {
                        Logger.log("notreset onApiError feedId=" + feedId);
                    }

                    @Override
                    public void onNetworkError(String result) {
                        Logger.log("notreset onApiError feedId=" + feedId);

                    }
                }, apiQueries, skipProgressBar);
            }
        }

    }

    /**
     * Sends a batch of queries and, on success, parses the reply off the main thread before
     * calling back. A progress event pair wraps the parsing unless skipProgressBar is set. Errors
     * skip parsing and progress entirely and go straight to onApiResultFail.
     */
    void sendApiQueryRequest(final List<ApiQuery> apiQueries, final boolean isFast, final boolean needDownloadArticles, final boolean skipProgressBar, final HaveApiResults haveApiResults) {

        RemoteService.getInstance().getQuery(new RemoteServiceResults() {
            @Override
            public void onOk(final String result) {
                // The same ProgressModel instance is later sent in the stop event, so the listener
                // can match start and stop.
                final ProgressModel progressModel = new ProgressModel();
                if (!skipProgressBar) {
                    progressModel.setType(ProgressModel.Type.SIMPLE);
                    progressModel.setWhat("Обработка статей");
                    ProgressEvent progressEvent = new ProgressEvent();
                    progressEvent.setNeedStart(true);
                    progressEvent.setProgressModel(progressModel);
                    EventBus.getDefault().post(progressEvent);
                }
                // THREAD_POOL_EXECUTOR lets this parse run alongside other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                new AsyncTask<Void, Void, Void>() {
                    private boolean wasCanceled = false;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // needDownloadArticles is passed through to the parser. Only
                        // downloadFeedsQueryApiCall sets it, from its image flag.
                        JsonParser.parseAllQueryResult(result, needDownloadArticles);
                        return null;
                    }


                    @Override
                    protected void onPostExecute(Void result) {
                        Logger.log("hht9 cancelAllRequestsEvent feedComposer");

                        if (!skipProgressBar) {
                            ProgressEvent progressEvent = new ProgressEvent();
                            progressEvent.setNeedStop(true);
                            progressEvent.setProgressModel(progressModel);
                            EventBus.getDefault().post(progressEvent);
                        }

                        if (!wasCanceled) {
                            haveApiResults.onApiResultOk();
                        } else {
                            Logger.log("hht9 wasCanceled!!!!");
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            @Override
            public void onApiError(String result) {

                haveApiResults.onApiResultFail();
            }

            @Override
            public void onNetworkError(String result) {
                haveApiResults.onApiResultFail();
            }
        }, apiQueries, skipProgressBar, isFast);
    }


    /**
     * Turns the answered queries into a set of feed ids and renders each feed once. For example, a
     * paging query and a COUNT query for feed "7" both map to "7", and the feed is rendered a
     * single time. Queries whose feed id is unknown throw inside the try block, are logged, and
     * are skipped.
     */
    private void dataRefreshed(List<ApiQuery> apiQueries, String whois) {
        Logger.log("stwo whois=" + whois);
        Set<String> touchedFeeds = new HashSet<>();
        for (ApiQuery apiQuery : apiQueries) {
            try {
                FeedModel feedModel = getFeedModelById(apiQuery.getFeedId());
                String feedId = feedModel.get_id();
                Logger.log("stwo feedId=" + feedId + " apiQuery=" + apiQuery.getQid());
                touchedFeeds.add(feedId);
            } catch (Exception e) {
                Logger.log("stwo Errpr e=" + e.getMessage());
            }
        }

        for (String feedId : touchedFeeds) {
            renderFeedItems(feedId);
        }

    }

    /**
     * Appends one page of a feed's articles to its render list. Page 0 first clears everything and
     * adds a switcher row. Later pages drop articles already shown, up to a limit. Each article
     * becomes a row typed by its render tag, with a native banner before every eighth article, and
     * its tab items are appended to the feed's tab list. The per-feed lists must already exist,
     * which the clear methods ensure.
     */
    public void renderFeedItems(String feedId) {
        // keep this many already shown articles even if they repeat
        final int DUBLICATES = 5;
        ApiQuery apiQuery = getCurrentApiQuery(feedId);
        if (apiQuery != null) {
            Logger.log("gorad" + " feedId=" + feedId + " apiQuery=" + apiQuery.getQid() + " page=" + apiQuery.getApiPage().getPage());
            // Being on page 0 means a fresh start, so the previous rows, article ids and tabs are
            // emptied in place before new ones are added.
            if (apiQuery.getApiPage() != null && apiQuery.getApiPage().getPage() == 0) {
                Logger.log("gorad" + " feedId=" + feedId + " clear!!!");
                clearComposedFeedItems(feedId);
                clearComposedFeedArticles(feedId);
                clearComposedFeedTabsItems(feedId);
            }
        }
        List<FeedRenderItemModel> feedRenderItems = composedFeedItems.get(feedId);
        List<String> feedRenderArticles = composedFeedArticles.get(feedId);

        FeedModel feedModel = getFeedModelById(feedId);

        if (apiQuery != null && apiQuery.getApiPage() != null && apiQuery.getApiPage().getPage() == 0) {
            FeedRenderItemModel feedRenderItemModelSwitcher = new FeedRenderItemModel();
            feedRenderItemModelSwitcher.setTypeFeed(TypeFeed.SWITCHER);
            feedRenderItems.add(feedRenderItemModelSwitcher);
        }

        int iBanner = 0;

        Logger.log("stayu start getting articleIdsRecent");
        // The article ids for this page come from the database according to the query's state, not
        // from the network reply directly.
        List<String> articleIdsRecent = DBService.getInstance().getArticlesFromFeed(apiQuery, false);


        List<String> articleIdsRecentDedublicated = new ArrayList<>();

        // Repeats are checked only against articles rendered earlier. Ids in this batch are added
        // to feedRenderArticles only in the loop below.
        if (apiQuery != null && apiQuery.getApiPage() != null && apiQuery.getApiPage().getPage() != 0) {
            Logger.log("stayu dedublicate articles!!!");
            int foundedDublicates = 0;
            for (String articleId : articleIdsRecent) {
                // Drops a repeat only while the count of dropped repeats is at most size minus 5.
                // For example, with 40 ids that were all shown before, the first 36 are dropped
                // and the last 4 kept. With 3 ids the limit is -2, so none are dropped.
                if (feedRenderArticles.contains(articleId) && foundedDublicates <= articleIdsRecent.size() - DUBLICATES) {
                    foundedDublicates++;
                    Logger.log("stayu FOUND DUBLICATE!!!");

                } else {
                    Logger.log("stayu FOUND NOT DUBLICATE!!!");
                    articleIdsRecentDedublicated.add(articleId);
                }
                Logger.log("stayu FOUND foundedDublicates=" + foundedDublicates);

            }
            articleIdsRecent = articleIdsRecentDedublicated;
        }

        Logger.log("stayu articleIdsRecent=" + StringUtils.join(articleIdsRecent, ","));
        for (String articleId : articleIdsRecent) {

            ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "FeedComposer renderFeedItems");

            FeedRenderItemModel feedRenderItemModel = new FeedRenderItemModel();

            String renderType = null;

            // A missing tag list, a missing render tag and any unknown tag value all fall through
            // to an extended snippet row.
            if (articleModel.get_tags() != null) {
                renderType = TagType.getByTagType(articleModel.get_tags(), TagType.renderType);
            }

            if (renderType != null) {
                if (renderType.equals(TypeArticle.bigImage.name())) {
                    feedRenderItemModel.setTypeFeed(TypeFeed.BIGIMAGE);
                    feedRenderItemModel.setTypeArticle(TypeArticle.bigImage);
                    feedRenderItemModel.setExtended(false);
                } else if (renderType.equals(TypeArticle.bigImageExtended.name())) {
                    feedRenderItemModel.setTypeFeed(TypeFeed.BIGIMAGE);
                    feedRenderItemModel.setTypeArticle(TypeArticle.bigImageExtended);
                    feedRenderItemModel.setExtended(true);
                } else if (renderType.equals(TypeArticle.gallery.name())) {
                    feedRenderItemModel.setTypeFeed(TypeFeed.GALLERY);
                    feedRenderItemModel.setTypeArticle(TypeArticle.gallery);
                    feedRenderItemModel.setExtended(false);
                } else if (renderType.equals(TypeArticle.galleryExtended.name())) {
                    feedRenderItemModel.setTypeFeed(TypeFeed.GALLERY);
                    feedRenderItemModel.setTypeArticle(TypeArticle.galleryExtended);
                    feedRenderItemModel.setExtended(true);
                } else if (renderType.equals(TypeArticle.video.name())) {
                    feedRenderItemModel.setTypeFeed(TypeFeed.VIDEO);
                    feedRenderItemModel.setTypeArticle(TypeArticle.video);
                    feedRenderItemModel.setExtended(false);
                } else if (renderType.equals(TypeArticle.videoExtended.name())) {
                    feedRenderItemModel.setTypeFeed(TypeFeed.VIDEO);
                    feedRenderItemModel.setTypeArticle(TypeArticle.videoExtended);
                    feedRenderItemModel.setExtended(true);
                } else if (renderType.equals(TypeArticle.snippet.name())) {
                    feedRenderItemModel.setTypeFeed(TypeFeed.SNIPPET);
                    feedRenderItemModel.setTypeArticle(TypeArticle.snippet);
                    feedRenderItemModel.setExtended(false);
                } else if (renderType.equals(TypeArticle.snippetExtended.name())) {
                    feedRenderItemModel.setTypeFeed(TypeFeed.SNIPPET);
                    feedRenderItemModel.setTypeArticle(TypeArticle.snippetExtended);
                    feedRenderItemModel.setExtended(true);
                } else {
                    feedRenderItemModel.setTypeFeed(TypeFeed.SNIPPET);
                    feedRenderItemModel.setTypeArticle(TypeArticle.snippetExtended);
                    feedRenderItemModel.setExtended(true);
                }
            } else {
                feedRenderItemModel.setTypeFeed(TypeFeed.SNIPPET);
                feedRenderItemModel.setTypeArticle(TypeArticle.snippetExtended);
                feedRenderItemModel.setExtended(true);
            }

            // insert a native banner after every seven articles
            if (iBanner == 7) {
                Logger.log("bonnaer iBanner == 7");
                iBanner = 0;

                Logger.log("bonnaer add ");
                FeedRenderItemModel feedRenderItemModelBanner = new FeedRenderItemModel();
                feedRenderItemModelBanner.setExtended(false);
                feedRenderItemModelBanner.setTypeArticle(TypeArticle.bannerNative);
                feedRenderItemModelBanner.setTypeFeed(TypeFeed.BANNER_NATIVE);

                feedRenderItems.add(feedRenderItemModelBanner);
            } else {
                iBanner++;
            }

            feedRenderItemModel.getArticleModels().add(articleModel);

            // Post-processing runs before the tab items are built from the article's render type
            // below.
            if (!articleModel.isProcessed()) {
                Logger.log("dgdg" + " articlePostProcessor articleId=" + articleId);
                ArticlesComposer.getInstance().articlePostProcessor(articleId);
            }

            // Appends this article's tabs to the feed's shared tab list and keeps their ids on the
            // row, so the row can locate its tabs.
            LinkedList<String> tabIds = parseArticleForTabItems(articleId, feedId, FeedRenderRegion.MAIN_SCROLL);

            feedRenderItemModel.getArticleTabsIds().add(tabIds);

            feedRenderArticles.add(articleId);
            feedRenderItems.add(feedRenderItemModel);

            Logger.log("gorad" + " getComposedFeedTabsItems().get(feedId).size()=" + getComposedFeedTabsItems().get(feedId).size());

        }

    }

    /**
     * Finds a tab's index in the feed's tab list by a linear scan. An unknown tab id, a missing
     * list or any exception all give 0, the same as the first position.
     */
    public Integer getArticleTabsStartPos(String startTabId, String feedId, String imageId) {
        try {
            List<ArticleTabsItem> articleTabsItems = composedFeedTabsItems.get(feedId);
            Integer position = 0;
            for (ArticleTabsItem articleTabsItem : articleTabsItems) {
                if (articleTabsItem.getId().equals(startTabId)) {
                    return position;
                }
                position++;
            }
        } catch (Exception e) {

        }

        return 0;
    }


    /**
     * Builds the swipeable tab items for one article from its render type. ARTICLE gives one item
     * and VIDEO gives one item carrying the YouTube id. GALLERY gives one IMAGE item per image
     * with its position and the total; for example, 3 images give positions 0, 1 and 2 with total
     * 3. A gallery without images still gets one placeholder item. Other render types give an
     * empty list.
     */
    public LinkedList<ArticleTabsItem> parseArticleTabItems(String articleId, String feedId, FeedRenderRegion feedRenderRegion) {

        LinkedList<ArticleTabsItem> articleTabsItems = new LinkedList<>();


        ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");

        if (articleModel.getArticleRenderType() == ArticleRenderType.ARTICLE) {
            ArticleTabsItem articleTabsItem = new ArticleTabsItem();
            articleTabsItem.setArticleId(articleId);
            articleTabsItem.setFeedId(feedId);
            articleTabsItem.setType(ArticleTabsItem.Type.ARTICLE);
            articleTabsItem.setFeedRenderRegion(feedRenderRegion);
            // combineId is called after every other setter on each item, so the id it builds
            // reflects the fields set before it.
            articleTabsItem.combineId();
            articleTabsItems.add(articleTabsItem);
        } else if (articleModel.getArticleRenderType() == ArticleRenderType.GALLERY) {
            // The image list is fetched twice, once for the total and once for the loop.
            int totalImages = ImagesComposer.getInstance().getImagesByArticleId(articleId, "FeedComposer").size();
            int imagePos = 0;
            for (String imageId : ImagesComposer.getInstance().getImagesByArticleId(articleId, "FeedComposer")) {
                ArticleTabsItem articleTabsItem = new ArticleTabsItem();
                articleTabsItem.setArticleId(articleId);

                articleTabsItem.setFeedId(feedId);
                articleTabsItem.setTotalImages(totalImages);
                articleTabsItem.setImagePos(imagePos);
                articleTabsItem.setImageId(imageId);
                articleTabsItem.setType(ArticleTabsItem.Type.IMAGE);
                articleTabsItem.setFeedRenderRegion(feedRenderRegion);
                articleTabsItem.combineId();
                articleTabsItems.add(articleTabsItem);

                imagePos++;

            }
            // A gallery with no images gets a single IMAGE item with position 0, total 0 and an
            // empty image id, so it still has one tab.
            if (imagePos == 0) {
                ArticleTabsItem articleTabsItem = new ArticleTabsItem();
                articleTabsItem.setArticleId(articleId);

                articleTabsItem.setFeedId(feedId);
                articleTabsItem.setTotalImages(totalImages);
                articleTabsItem.setImagePos(imagePos);
                articleTabsItem.setImageId("");
                articleTabsItem.setType(ArticleTabsItem.Type.IMAGE);
                articleTabsItem.setFeedRenderRegion(feedRenderRegion);
                articleTabsItem.combineId();
                articleTabsItems.add(articleTabsItem);
            }
        } else if (articleModel.getArticleRenderType() == ArticleRenderType.VIDEO) {
            ArticleTabsItem articleTabsItem = new ArticleTabsItem();
            articleTabsItem.setArticleId(articleId);

            articleTabsItem.setFeedId(feedId);
            articleTabsItem.setType(ArticleTabsItem.Type.VIDEO_YOUTUBE);
            articleTabsItem.setYoutubeId(articleModel.get_videoYoutube());
            articleTabsItem.setFeedRenderRegion(feedRenderRegion);
            articleTabsItem.combineId();
            articleTabsItems.add(articleTabsItem);
        }


        return articleTabsItems;
    }

    /**
     * Post-processes the article if needed and builds its tabs. The feed's whole tab list is then
     * replaced by these tabs alone, and their ids are returned in order.
     */
    public LinkedList<String> checkIfTabsExistAndAdd(String articleId, String feedId, FeedRenderRegion feedRenderRegion) {
        ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");

        Logger.log("gcmak articleModel title=" + articleModel.getTitle());
        Logger.log("gcmak articleModel get_id=" + articleModel.get_id());

        if (!articleModel.isProcessed()) {
            ArticlesComposer.getInstance().articlePostProcessor(articleId);
        }

        LinkedList<ArticleTabsItem> parsedArticleTabsItems = FeedComposer.getInstance().parseArticleTabItems(articleId, feedId, feedRenderRegion);

        LinkedList<String> tabIds = new LinkedList<String>();

        LinkedList<ArticleTabsItem> tempFeed = new LinkedList<ArticleTabsItem>();

        for (ArticleTabsItem parsedArticleTabsItem : parsedArticleTabsItems) {

            tabIds.add(parsedArticleTabsItem.getId());
            tempFeed.add(parsedArticleTabsItem);
        }
        // This replaces the list rather than appending to it. Afterwards getArticleTabsStartPos
        // for this feed counts only within this article's tabs.
        FeedComposer.getInstance().getComposedFeedTabsItems().put(feedId, tempFeed);

        Logger.log("roalf tabIds=" + tabIds);
        return tabIds;

    }

    /**
     * Appends an article's tabs to the end of the feed's existing tab list and returns their ids
     * in order. The list must already exist, which clearComposedFeedTabsItems guarantees.
     */
    public LinkedList<String> parseArticleForTabItems(String articleId, String feedId, FeedRenderRegion feedRenderRegion) {

        LinkedList<String> tabIds = new LinkedList<>();

        LinkedList<ArticleTabsItem> feedArticleTabsItems = FeedComposer.getInstance().getComposedFeedTabsItems().get(feedId);

        LinkedList<ArticleTabsItem> parsedArticleTabsItems = parseArticleTabItems(articleId, feedId, feedRenderRegion);

        for (ArticleTabsItem articleTabsItem : parsedArticleTabsItems) {
            feedArticleTabsItems.add(articleTabsItem);
            tabIds.add(articleTabsItem.getId());
        }

        return tabIds;
    }

    /**
     * Returns the live map, so changes made by callers affect rendering and position lookups.
     */
    public Map<String, List<String>> getComposedFeedArticles() {
        return composedFeedArticles;
    }

    /**
     * Returns the live map, and its iteration order is the display order.
     */
    public Map<String, FeedModel> getFeedsList() {
        return feedsList;
    }

    /**
     * A snapshot copy of the ids in display order, including ALL when it is present.
     */
    public List<String> getFeedsListIds() {
        List<String> feedIds = new ArrayList<>(feedsList.keySet());
        return feedIds;
    }

    /**
     * A snapshot copy, so callers can iterate it while criteria feeds are added.
     */
    public List<String> getCriteriaFeedsListIds() {
        List<String> feedIdsCritrias = new ArrayList<>(feedsCriteriaList.keySet());
        return feedIdsCritrias;
    }

    /**
     * Copies the values to index them, which costs one pass per call. A position out of range
     * throws IndexOutOfBoundsException.
     */
    public FeedModel getFeedByPosition(int pos) {
        FeedModel feedModel = (new ArrayList<FeedModel>(feedsList.values())).get(pos);
        return feedModel;
    }

    /**
     * Counts entries until the id matches. An unknown id returns the list size. For example, in
     * [ALL, a, b], "b" gives 2 and "zz" gives 3.
     */
    public int getFeedPositionByFeedId(String feedId) {
        int position = 0;
        for (Map.Entry<String, FeedModel> entry : feedsList.entrySet()) {
            if (entry.getKey().equals(feedId)) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * The ALL pseudo-feed exists only in memory. Its id is the enum constant's name, and that id
     * is the key every ALL check uses.
     */
    public FeedModel initAllFeed() {
        FeedModel feedModelAll = new FeedModel();
        feedModelAll.set_id(FeedModel.Type.ALL.name());
        feedModelAll.setName("All");
        feedModelAll.setType(FeedModel.Type.ALL);
        return feedModelAll;

    }

    /**
     * Refills the list from the database in database order and puts ALL first only when there are
     * at least two feeds. commitFeedListChanges then applies the saved order.
     */
    public void prepareFeedList() {
        if (feedsList == null) {
            feedsList = new LinkedHashMap<String, FeedModel>();
        }
        feedsList.clear();

        List<FeedModel> feedsListFromDb = DBService.getInstance().getFeedsList();
        // For example, one stored feed gives [thatFeed], while two stored feeds give [ALL, f1,
        // f2].
        if (feedsListFromDb.size() > 1) {
            FeedModel feedModelAll = initAllFeed();
            feedsList.put(feedModelAll.get_id(), feedModelAll);
        }

        for (FeedModel feedModel : feedsListFromDb) {
            feedsList.put(feedModel.get_id(), feedModel);
        }

    }

    /**
     * Deletes each feed from the database, the regular list and the paging query map. Render
     * lists, tab items and the criteria map keep their entries for these ids.
     */
    public void removeFeed(List<String> feedIds) {
        for (String feedId : feedIds) {
            DBService.getInstance().deleteFeedById(feedId);
            feedsList.remove(feedId);
            composedApiQueries.remove(feedId);
        }
    }

    /**
     * Adds only feeds whose id is unknown in both maps. When the input repeats an id, the first
     * model is kept.
     */
    public void addFeed(List<FeedModel> feedModels) {
        for (FeedModel feedModel : feedModels) {
            if (FeedComposer.getInstance().getFeedModelById(feedModel.get_id()) == null) {
                feedsList.put(feedModel.get_id(), feedModel);
            }
        }
    }

    /**
     * Reorders feedsList by the saved order, appends feeds missing from it in their current order,
     * and puts ALL first when more than one real feed remains. For example, saved [c, a, x] with
     * current [ALL, a, b, c] gives [c, a, b] and then [ALL, c, a, b]. Ids in the saved order that
     * no longer exist, such as x, are skipped. It then refreshes the derived data and announces
     * the change.
     */
    public void commitFeedListChanges() {
        Logger.log("fopadq");
        List<String> feedIdsOrdered = SettingsProvider.getInstance().getFeedsOrder();
        Logger.log("adsdagfg feedIdsOrdered=" + feedIdsOrdered);
        List<String> currentFeedsList = getFeedsListIds();
        currentFeedsList.remove(FeedModel.Type.ALL.name());
        List<String> currentFeedsListSorted = new ArrayList<>();
        for (String feedId : feedIdsOrdered) {

            if (currentFeedsList.contains(feedId)) {
                currentFeedsListSorted.add(feedId);

            }
        }
        for (String feedId : currentFeedsList) {
            Logger.log("adsdagfg currentFeedsList feedId=" + feedId);
            if (!currentFeedsListSorted.contains(feedId)) {

                currentFeedsListSorted.add(feedId);
            }
        }

        Map<String, FeedModel> sortedFeedMap = new LinkedHashMap<>();
        if (feedsList.containsKey(FeedModel.Type.ALL.name())) {
            // With a single real feed, ALL is left out even if it was listed before, so the list
            // holds just that feed.
            if (currentFeedsListSorted.size() > 1) {
                sortedFeedMap.put(FeedModel.Type.ALL.name(), feedsList.get(FeedModel.Type.ALL.name()));
            }
        } else {
            if (currentFeedsListSorted.size() > 1) {
                FeedModel feedModelAll = initAllFeed();
                sortedFeedMap.put(FeedModel.Type.ALL.name(), feedModelAll);
            }
        }


        currentFeedsList.remove(FeedModel.Type.ALL.name());

        for (String feedId : currentFeedsListSorted) {
            Logger.log("adsdagfg currentFeedsListSorted feedId=" + feedId);
            if (feedsList.get(feedId) != null) {
                Logger.log("adsdagfg ADDD currentFeedsListSorted feedId=" + feedId);
                sortedFeedMap.put(feedId, feedsList.get(feedId));
            }
        }

        // Clearing and refilling the same map instance keeps references obtained through
        // getFeedsList valid.
        feedsList.clear();
        feedsList.putAll(sortedFeedMap);

        // These three steps read the reordered feedsList, so they must run after the refill.
        populateSearchCriteriaTypesInFeeds();
        populateExistingStreamNamesList();

        populateSortTypes();
        EventBus.getDefault().post(new FeedsListChangedEvent());
    }

    /**
     * Marks every regular or criteria feed that has a search tag with the SEARCH criteria type.
     */
    public void populateSearchCriteriaTypesInFeeds() {
        Set<FeedModel> feedModels = getSearchFeedModels();
        for (FeedModel feedModel : feedModels) {
            feedModel.setCriteriaType(FeedModel.CriteriaType.SEARCH);
        }
    }

    /**
     * Lists regular feeds whose criteria include a search tag with exactly this value. A feed
     * appears once for each matching tag, and criteria feeds are not searched.
     */
    public List<FeedModel> getExistingSearchFeedModelsBySearchtag(String search) {
        List<FeedModel> feedModelsToRet = new ArrayList<>();
        for (Map.Entry<String, FeedModel> entry : feedsList.entrySet()) {
            FeedModel feedModel = entry.getValue();
            if (feedModel.getQuery() != null && feedModel.getQuery().getCriterias() != null && feedModel.getQuery().getCriterias().size() > 0) {
                for (CriteriaModel criteriaModel : feedModel.getQuery().getCriterias()) {
                    if (criteriaModel.getTags() != null && criteriaModel.getTags().size() > 0) {
                        for (String tag : criteriaModel.getTags()) {
                            Logger.log("opald tag=" + tag);
                            if (TagType.getType(tag) == TagType.search) {
                                Logger.log("opald EEEE SEARCH TAG");
                                if (TagType.getValue(tag).equals(search)) {
                                    feedModelsToRet.add(feedModel);
                                }
                            }
                        }
                    }
                }
            }

        }

        return feedModelsToRet;
    }

    /**
     * Collects regular and criteria feeds that have at least one search tag. A criteria feed
     * replaces a regular feed with the same id in the merged map before the scan.
     */
    public Set<FeedModel> getSearchFeedModels() {
        Set<FeedModel> feedModels = new HashSet<>();
        Map<String, FeedModel> allFeedModels = new HashMap<>();
        allFeedModels.putAll(feedsList);
        allFeedModels.putAll(feedsCriteriaList);

        for (Map.Entry<String, FeedModel> entry : allFeedModels.entrySet()) {
            FeedModel feedModel = entry.getValue();
            if (feedModel.getQuery() != null && feedModel.getQuery().getCriterias() != null && feedModel.getQuery().getCriterias().size() > 0) {
                for (CriteriaModel criteriaModel : feedModel.getQuery().getCriterias()) {
                    if (criteriaModel.getTags() != null && criteriaModel.getTags().size() > 0) {
                        for (String tag : criteriaModel.getTags()) {
                            Logger.log("opald tag=" + tag);
                            if (TagType.getType(tag) == TagType.search) {
                                Logger.log("opald EEEE SEARCH TAG");
                                feedModels.add(feedModel);
                            }
                        }
                    }
                }
            }

        }
        Logger.log("opald feedModels.size=" + feedModels.size());

        return feedModels;
    }

    /**
     * Resets a query for the feed: pass one in to reset it in place, or null to get a new one.
     * Unknown feed ids return null and leave a passed query untouched. Filters come from the feed
     * type, and the search type and date filter change only when searchType is non-null. The page
     * always restarts at 0, size 10, DESC, with the feed's saved sort type.
     */
    public ApiQuery initApiQuery(String feedId, ApiQuery.SearchType searchType, boolean resetDate, ApiQuery apiQuery) {
        ApiQuery query = null;
        FeedModel feedModel = getFeedModelById(feedId);
        if (feedModel != null) {
            if (apiQuery == null) {
                apiQuery = new ApiQuery();
            }
            apiQuery.setFeedId(feedId);

            Logger.log("huerka FeedModel.name=" + feedModel.getName() + " feedId=" + feedModel.get_id());
            Logger.log("huerka FeedModel.Type=" + feedModel.getType().name());

            // CRITERIA feeds copy their criteria and criteria ids, ALL lists every regular feed
            // id, and REGULAR lists its own id. Any other type keeps whatever feed ids the query
            // already had.
            if (feedModel.getType() == FeedModel.Type.CRITERIA) {
                Logger.log("huerka CRITERIA");
                apiQuery.getCriterias().clear();
                apiQuery.getCriteriaIds().clear();
                if (feedModel.getQuery().getCriterias() != null) {
                    Logger.log("huerka getCriterias()!=null");
                    apiQuery.getCriterias().addAll(feedModel.getQuery().getCriterias());
                }
                if (feedModel.getQuery().getCriteriaIds() != null) {
                    Logger.log("huerka getCriteriaIds()!=null");
                    apiQuery.getCriteriaIds().addAll(feedModel.getQuery().getCriteriaIds());
                }

            } else if (feedModel.getType() == FeedModel.Type.ALL) {
                apiQuery.getFeedIds().clear();
                List<String> feedOnlyRegularFids = FeedComposer.getInstance().getOnlyRegularFids();
                apiQuery.getFeedIds().addAll(feedOnlyRegularFids);
            } else if (feedModel.getType() == FeedModel.Type.REGULAR) {
                apiQuery.getFeedIds().clear();
                apiQuery.getFeedIds().add(feedId);
            }

            // When searchType is null, a reused query keeps its previous search type and date
            // filter.
            if (searchType != null) {
                apiQuery.setSearchType(searchType);
                DateFilter dateFilter = new DateFilter();
                dateFilter.setResetDate(resetDate);
                apiQuery.setDateFilter(dateFilter);
            }

            // Clearing the end flag lets NeedNextDataEvent advance pages again after a reset.
            apiQuery.setEndReached(false);
            apiQuery.setFirstArticleId(null);
            apiQuery.setInProgress(false);

            ApiPage apiPage = new ApiPage();
            apiPage.setPage(0);
            apiPage.setSize(10);
            apiPage.setSortDir(ApiPage.SortDir.DESC);
            ApiPage.SortType sortTypeIn = FeedComposer.getInstance().getFeedSortType(feedId);
            Logger.log("fortad sortTypeIn=" + sortTypeIn.name());
            apiPage.setSortType(sortTypeIn);
            // A reused query loses any download page set by downloadFeedsQueryApiCall.
            apiQuery.setApiPageDownload(null);
            apiQuery.setApiPage(apiPage);
            // The qid is taken from getName after the filters and page are set, so it reflects the
            // reset state.
            apiQuery.setQid(apiQuery.getName());

            apiQuery.setPointerForDbSelection(2147482647);
            // Stores the current time in whole seconds since the epoch, as an int, as the moment
            // page 0 was built.
            apiQuery.setZeroPageLoaded((int) (new Date().getTime() / 1000));
            apiQuery.setDbPointerForSelection("2140005344_1405947205_0000997_0000993");

            query = apiQuery;
        }

        return query;
    }


    /**
     * Covers only regular feeds and ALL. Criteria feed queries are reset individually.
     */
    public void clearAllComposedApiQueries() {
        List<String> feedIds = getFeedsListIds();
        for (String feedId : feedIds) {
            clearComposedApiQuery(feedId);
        }
    }

    /**
     * Creates the feed's paging query on first use, and on later calls resets the stored object in
     * place. For example, NeedNextDataEvent passes that same stored object to a request, so a
     * reset puts its page back to 0 for everyone who holds it.
     */
    public void clearComposedApiQuery(String feedId) {
        if (composedApiQueries.get(feedId) == null) {
            ApiQuery apiQuery = initApiQuery(feedId, null, false, null);
            if (apiQuery != null) {
                composedApiQueries.put(feedId, apiQuery);
            }
        } else {
            initApiQuery(feedId, null, false, composedApiQueries.get(feedId));
        }
    }

    /**
     * Empties the list in place when it exists, so holders of the old reference see it empty;
     * otherwise it creates the list that renderFeedItems appends to.
     */
    public void clearComposedFeedItems(String feedId) {
        if (composedFeedItems.get(feedId) != null) {
            composedFeedItems.get(feedId).clear();
        } else {
            List<FeedRenderItemModel> feddRenderItems = new ArrayList<FeedRenderItemModel>();
            composedFeedItems.put(feedId, feddRenderItems);
        }
    }

    /**
     * Same in-place clear or create as the render list. renderFeedItems needs this list to check
     * for repeats.
     */
    public void clearComposedFeedArticles(String feedId) {
        if (composedFeedArticles.get(feedId) != null) {
            composedFeedArticles.get(feedId).clear();
        } else {
            List<String> articleIds = new ArrayList<String>();
            composedFeedArticles.put(feedId, articleIds);
        }
    }

    /**
     * Same in-place clear or create. parseArticleForTabItems needs this list to exist before it
     * appends.
     */
    public void clearComposedFeedTabsItems(String feedId) {
        Logger.log("teree9");
        if (composedFeedTabsItems.get(feedId) != null) {
            composedFeedTabsItems.get(feedId).clear();
        } else {

            LinkedList<ArticleTabsItem> tabItems = new LinkedList<>();
            composedFeedTabsItems.put(feedId, tabItems);
        }
    }


    /**
     * Finds a query by qid among the paging queries first and then among the COUNT queries. The
     * scan does not stop at a match, so the last matching entry in map iteration order wins.
     * Returns null when nothing matches.
     */
    public ApiQuery getApiQueryFromQid(String qid) {
        ApiQuery apiQuery = null;
        for (Map.Entry<String, ApiQuery> entry : composedApiQueries.entrySet()) {
            if (entry.getValue().getQid().equals(qid)) {
                apiQuery = entry.getValue();
            }
        }

        if (apiQuery == null) {
            for (Map.Entry<String, ApiQuery> entry : composedApiQueriesCount.entrySet()) {
                if (entry.getValue().getQid().equals(qid)) {
                    Logger.log("lqojma composedApiQueriesCount HAVE");
                    apiQuery = entry.getValue();
                }
            }
        }
        return apiQuery;
    }

    public int getFeedColorPosition(String feedId) {
        // ALL and ADD map to colour position 0, and other feeds use their list position. For
        // example, in [ALL, a, b], feed "a" gets 1.
        return !feedId.equals(FeedModel.Type.ALL.name()) && !feedId.equals(FeedModel.Type.ADD.name()) ? FeedComposer.getInstance().getFeedPositionByFeedId(feedId) : 0;
    }

    /**
     * Gives the index in the feed's rendered article ids, or -1 when the article was not rendered.
     * A feed without a list throws inside the try block and yields 0.
     */
    public int getComposedArticlePostion(String feedId, String articleId) {
        int pos = 0;

        try {
            List<String> articles = composedFeedArticles.get(feedId);
            pos = articles.indexOf(articleId);

        } catch (Exception e) {

        }

        return pos;
    }

    /**
     * Empties the feed lists and per-feed render and query data. Sort caches, reload flags, tab
     * items, COUNT queries and stream names keep their contents.
     */
    public void clearAll() {
        composedFeedItems.clear();
        recentFeedArticles.clear();
        popular10FeedArticles.clear();
        composedFeedArticles.clear();
        composedApiQueries.clear();
        feedsList.clear();
        feedsCriteriaList.clear();
    }

    /**
     * Sends new and changed feeds to the server in one call and then merges the server's reply.
     * The batch holds feeds built from templates, streams and searches, existing feeds to update,
     * and copies of criteria feeds. On success it drops the database tables of updated feeds, adds
     * the returned feeds, commits the order and refreshes GCM topics. It can optionally query the
     * feeds, then navigates to the first returned feed. Failures only reach the callback.
     */
    public void generateFeedsFromTemplatesAdd(List<FeedTemplateModel> feedTemplateModelToAdd, List<StreamModel> streamModels, List<String> feedUpdateIds, List<FeedModel> criteriaFeedModels, List<String> searches, final boolean needQueryCall, final HaveFeedsApiResults haveFeedsApiResults) {
        List<FeedModel> tmpFeedsList = new ArrayList<>();

        List<FeedModel> tmpFeedsListTemplatesAdd = new ArrayList<>();
        if (feedTemplateModelToAdd != null && feedTemplateModelToAdd.size() > 0) {
            tmpFeedsListTemplatesAdd = doGenerateTempFeedsList(feedTemplateModelToAdd);
        }

        List<FeedModel> tmpFeedsListStreamsAdd = new ArrayList<>();
        if (streamModels != null && streamModels.size() > 0) {
            tmpFeedsListStreamsAdd = doGenerateTempFeedsListFromStreams(streamModels);
        }

        List<FeedModel> tmpCriteraFeedModels = new ArrayList<>();
        if (criteriaFeedModels != null && criteriaFeedModels.size() > 0) {
            for (FeedModel feedModel : criteriaFeedModels) {
                // The caller's models get their ids cleared in place, so they are sent as new
                // feeds.
                feedModel.set_id(null);
                tmpCriteraFeedModels.add(feedModel);
            }
        }

        List<FeedModel> tmpFeedsListSearchesAdd = new ArrayList<>();
        if (searches != null && searches.size() > 0) {
            tmpFeedsListSearchesAdd = doGenerateSearchesList(searches);
        }

        final List<FeedModel> tmpFeedsListUpdate = new ArrayList<>();
        if (feedUpdateIds != null) {
            for (String feedId : feedUpdateIds) {
                FeedModel feedModel = getFeedModelById(feedId);
                // An unknown id adds a null model to the update list.
                tmpFeedsListUpdate.add(feedModel);
            }
        }

        tmpFeedsList.addAll(tmpFeedsListTemplatesAdd);
        tmpFeedsList.addAll(tmpFeedsListStreamsAdd);
        tmpFeedsList.addAll(tmpFeedsListSearchesAdd);
        tmpFeedsList.addAll(tmpFeedsListUpdate);
        tmpFeedsList.addAll(tmpCriteraFeedModels);

        RemoteService.getInstance().putFeeds(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                Logger.log("gcmak I have feeds!! result=" + result);
                if (tmpFeedsListUpdate.size() > 0) {
                    for (FeedModel feedModelUpdate : tmpFeedsListUpdate) {
                        // Dropping an updated feed's table uses its stored paging query, so feeds
                        // without one keep their table.
                        ApiQuery apiQueryRecent = composedApiQueries.get(feedModelUpdate.get_id());
                        if (apiQueryRecent != null) {
                            DBService.getInstance().deleteFeedTable(apiQueryRecent);
                        }
                    }
                }

                // For each returned feed matching an updated one, only its GCM topic key is copied
                // onto the local model. Otherwise addFeed receives the whole returned list, and
                // because addFeed skips ids already known, repeated calls add nothing new.
                List<FeedModel> feedModels = JsonParser.parseAllFeedsApi(result, false, true);
                for (FeedModel feedModel : feedModels) {
                    boolean alreadyInList = false;
                    for (FeedModel feedModelUpdated : tmpFeedsListUpdate) {
                        if (feedModel.get_id().equals(feedModelUpdated.get_id())) {
                            alreadyInList = true;
                            if (feedModelUpdated.getQuery() != null && feedModel.getQuery() != null) {
                                feedModelUpdated.getQuery().setGcmTopicKey(feedModel.getQuery().getGcmTopicKey());
                            }
                        }
                    }
                    if (!alreadyInList) {
                        addFeed(feedModels);
                    }
                }

                boolean needCommit = true;
                if (needCommit) {
                    commitFeedListChanges();
                }

                GcmComposer.getInstance().updateGcmTopicIds();

                if (tmpFeedsListUpdate.size() > 0) {
                    Logger.log("njyes post FeedsWasUpdatedEvent");
                    EventBus.getDefault().post(new FeedsWasUpdatedEvent());
                }

                // The first feed in the server's reply becomes the navigation target. It is null
                // when the reply holds no feeds.
                String firstAddedFeedId = null;
                if (feedModels != null && feedModels.size() > 0) {
                    firstAddedFeedId = feedModels.get(0).get_id();
                }

                if (needQueryCall) {
                    FeedModel feedModelAll = getFeedModelById(FeedModel.Type.ALL.name());
                    // ALL is appended to the same list that the callback later receives. It may be
                    // null with fewer than two feeds, and getSomeFeedsQueryApiCall skips null
                    // models.
                    feedModels.add(feedModelAll);
                    FeedComposer.getInstance().getSomeFeedsQueryApiCall(feedModels, false, false);
                }

                GoToFeedEvent goToFeedEvent = new GoToFeedEvent();
                goToFeedEvent.setFeedId(firstAddedFeedId);
                EventBus.getDefault().post(goToFeedEvent);

                haveFeedsApiResults.onApiResultOk(feedModels);
            }

            @Override
            public void onApiError(String result) {
                haveFeedsApiResults.onApiResultFail();
            }

            @Override
            public void onNetworkError(String result) {
                haveFeedsApiResults.onApiResultFail();
            }
        }, tmpFeedsList, false);
    }

    /**
     * Builds one unsaved feed per map entry, in the map's iteration order: a StreamModel gives a
     * stream feed, a FeedTemplateModel a template feed and a String a search feed. Entries of any
     * other type are ignored. All feeds go to the server in one call, and on success the returned
     * feeds are added and the order is committed before the callback.
     */
    public void autoGenerateFeeds(Map<Integer, Object> sortedFeedsSuppouse, final HaveFeedsApiResults haveFeedsApiResults) {
        List<FeedModel> tmpFeedsList = new ArrayList<>();
        for (Map.Entry<Integer, Object> entry : sortedFeedsSuppouse.entrySet()) {
            if (entry.getValue() instanceof StreamModel) {
                StreamModel streamModel = (StreamModel) entry.getValue();
                List<FeedModel> tmpFeedsListAdd = new ArrayList<>();
                List<StreamModel> streamModelsAdd = new ArrayList<>();
                streamModelsAdd.add(streamModel);
                Logger.log("vbplat add Stream model streamModel=" + streamModel.getName());
                tmpFeedsListAdd = doGenerateTempFeedsListFromStreams(streamModelsAdd);
                tmpFeedsList.addAll(tmpFeedsListAdd);
            } else if (entry.getValue() instanceof FeedTemplateModel) {
                FeedTemplateModel feedTemplateModel = (FeedTemplateModel) entry.getValue();
                List<FeedModel> tmpFeedsListAdd = new ArrayList<>();
                List<FeedTemplateModel> feedTemplateModelsAdd = new ArrayList<>();
                feedTemplateModelsAdd.add(feedTemplateModel);
                tmpFeedsListAdd = doGenerateTempFeedsList(feedTemplateModelsAdd);
                Logger.log("vbplat add FeedTemplate model feedTemplateModel=" + feedTemplateModel.getName());
                tmpFeedsList.addAll(tmpFeedsListAdd);
            } else if (entry.getValue() instanceof String) {
                String search = (String) entry.getValue();
                List<FeedModel> tmpFeedsListAdd = new ArrayList<>();
                List<String> searchModelsAdd = new ArrayList<>();
                searchModelsAdd.add(search);
                tmpFeedsListAdd = doGenerateSearchesList(searchModelsAdd);
                Logger.log("vbplat add search =" + search);
                tmpFeedsList.addAll(tmpFeedsListAdd);
            }
        }

        Logger.log("vbplat add tmpFeedsList.size =" + tmpFeedsList.size());

        RemoteService.getInstance().putFeeds(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                Logger.log("gcmak autoGenerateFeeds onOk");
                List<FeedModel> feedModels = JsonParser.parseAllFeedsApi(result, false, true);
                addFeed(feedModels);
                commitFeedListChanges();
                haveFeedsApiResults.onApiResultOk(feedModels);
            }

            @Override
            public void onApiError(String result) {
                Logger.log("bopal onApiError");
                haveFeedsApiResults.onApiResultFail();
            }

            @Override
            public void onNetworkError(String result) {
                Logger.log("bopal onNetworkError");
                haveFeedsApiResults.onApiResultFail();
            }
        }, tmpFeedsList, true);
    }

    /**
     * Builds a local criteria feed whose id is the CRC of its criteria. Identical criteria
     * therefore give the same id and replace the earlier entry in feedsCriteriaList. The name
     * comes from the proposal if one is given, else from the template's name, else from the values
     * of each criterion's first tag concatenated. For example, first tags with values "cats" and
     * "dogs" give "catsdogs". All per-feed state is reset so the feed can be rendered at once.
     */
    public FeedModel initCriteriaFeed(List<CriteriaModel> criteriaModels, List<String> criteriaIds, String templateId, String feedNameProposal) {
        String feedId = feedIdFromCriterias(criteriaModels, criteriaIds);
        FeedModel feedModel = new FeedModel();
        feedModel.set_id(feedId);
        feedModel.setStatus(FeedModel.Status.FEED_ENABLED);

        String feedNameCalculated = "";

        QueryModel queryModel = new QueryModel();
        Logger.log("huerka");
        if (criteriaIds != null) {
            queryModel.getCriteriaIds().addAll(criteriaIds);
        }
        if (criteriaModels != null) {
            queryModel.getCriterias().addAll(criteriaModels);
        }

        if (templateId != null) {
            // getFeedTemplate must know templateId, because its result is dereferenced directly.
            feedNameCalculated = FeedTemplatesComposer.getInstance().getFeedTemplate(templateId).getName();
            queryModel.setTemplateId(templateId);
        } else {
            if (criteriaModels != null) {
                for (CriteriaModel criteriaModel : criteriaModels) {
                    if (criteriaModel.getTags() != null && criteriaModel.getTags().size() > 0) {
                        Logger.log("So I have TAGS criteriaModel.getTags()=" + criteriaModel.getTags());
                        feedNameCalculated = feedNameCalculated + TagType.getValue(criteriaModel.getTags().get(0));
                    }
                }
            }
            // Any criteria ids override the tag-based name with the fixed text "inters".
            if (criteriaIds != null && criteriaIds.size() > 0) {
                feedNameCalculated = "inters";
            }
        }

        if (feedNameProposal == null) {
            feedModel.setName(feedNameCalculated);
        } else {
            feedModel.setName(feedNameProposal);
        }

        feedModel.setType(FeedModel.Type.CRITERIA);
        Logger.log("huerka queryModel.getCriteriaIds()=" + queryModel.getCriteriaIds());
        feedModel.setQuery(queryModel);

        for (CriteriaModel criteriaModelH : queryModel.getCriterias()) {
            Logger.log("folalce criteriaModelH=" + criteriaModelH.getTags());
        }

        feedsCriteriaList.put(feedId, feedModel);

        clearComposedApiQuery(feedId);
        clearComposedFeedItems(feedId);
        clearComposedFeedArticles(feedId);
        clearComposedFeedTabsItems(feedId);

        return feedModel;
    }

    /**
     * Wraps a stream in a query with one enabled criterion whose single tag is the stream's name.
     * populateExistingStreamNamesList later reads that streamName tag back to map streams to
     * feeds.
     */
    public QueryModel getQueryFromStream(StreamModel streamModel) {
        QueryModel queryModel = new QueryModel();
        CriteriaModel criteriaModel = new CriteriaModel();
        criteriaModel.setCreated(new Date());
        criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
        criteriaModel.setName(streamModel.getName());
        criteriaModel.getTags().add(TagType.newTag(TagType.streamName, streamModel.getName()));
        queryModel.getCriterias().add(criteriaModel);
        return queryModel;
    }

    /**
     * Same shape as the stream query, but the single tag is a search tag. getSearchFeedModels and
     * getExistingSearchFeedModelsBySearchtag detect feeds by that tag.
     */
    public QueryModel getQueryFromSearch(String search) {
        QueryModel queryModel = new QueryModel();
        CriteriaModel criteriaModel = new CriteriaModel();
        criteriaModel.setCreated(new Date());
        criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
        criteriaModel.setName(search);
        criteriaModel.getTags().add(TagType.newTag(TagType.search, search));
        queryModel.getCriterias().add(criteriaModel);
        return queryModel;
    }

    /**
     * Builds unsaved CRITERIA feeds, one per search text and named after it. They carry no id
     * until the server assigns one.
     */
    public List<FeedModel> doGenerateSearchesList(List<String> searches) {
        List<FeedModel> tmpFeedsList = new ArrayList<>();
        for (String search : searches) {
            FeedModel feedModel = new FeedModel();
            feedModel.setStatus(FeedModel.Status.FEED_ENABLED);
            feedModel.setName(search);
            feedModel.setType(FeedModel.Type.CRITERIA);
            QueryModel queryModel = getQueryFromSearch(search);
            feedModel.setQuery(queryModel);
            tmpFeedsList.add(feedModel);
        }
        return tmpFeedsList;
    }

    /**
     * Builds unsaved CRITERIA feeds named after each stream. populateExistingStreamNamesList later
     * finds these streams through their streamName tag.
     */
    public List<FeedModel> doGenerateTempFeedsListFromStreams(List<StreamModel> streamModels) {
        List<FeedModel> tmpFeedsList = new ArrayList<>();
        for (StreamModel streamModel : streamModels) {
            FeedModel feedModel = new FeedModel();
            feedModel.setStatus(FeedModel.Status.FEED_ENABLED);
            feedModel.setName(streamModel.getName());
            feedModel.setType(FeedModel.Type.CRITERIA);
            QueryModel queryModel = getQueryFromStream(streamModel);
            feedModel.setQuery(queryModel);
            tmpFeedsList.add(feedModel);
        }
        return tmpFeedsList;
    }

    /**
     * Builds unsaved feeds that reference a template and its selected criteria ids. No name or
     * type is set here.
     */
    public List<FeedModel> doGenerateTempFeedsList(List<FeedTemplateModel> feedTemplateModels) {
        List<FeedModel> tmpFeedsList = new ArrayList<>();
        for (FeedTemplateModel feedTemplateModel : feedTemplateModels) {
            FeedModel feedModel = new FeedModel();
            feedModel.setStatus(FeedModel.Status.FEED_ENABLED);
            QueryModel queryModel = new QueryModel();
            List<String> selectedCriteriaIds = feedTemplateModel.getSelectedCriteriaIds();
            // The template's list object itself is stored in the query, so later changes to either
            // one are visible in both.
            queryModel.setCriteriaIds(selectedCriteriaIds);
            queryModel.setTemplateId(feedTemplateModel.getId());
            feedModel.setQuery(queryModel);
            tmpFeedsList.add(feedModel);
        }
        return tmpFeedsList;
    }

    /**
     * Copies the edited clone of a feed's query back into its live query. Criteria ids are
     * replaced, and each criterion is cloned again so later edits to the clone don't reach the
     * live feed. An unknown feed or a missing clone throws, which is swallowed, leaving the feed
     * unchanged.
     */
    public void updateQueryFromEdit(String feedId) {
        try {
            QueryModel queryModelOriginal = getFeedModelById(feedId).getQuery();
            QueryModel queryModelCloned = getFeedModelById(feedId).getQueryCloned();

            queryModelOriginal.getCriteriaIds().clear();
            queryModelOriginal.getCriteriaIds().addAll(queryModelCloned.getCriteriaIds());

            queryModelOriginal.getCriterias().clear();
            for (CriteriaModel criteriaModelCloned : queryModelCloned.getCriterias()) {
                CriteriaModel toAdd = CriteriaModels.clone(criteriaModelCloned);
                queryModelOriginal.getCriterias().add(toAdd);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the criteria ids of a regular feed. Ids not in feedsList, including criteria feeds,
     * throw inside the try block, and nothing changes.
     */
    public void updateCriteriaIds(String feedId, List<String> criteriaIds) {
        try {
            feedsList.get(feedId).getQuery().getCriteriaIds().clear();
            feedsList.get(feedId).getQuery().getCriteriaIds().addAll(criteriaIds);
            Logger.log("crit9");
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the feeds on the server first, and only on success removes them locally, commits the
     * new order and refreshes GCM topics. On failure a toast is shown using the context from init,
     * and the local list stays unchanged.
     */
    public void deleteFeed(final List<String> feedIds, final HaveApiResults haveApiResults) {
        List<FeedModel> feedModels = new ArrayList<>();
        // Unknown ids add null models to the list sent to the server.
        for (String feedId : feedIds) {
            FeedModel feedModel = getFeedModelById(feedId);
            feedModels.add(feedModel);
        }

        RemoteService.getInstance().deleteFeeds(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                removeFeed(feedIds);
                commitFeedListChanges();
                GcmComposer.getInstance().updateGcmTopicIds();
                haveApiResults.onApiResultOk();
            }

            @Override
            public void onApiError(String result) {
                Toast toast = Toast.makeText(context, "Can't delete feed now - API error, try later", Toast.LENGTH_SHORT);
                toast.show();
                haveApiResults.onApiResultFail();
            }

            @Override
            public void onNetworkError(String result) {
                Toast toast = Toast.makeText(context, "Can't delete feed now - network error, try later", Toast.LENGTH_SHORT);
                toast.show();
                haveApiResults.onApiResultFail();
            }
        }, feedModels);
    }

    public Map<String, LinkedList<ArticleTabsItem>> getComposedFeedTabsItems() {
        return composedFeedTabsItems;
    }

    /**
     * Records which feed follows each stream, based on streamName tags in regular feeds that have
     * no template id. When two feeds follow the same stream, the later one in display order wins.
     */
    public void populateExistingStreamNamesList() {
        existInFeedsStreams.clear();
        for (Map.Entry<String, FeedModel> entry : feedsList.entrySet()) {
            FeedModel feedModel = entry.getValue();
            if (feedModel.getQuery() != null && (feedModel.getQuery().getTemplateId() == null || feedModel.getQuery().getTemplateId().isEmpty())) {
                for (CriteriaModel criteriaModel : feedModel.getQuery().getCriterias()) {
                    for (String tag : criteriaModel.getTags()) {
                        TagType tagType = TagType.getType(tag);
                        String tagValue = TagType.getValue(tag);
                        if (tagType == TagType.streamName) {
                            existInFeedsStreams.put(tagValue, feedModel.get_id());
                        }
                    }
                }
            }
        }
    }

    public boolean isStreamExistInFeeds(StreamModel streamModel) {
        // True only when the stream's name is recorded by populateExistingStreamNamesList.
        return streamModel != null && streamModel.getName() != null && existInFeedsStreams != null && existInFeedsStreams.get(streamModel.getName()) != null;
    }

    @Nullable
    public String getStreamFeedId(StreamModel streamModel) {
        // Returns the id of the feed following the stream, or null for a null stream, a null name
        // or an unknown name.
        return streamModel != null && streamModel.getName() != null && existInFeedsStreams != null && existInFeedsStreams.get(streamModel.getName()) != null ? existInFeedsStreams.get(streamModel.getName()) : null;
    }

    /**
     * Copies criteria into another query as inline criteria with their ids cleared, optionally
     * removing them from the source. A criterion with an id is removed from the source's criteria
     * ids, and one without an id is removed from its inline criteria. For example, a criterion
     * with id "5" removes "5" from the source ids and lands inline in the target.
     */
    public void copyCriteriasToQuery(QueryModel queryModelFrom, QueryModel queryModelTo, List<CriteriaModel> criteriaModels, boolean deleteFromSource) {
        for (CriteriaModel criteriaModel : criteriaModels) {
            if (deleteFromSource) {
                if (criteriaModel.getId() != null && criteriaModel.getId().length() > 0) {
                    queryModelFrom.getCriteriaIds().remove(criteriaModel.getId());
                } else {
                    queryModelFrom.getCriterias().remove(criteriaModel);
                }
            }
            CriteriaModel criteriaModelToCopy = CriteriaModels.clone(criteriaModel);
            criteriaModelToCopy.setId(null);
            queryModelTo.getCriterias().add(criteriaModelToCopy);
        }
    }

    /**
     * Turns a referrer object into a new feed: a String becomes a search feed, a StreamModel a
     * stream feed and a FeedTemplateModel a template feed. The feed is created on the server with
     * a follow-up query. Any other type still calls generateFeedsFromTemplatesAdd, but with every
     * input list empty. The results are ignored.
     */
    public void handleRefferer(Object referrerObj) {
        Logger.log("mpale handleRefferer");
        if (referrerObj != null) {
            List<FeedTemplateModel> feedTemplateModelsToAdd = new ArrayList<>();
            List<StreamModel> streamModelsSave = new ArrayList<>();
            List<String> searhes = new ArrayList<>();

            if (referrerObj instanceof String) {
                searhes.add((String) referrerObj);
            } else if (referrerObj instanceof StreamModel) {
                streamModelsSave.add((StreamModel) referrerObj);
            } else if (referrerObj instanceof FeedTemplateModel) {
                feedTemplateModelsToAdd.add((FeedTemplateModel) referrerObj);
            }

            Logger.log("mpale generateFeedsFromTemplatesAdd");
            generateFeedsFromTemplatesAdd(feedTemplateModelsToAdd, streamModelsSave, null, null, searhes, true, new HaveFeedsApiResults() {
                @Override
                public void onApiResultOk(List<FeedModel> feedModels) {

                }

                @Override
                public void onApiResultFail() {

                }
            });
        }
    }


    /**
     * Outcome callback for requests that carry no data. Failure covers both API and network
     * errors.
     */
    public interface HaveApiResults {
        void onApiResultOk();

        void onApiResultFail();
    }

    /**
     * Outcome callback for feed creation. On success it receives the feeds parsed from the
     * server's reply.
     */
    public interface HaveFeedsApiResults {
        void onApiResultOk(List<FeedModel> feedModels);

        void onApiResultFail();
    }
}
