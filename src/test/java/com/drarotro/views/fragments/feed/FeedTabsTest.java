package com.drarotro.views.fragments.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.BannersComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.api.ApiPage;
import com.drarotro.enums.TypeFeed;
import com.drarotro.events.FeedSwitchedEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.NeedAllFreshFeedsEvent;
import com.drarotro.events.ShowArticleEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.models.SearchItemModel;
import com.drarotro.views.blocks.CustomTab;
import com.drarotro.views.blocks.SearchList;
import com.drarotro.views.customs.MyFragmentActivity;
import com.drarotro.views.fragments.AddFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;

/**
 * The feed home (FeedTabs) in a plain activity, fed by the replacement API server: 25 articles
 * match the search feed "alpha" (card type from each article's reT tag), 3 match "beta".
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FeedTabsTest {

    static final String[] RENDER = {"bigImage", "snippet", "gallery", "video", "snippetExtended"};

    public static class Host extends MyFragmentActivity {
        @Override
        protected void onCreate(Bundle saved) {
            setTheme(R.style.AppTheme);
            super.onCreate(saved);
        }
    }

    ApiServer server;
    ActivityController<Host> controller;
    FeedTabs tabs;
    String alpha, beta;
    final List<Object> posted = new ArrayList<>();

    public void onEvent(ShowArticleEvent e) { posted.add(e); }
    public void onEvent(NeedAllFreshFeedsEvent e) { posted.add(e); }
    public void onEvent(HaveAllFreshFeedsEvent e) { posted.add(e); }
    public void onEvent(FeedSwitchedEvent e) { posted.add(e); }

    @Before
    public void setUp() throws Exception {
        StringBuilder articles = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            String word = i < 25 ? "alpha" : "beta";
            articles.append(i == 0 ? "" : ",").append("{\"_id\":\"n").append(i)
                    .append("\",\"title\":\"").append(word).append(" story ").append(i)
                    .append("\",\"_description\":\"About ").append(word).append(' ').append(i)
                    .append("\",\"timestamp\":").append(1797000000 - i * 60)
                    .append(",\"_tags\":[\"lng:ru\",\"stN:Test\",\"doN:test.example\",\"reT:").append(RENDER[i % 5]).append("\"]")
                    .append(i == 5 ? "" : ",\"mainImage\":\"img" + i + "\",\"_images\":[\"img" + i + "\"]")   // story 5 has no image
                    .append(",\"votes\":{\"up\":0,\"down\":0},\"body\":[{\"name\":\"p\",\"textHtml\":\"").append(word).append("\"}]}");
        }
        File data = File.createTempFile("feed", ".json");
        Files.write(data.toPath(), ("{\"articles\":[" + articles + "],\"streams\":[],\"feedTemplates\":[],\"criterias\":[]}")
                .getBytes(StandardCharsets.UTF_8));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ApiServer(data.toPath());
        server.start(port);
        RuntimeEnvironment.getApplication().getSharedPreferences("indx", 0).edit()
                .putString("apiHost", "http://127.0.0.1:" + port)
                .putString("imageHost", "http://127.0.0.1:" + port + "/images/").commit();
        // the composers are singletons: start from a clean process state, as the app does
        SettingsProvider.getInstance().setOffLineMode(false, true);
        FeedComposer.getInstance().clearAll();
        ArticlesComposer.getInstance().clearAll();
        EventBus.getDefault().register(this);

        final List<FeedModel> made = new ArrayList<>();
        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, null, null, null, Arrays.asList("alpha", "beta"), true,
                new FeedComposer.HaveFeedsApiResults() {
                    public void onApiResultOk(List<FeedModel> feedModels) { made.addAll(feedModels); }
                    public void onApiResultFail() { fail("feeds not made"); }
                });
        waitUntil(() -> !made.isEmpty());
        for (FeedModel feed : FeedComposer.getInstance().getFeedsList().values()) {
            if ("alpha".equals(feed.getName())) alpha = feed.get_id();
            if ("beta".equals(feed.getName())) beta = feed.get_id();
        }
        waitUntil(() -> items(alpha) > 10 && items(beta) > 1);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    int items(String feedId) {
        List<?> list = FeedComposer.getInstance().getComposedFeedItems().get(feedId);
        return list == null ? 0 : list.size();
    }

    /** Runs the main looper while the server answers on real threads. */
    void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out; alpha " + items(alpha) + " beta " + items(beta));
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the feed home as IndexistoActivity.renderFeedTabs does. */
    void openTabs() {
        controller = Robolectric.buildActivity(Host.class).setup();
        tabs = new FeedTabs();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tabs, FeedTabs.TAG).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    FeedView page(String feedId) {
        for (android.support.v4.app.Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof FeedView && f.isAdded() && feedId.equals(((FeedView) f).getFeedId())) return (FeedView) f;
        }
        throw new AssertionError("no page for " + feedId);
    }

    /** Shows the alpha feed and lays its list out. */
    FeedView showAlpha() {
        openTabs();
        tabs.pager.setCurrentItem(FeedComposer.getInstance().getFeedPositionByFeedId(alpha));
        shadowOf(Looper.getMainLooper()).idle();
        return page(alpha);
    }

    <T> T last(Class<T> type) {
        for (int i = posted.size() - 1; i >= 0; i--) if (type.isInstance(posted.get(i))) return type.cast(posted.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " posted");
    }

    static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void feedsShowAsTabsAndSwipingChangesTheFeed() {
        openTabs();
        List<String> tabTexts = new ArrayList<>();
        texts(tabs.myActionBar.getTabsHolder2(), tabTexts);
        assertTrue(tabTexts.toString(), tabTexts.containsAll(Arrays.asList("Все", "alpha", "beta")));
        assertEquals(3, tabs.pager.getAdapter().getCount());

        tabs.pager.setCurrentItem(2);   // where a swipe to the third tab ends
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(beta, tabs.getCurrentFeedId());
        assertEquals(beta, SettingsProvider.getInstance().getSelectedFeedId());
        assertEquals(beta, page(beta).getFeedId());
    }

    /** The strip's tab for a pager position. */
    static CustomTab tabAt(View v, int position) {
        if (v instanceof CustomTab && ((CustomTab) v).getPosition() == position) return (CustomTab) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CustomTab tab = tabAt(((ViewGroup) v).getChildAt(i), position);
            if (tab != null) return tab;
        }
        return null;
    }

    @Test
    public void tappingATabShowsItsFeed() {
        openTabs();
        tabAt(tabs.myActionBar.getTabsHolder2(), 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(beta, tabs.getCurrentFeedId());
        assertEquals(beta, SettingsProvider.getInstance().getSelectedFeedId());
    }

    @Test
    public void readingAFeedDropsItsTabBadge() {
        FeedComposer.getInstance().getAllQueryApiCall(true);   // a refresh counts the new articles
        waitUntil(() -> SettingsProvider.getInstance().getFeedCount(alpha) > 0);
        openTabs();
        // beta's short list asks for its next page when it shows, and a later query's send drops an earlier reply
        tabs.pager.setCurrentItem(2);
        waitUntil(() -> FeedComposer.getInstance().getCurrentApiQuery(beta).isEndReached());
        View badge = tabAt(tabs.myActionBar.getTabsHolder2(), 1).findViewById(R.id.customTabCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("25", ((TextView) badge).getText().toString());
        tabs.pager.setCurrentItem(1);   // reading alpha resets its count on the server
        waitUntil(() -> SettingsProvider.getInstance().getFeedCount(alpha) == 0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void listShowsTheRightCardPerArticle() {
        FeedView feedView = showAlpha();
        ListAdapter adapter = feedView.listView1.getAdapter();
        List<FeedRenderItemModel> models = FeedComposer.getInstance().getComposedFeedItems().get(alpha);
        assertEquals(TypeFeed.SWITCHER, models.get(0).getTypeFeed());
        Class<?>[] expected = {FeedRenderItemBigImage.class, FeedRenderItemSnippet.class, FeedRenderItemGallery.class,
                FeedRenderItemVideo.class, FeedRenderItemSnippet.class};
        int article = 0;
        for (int i = 0; i < models.size(); i++) {
            View row = adapter.getView(i + 1, null, feedView.listView1);   // +1: the list's padding header
            if (models.get(i).getTypeFeed() == TypeFeed.BANNER_NATIVE) {
                assertTrue(row instanceof FeedRenderItemBannerPromoNative);
            } else if (i > 0) {
                assertEquals("row " + i, expected[article % 5], row.getClass());
                assertEquals("alpha story " + article, ((HaveArticleModel) row).getArticleModel().getTitle());
                article++;
            }
        }
        assertEquals(10, article);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        FeedView feedView = showAlpha();
        int before = items(alpha);
        feedView.listView1.setSelection(feedView.listView1.getCount() - 1);
        waitUntil(() -> items(alpha) > before);
        assertEquals(1, FeedComposer.getInstance().getCurrentApiQuery(alpha).getApiPage().getPage());
        waitUntil(() -> feedView.listView1.getAdapter().getCount() > before + 2);
    }

    @Test
    public void aReusedCardShowsItsImageAgainAfterACardWithout() {
        FeedView feedView = showAlpha();
        ListAdapter adapter = feedView.listView1.getAdapter();
        List<FeedRenderItemModel> models = FeedComposer.getInstance().getComposedFeedItems().get(alpha);
        int story5 = 0;
        while (models.get(story5).getArticleModels().isEmpty() || !"n5".equals(models.get(story5).getArticleModels().get(0).get_id())) story5++;
        // the list hands a scrolled-off big-image card back: story 0 (image), story 5 (none), story 0 again
        FeedRenderItemBase card = (FeedRenderItemBase) adapter.getView(2, null, feedView.listView1);
        assertEquals(View.VISIBLE, card.articleImage.getVisibility());
        assertEquals(card, adapter.getView(story5 + 1, card, feedView.listView1));
        assertEquals(View.GONE, card.articleImage.getVisibility());
        adapter.getView(2, card, feedView.listView1);
        assertEquals(View.VISIBLE, card.articleImage.getVisibility());
    }

    /** Drags the shown feed's list down by 200dp, back up to liftDp, and lifts the finger there. */
    void pull(int liftDp) {
        FeedView feedView = showAlpha();
        float density = feedView.getResources().getDisplayMetrics().density;
        posted.clear();
        long t = SystemClock.uptimeMillis();
        feedView.listView1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int dp = 0; dp <= 200; dp += 20) {
            feedView.listView1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10 + dp * density, 0));
        }
        feedView.listView1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10 + liftDp * density, 0));
        feedView.listView1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + liftDp * density, 0));
    }

    @Test
    public void pullingDownRefreshes() {
        pull(200);
        assertTrue(posted.get(0) instanceof NeedAllFreshFeedsEvent);
        waitUntil(() -> posted.get(posted.size() - 1) instanceof HaveAllFreshFeedsEvent);
    }

    @Test
    public void aPullTakenBackBeforeLiftingDoesNotRefresh() {
        pull(150);
        assertTrue(posted.isEmpty());
    }

    @Test
    public void tappingACardShowsItsArticle() {
        FeedView feedView = showAlpha();
        FeedRenderItemBase card = (FeedRenderItemBase) feedView.listView1.getAdapter().getView(2, null, feedView.listView1);
        card.cardView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShowArticleEvent shown = last(ShowArticleEvent.class);
        assertEquals("n0", shown.getArticleId());
        assertEquals(alpha, shown.getFeedId());
    }

    @Test
    public void nativeAdRowRendersTheAd() {
        BannersComposer.getInstance().populateBanners();
        shadowOf(Looper.getMainLooper()).idle();
        FeedView feedView = showAlpha();
        List<FeedRenderItemModel> models = FeedComposer.getInstance().getComposedFeedItems().get(alpha);
        int pos = 0;
        while (models.get(pos).getTypeFeed() != TypeFeed.BANNER_NATIVE) pos++;
        View row = feedView.listView1.getAdapter().getView(pos + 1, null, feedView.listView1);
        assertEquals(View.VISIBLE, row.getVisibility());
        List<String> adTexts = new ArrayList<>();
        texts(row, adTexts);
        assertTrue(adTexts.toString(), adTexts.contains("ad.example"));
    }

    @Test
    public void withNoConnectionTheListShowsTheDatabase() {
        server.stop();
        // a fresh start, as Indexisto and renderFeedTabs make it: feeds and cards from the database
        FeedComposer.getInstance().clearAll();
        FeedComposer.getInstance().initFromDb();
        FeedComposer.getInstance().renderFromDb();
        showAlpha().onRefresh();
        waitUntil(() -> SettingsProvider.getInstance().isOffLineMode());
        shadowOf(Looper.getMainLooper()).idle();
        FeedView feedView = page(alpha);   // the failed refresh re-renders the pages from the database
        // page 0 from the database: switcher, 10 cards, an ad row; plus the list's header and footer
        assertEquals(12 + 2, feedView.listView1.getAdapter().getCount());
        View card = feedView.listView1.getAdapter().getView(2, null, feedView.listView1);
        assertEquals("alpha story 0", ((HaveArticleModel) card).getArticleModel().getTitle());
    }

    @Test
    public void switcherRowResortsItsFeed() {
        FeedView feedView = showAlpha();
        View switcher = feedView.listView1.getAdapter().getView(1, null, feedView.listView1);
        switcher.findViewById(R.id.switcherBlockLeftButton).performClick();
        FeedSwitchedEvent switched = last(FeedSwitchedEvent.class);
        assertEquals(alpha, switched.getFeedId());
        assertEquals(ApiPage.SortType.vote, FeedComposer.getInstance().getFeedSortType(alpha));
    }

    @Test
    public void addScreenBackFromTheBackStackListsItsNewSearch() {
        openTabs();
        android.support.v4.app.FragmentManager fm = controller.get().getSupportFragmentManager();
        AddFragment add = new AddFragment();
        fm.beginTransaction().add(android.R.id.content, add, "AddFragment").commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        // its view is destroyed and built again while it lives on, as on a return from the back stack
        fm.beginTransaction().detach(add).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        fm.beginTransaction().attach(add).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        add.getView().findViewById(R.id.searchesAddButt2).performClick();
        SearchList searches = (SearchList) add.getView().findViewById(R.id.addSearchView);
        for (SearchItemModel item : searches.getSearchItemModels()) {
            if ("Java".equals(item.getPopularSearchTag())) item.setUserSelected(true);
        }
        add.getView().findViewById(R.id.addOk).performClick();
        waitUntil(() -> FeedComposer.getInstance().getExistingSearchFeedModelsBySearchtag("Java").size() > 0);
        // a feed update (here alpha's, as a rename sends it) rebuilds the list: Java is now one of the chosen searches
        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, null, new ArrayList<>(Arrays.asList(alpha)), null, null, true,
                new FeedComposer.HaveFeedsApiResults() {
                    public void onApiResultOk(List<FeedModel> feedModels) { }
                    public void onApiResultFail() { }
                });
        waitUntil(() -> searches.getSearchItemModels().stream()
                .anyMatch(item -> item.getFeedModel() != null && "Java".equals(item.getFeedModel().getName())));
    }
}
