/*
 * Exercises the composer singletons over HTTP against an ApiServer that startServer starts on a
 * free port for each test, with the "indx" preferences pointed at it. Each asynchronous call hands
 * its result to a callback that sets an AtomicReference or an array slot. await then idles the
 * main looper until that value is set, so callbacks posted to the main thread can run. The test
 * registers itself on the EventBus and counts HaveAllFreshFeedsEvent in fresh, which refreshAll
 * uses to tell when a full refresh has finished. The assertions depend on the fixed data the
 * server returns, such as templates t1 to t4 and articles a1 to a8.
 */
package com.drarotro.composers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.db.DBService;
import com.drarotro.events.CancelAllRequestsEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.NeedAllFreshFeedsEvent;
import com.drarotro.events.NeedNextDataEvent;
import com.drarotro.events.RefreshFromDbEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.StreamModel;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The composers' jobs against the replacement API server (stubs/apiserver), started per test.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposersApiTest {

    private ApiServer server;
    /**
     * Counts HaveAllFreshFeedsEvent deliveries to this instance. refreshAll compares it with the
     * count it saw before posting.
     */
    private int fresh;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is released for ApiServer when the try
        // ends.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ApiServer();
        server.start(port);
        RuntimeEnvironment.getApplication().getSharedPreferences("indx", Context.MODE_MULTI_PROCESS).edit()
                .putString("apiHost", "http://127.0.0.1:" + port)
                .putString("imageHost", "http://127.0.0.1:" + port + "/images/").commit();
        // Offline mode starts off in every test, so a composer call is not stopped by a value left
        // from an earlier test.
        SettingsProvider.getInstance().setOffLineMode(false, true);
        // the composers are singletons: drop articles cached by earlier tests
        ArticlesComposer.getInstance().clearAll();
        // Registered so that onEvent counts the refresh completions.
        EventBus.getDefault().register(this);
    }

    /**
     * Set in startServer. The silent-server test points apiHost at another port without changing
     * this field.
     */
    private int port;

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop();
        // The tests that stop the server can leave offline mode on, so it is turned off again for
        // whatever runs next in the process.
        SettingsProvider.getInstance().setOffLineMode(false, true);
    }

    /**
     * EventBus finds this handler by its name and its parameter type, so it must stay public and
     * keep the onEvent name.
     */
    public void onEvent(HaveAllFreshFeedsEvent event) {
        fresh++;
    }

    /** Runs the main looper until done, while the requests and parsing run on their threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 15 seconds of real time. idle runs only the tasks already due on the main
        // looper, without moving its clock, then the loop sleeps 5 ms so the request and parsing
        // threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Only the name is set, and that is all these tests give for a stream when adding feeds.
     */
    private static StreamModel stream(String name) {
        StreamModel streamModel = new StreamModel();
        streamModel.setName(name);
        return streamModel;
    }

    /** Adds server feeds through generateFeedsFromTemplatesAdd and waits for the answer. */
    private List<FeedModel> addFeeds(List<FeedTemplateModel> templates, List<StreamModel> streams, List<String> searches)
            throws InterruptedException {
        // Set from the callback and read by the polling loop. A failure stores an empty list, so
        // the wait ends either way and the caller's size assertions report the failure.
        final AtomicReference<List<FeedModel>> added = new AtomicReference<>();
        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(templates, streams, null, null, searches, false,
                new FeedComposer.HaveFeedsApiResults() {
                    @Override
                    public void onApiResultOk(List<FeedModel> feedModels) {
                        added.set(feedModels);
                    }

                    @Override
                    public void onApiResultFail() {
                        added.set(Collections.<FeedModel>emptyList());
                    }
                });
        await(() -> added.get() != null);
        return added.get();
    }

    private List<FeedTemplateModel> loadTemplates() throws InterruptedException {
        final AtomicReference<List<FeedTemplateModel>> loaded = new AtomicReference<>();
        // Templates are requested for language "ru".
        FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler() {
            @Override
            public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplateModels) {
                loaded.set(feedTemplateModels);
            }

            @Override
            public void onError() {
                // An error stores an empty list, which ends the wait and makes the caller's
                // equality assertion fail.
                loaded.set(Collections.<FeedTemplateModel>emptyList());
            }
        }, true, "ru", true);
        await(() -> loaded.get() != null);
        return loaded.get();
    }

    private void refreshAll() throws InterruptedException {
        // The count is taken before posting, so only a completion after this post ends the wait:
        // one HaveAllFreshFeedsEvent more than before.
        int before = fresh;
        NeedAllFreshFeedsEvent event = new NeedAllFreshFeedsEvent();
        event.setNeedUpdateFeeds(true);
        event.setSkipProgressBar(true);
        EventBus.getDefault().post(event);
        await(() -> fresh > before);
    }

    @Test
    public void loadsFeedTemplatesWithTheirCriteria() throws Exception {
        List<FeedTemplateModel> templates = loadTemplates();

        // The server's four templates arrive in this order, and later tests take t1 as get(0).
        assertEquals(Arrays.asList("t1", "t2", "t3", "t4"), ids(templates));
        assertEquals("Космос", FeedTemplatesComposer.getInstance().getFeedTemplate("t1").getName());
        assertNull(FeedTemplatesComposer.getInstance().getFeedTemplate("t4"));
        // Of c1 and c2, only c1 is kept as enabled.
        assertEquals(Arrays.asList("c1"), CriteriasComposer.getInstance().filterOnlyEnabled(Arrays.asList("c1", "c2")));
        // a criteria feed of a template takes the template's name
        assertEquals("Космос", FeedComposer.getInstance().initCriteriaFeed(new ArrayList<CriteriaModel>(), null, "t1", null).getName());
        // criteria ids alone, with no criteria list, make an "inters" feed
        assertEquals("inters", FeedComposer.getInstance().initCriteriaFeed(null, Arrays.asList("c1"), null, null).getName());
    }

    private static List<String> ids(List<FeedTemplateModel> templates) {
        List<String> ids = new ArrayList<>();
        for (FeedTemplateModel template : templates) {
            ids.add(template.getId());
        }
        return ids;
    }

    @Test
    public void addsFeedsFromATemplateAStreamAndASearch() throws Exception {
        // get(0) is t1, the template named "Космос".
        FeedTemplateModel space = loadTemplates().get(0);

        List<FeedModel> added = addFeeds(Arrays.asList(space), Arrays.asList(stream("Спорт Сегодня")),
                Arrays.asList("телескоп"));

        // One feed is made from each of the template, the stream and the search, in that order.
        // The first takes the template's name, and the stream feed is REGULAR.
        assertEquals(3, added.size());
        assertEquals("Космос", added.get(0).getName());
        assertEquals(FeedModel.Type.REGULAR, added.get(1).getType());
        List<String> feedIds = FeedComposer.getInstance().getFeedsListIds();
        // The id list adds "ALL" in front of the three new feeds, which gives 4, while the
        // database stores only the 3 real feeds.
        assertEquals("ALL", feedIds.get(0));
        assertEquals(4, feedIds.size());
        assertEquals(3, DBService.getInstance().getFeedsList().size());
    }

    @Test
    public void refreshesAllFeedsIntoTheirTablesAndCounts() throws Exception {
        addFeeds(null, Arrays.asList(stream("Лента Науки")), Arrays.asList("телескоп"));
        // The stored feeds are emptied first, and the refresh is still expected to give "ALL" plus
        // the two added feeds.
        DBService.getInstance().clearFeeds();

        refreshAll();

        List<String> feedIds = FeedComposer.getInstance().getFeedsListIds();
        assertEquals(3, feedIds.size());
        // Index 0 is "ALL", then the stream feed, then the search feed at index 2.
        String searchFeed = feedIds.get(2);
        // vote order: a1 has 4 more up than down votes, a7 none
        assertEquals(Arrays.asList("a1", "a7"), FeedComposer.getInstance().getComposedFeedArticles().get(searchFeed));
        // The count saved for the search feed equals its 2 articles.
        assertEquals(2, SettingsProvider.getInstance().getFeedCount(searchFeed));
        assertEquals(Arrays.asList("a1", "a2", "a7", "a8"), FeedComposer.getInstance().getComposedFeedArticles().get("ALL")
                .subList(0, 4));
        assertEquals("Новый телескоп снял далёкую галактику",
                HighlightComposer.getInstance().getHighlight(searchFeed, "a1").getTitle());
    }

    @Test
    public void loadsTheNextPage() throws Exception {
        // Three streams give "ALL" a first page of 10 articles after the refresh.
        addFeeds(null, Arrays.asList(stream("Лента Науки"), stream("Спорт Сегодня"), stream("Tech Review")), null);
        refreshAll();
        assertEquals(10, FeedComposer.getInstance().getComposedFeedArticles().get("ALL").size());

        NeedNextDataEvent next = new NeedNextDataEvent();
        next.setFeedId("ALL");
        EventBus.getDefault().post(next);

        // The next page is appended asynchronously: 10 grows to 12.
        await(() -> FeedComposer.getInstance().getComposedFeedArticles().get("ALL").size() > 10);
        assertEquals(12, FeedComposer.getInstance().getComposedFeedArticles().get("ALL").size());

        // as going offline does: each feed is rendered again from the database, from its first page
        EventBus.getDefault().post(new RefreshFromDbEvent());
        // No await here: the list must already be back at the 10 articles of the first page by the
        // time post returns.
        assertEquals(10, FeedComposer.getInstance().getComposedFeedArticles().get("ALL").size());
    }

    @Test
    public void deletesAFeed() throws Exception {
        List<FeedModel> added = addFeeds(null, Arrays.asList(stream("Лента Науки"), stream("Tech Review")), null);
        // A one-slot array lets the anonymous callback write the flag. Failure sets nothing, so it
        // ends in the await timeout.
        final boolean[] done = new boolean[1];

        FeedComposer.getInstance().deleteFeed(Arrays.asList(added.get(0).get_id()), new FeedComposer.HaveApiResults() {
            @Override
            public void onApiResultOk() {
                done[0] = true;
            }

            @Override
            public void onApiResultFail() {
            }
        });
        await(() -> done[0]);

        // Only the second feed's id remains, and the database holds one feed.
        assertEquals(Arrays.asList(added.get(1).get_id()), FeedComposer.getInstance().getFeedsListIds());
        assertEquals(1, DBService.getInstance().getFeedsList().size());
        // A full refresh afterwards must not bring the deleted feed back.
        refreshAll();
        assertEquals(Arrays.asList(added.get(1).get_id()), FeedComposer.getInstance().getFeedsListIds());
    }

    @Test
    public void fetchesAnArticleById() throws Exception {
        final AtomicReference<ArticleModel> article = new AtomicReference<>();
        ArticlesComposer.getInstance().getArticleAsyn("a6", new ArticlesComposer.ArticlesDataHandler() {
            @Override
            public void onHaveArticle(ArticleModel articleModel) {
                article.set(articleModel);
            }

            @Override
            public void onError() {
            }
        });
        await(() -> article.get() != null);

        assertEquals("Video: how a chip is made", article.get().getTitle());
        assertEquals("chipvideo01", article.get().get_videoYoutube());
        // Past its first character, the presented JSON begins with the body field.
        assertTrue(article.get().getPresentedJsonString().substring(1).startsWith("{\"body\""));
        // Fetching the article also stores it in the database under its id.
        assertEquals("Video: how a chip is made", DBService.getInstance().getArticleFromDb("a6").getTitle());
    }

    @Test
    public void findsStreamsByAQuery() throws Exception {
        CriteriaModel byName = new CriteriaModel();
        // The query is given both as this criteria tag and as the plain text "tech". Only the
        // "Tech Review" stream comes back.
        byName.getTags().add("regex:stN:.*tech.*");
        final AtomicReference<List<StreamModel>> found = new AtomicReference<>();
        StreamsComposer.getInstance().getStreamListByQuery(Arrays.asList(byName), "tech", true, "ru",
                new StreamsComposer.StreamsDataHandler() {
                    @Override
                    public void onHaveStreams(List<StreamModel> streamModels) {
                        found.set(streamModels);
                    }

                    @Override
                    public void onError() {
                    }
                }, true);
        await(() -> found.get() != null);

        assertEquals(1, found.get().size());
        assertEquals("Tech Review", found.get().get(0).getName());
        // The stream comes with its tags, including its "stU:" entry.
        assertTrue(found.get().get(0).getTags().contains("stU:http://tech.example/feed"));
    }

    @Test
    public void suggestsNamesByPrefix() throws Exception {
        final AtomicReference<List<String>> suggests = new AtomicReference<>();
        SuggestsComposer.getInstance().getSuggestsByQuery("тел", new SuggestsComposer.SuggestsDataHandler() {
            @Override
            public void onHaveSuggests(List<String> suggestions) {
                suggests.set(suggestions);
            }

            @Override
            public void onError() {
            }
        });
        await(() -> suggests.get() != null);

        // The prefix query returns exactly one suggestion.
        assertEquals(Arrays.asList("Телескоп Уэбб"), suggests.get());
    }

    /**
     * Returns "ok" or "error", depending on which callback the vote reaches. It waits until one of
     * them has been called.
     */
    private String vote(String articleId, int vote) throws InterruptedException {
        final AtomicReference<String> outcome = new AtomicReference<>();
        SocialComposer.getInstance().setVote(articleId, vote, new SocialComposer.VoteResults() {
            @Override
            public void onOk() {
                outcome.set("ok");
            }

            @Override
            public void onError() {
                outcome.set("error");
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void voteChangesTheCounts() throws Exception {
        assertEquals("ok", vote("a2", 1));

        // After the up vote on a2, the composer reports 3 up votes, the database stores a delta of
        // 3, and the client's own vote is recorded as "voteUp".
        assertEquals(3, SocialComposer.getInstance().getDocAct("a2").getVoteUpCount());
        assertEquals(3, DBService.getInstance().getDocAct("a2").getVoteDeltaCount());
        assertEquals("voteUp", DBService.getInstance().getClientDocAct("a2").getVote());
    }

    @Test
    public void suggestsDefaultFeedsWithTheReferrerCampaignFirst() throws Exception {
        // The referrer is set directly rather than broadcast, and its campaign parameter selects
        // the stream that is suggested first.
        SettingsProvider.getInstance().setBroadcastedReferrer("utm_source=ads&utm_indexisto=sport");
        final AtomicReference<Map<Integer, Object>> sorted = new AtomicReference<>();
        final AtomicReference<Object> referrer = new AtomicReference<>();
        ReffererComposer.getInstance().getSortedFeedsSuppouse(new ReffererComposer.SortedFeedsSuppouseDataHandler() {
            @Override
            public void onError() {
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void haveSortedFeedsSuppouse(Map<Integer, Object> sortedFeeds, Object referrerValue) {
                sorted.set(sortedFeeds);
                referrer.set(referrerValue);
            }
        });
        await(() -> sorted.get() != null);

        // The first value in the map's iteration order is the campaign stream, and it is the very
        // object passed as referrerValue, compared by identity.
        Object campaign = sorted.get().values().iterator().next();
        assertEquals("Спорт Сегодня", ((StreamModel) campaign).getName());
        assertTrue(campaign == referrer.get());
        // The campaign remains at index 0 of this list, so the template and the other streams
        // follow from index 1.
        List<Object> rest = new ArrayList<>(sorted.get().values());
        assertEquals("Космос", ((FeedTemplateModel) rest.get(1)).getName());
        assertEquals("Лента Науки", ((StreamModel) rest.get(2)).getName());
        assertEquals("Tech Review", ((StreamModel) rest.get(3)).getName());
    }

    @Test
    public void savingAnImageThatCannotBeLoadedFails() throws Exception {
        // With the server stopped, the image cannot be fetched and saveFileToPictures throws
        // IOException at once, without any waiting.
        server.stop();
        try {
            ImagesComposer.getInstance().saveFileToPictures("a1", "img_mars");
            fail("saved");
        } catch (IOException expected) {
        }
    }

    @Test
    public void cancellingAPendingRequestReportsItsFailureOnce() throws Exception {
        // a server that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(0)) {
            // Only apiHost moves to the silent socket, which accepts the connection through its
            // backlog and never answers, so the request stays pending.
            RuntimeEnvironment.getApplication().getSharedPreferences("indx", Context.MODE_MULTI_PROCESS).edit()
                    .putString("apiHost", "http://127.0.0.1:" + silent.getLocalPort()).commit();
            final int[] errors = new int[1];
            SuggestsComposer.getInstance().getSuggestsByQuery("пла", new SuggestsComposer.SuggestsDataHandler() {
                @Override
                public void onHaveSuggests(List<String> suggestions) {
                }

                @Override
                public void onError() {
                    errors[0]++;
                }
            });
            CancelAllRequestsEvent cancel = new CancelAllRequestsEvent();
            // With notify set, cancellation is reported to the pending request's callback as an
            // error.
            cancel.setNotifySubscribers(true);
            EventBus.getDefault().post(cancel);
            shadowOf(Looper.getMainLooper()).idle();

            // A single idle must deliver exactly one onError. A second report for the same request
            // would fail the count.
            assertEquals(1, errors[0]);
        }
    }

    @Test
    public void theDatabaseHasTheFeedArticlesTable() {
        // The table exists and is empty at the start of a test.
        Cursor cur = DBService.getInstance().getDb().rawQuery("SELECT COUNT(*) FROM feed_articles", null);
        assertTrue(cur.moveToFirst());
        assertEquals(0, cur.getInt(0));
        cur.close();
    }

    @Test
    public void nonOkAnswerReachesOnApiError() throws Exception {
        // The server answers the unknown article with a non-OK status. onError is reached, and
        // offline mode stays off, unlike after a network failure.
        assertEquals("error", vote("no-such-article", 1));
        assertFalse(SettingsProvider.getInstance().isOffLineMode());
    }

    @Test
    public void serverDownReachesOnNetworkErrorAndGoesOffline() throws Exception {
        // With the server stopped, the request fails at the network level. That calls onError and
        // switches offline mode on, which stopServer turns off again.
        server.stop();
        final boolean[] failed = new boolean[1];
        ArticlesComposer.getInstance().getArticleAsyn("a1", new ArticlesComposer.ArticlesDataHandler() {
            @Override
            public void onHaveArticle(ArticleModel articleModel) {
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        await(() -> failed[0]);

        assertTrue(SettingsProvider.getInstance().isOffLineMode());
    }
}
