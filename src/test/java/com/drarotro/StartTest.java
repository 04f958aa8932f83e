/*
 * Drives IndexistoActivity through Robolectric against a local ApiServer, so the start path makes
 * real HTTP requests. Before each test, startServer points the "indx" preferences at a free port
 * and resets SettingsProvider and the process-wide composers, so each test begins like a fresh
 * install. Tests start activities only through launch, which records each controller so
 * closeActivities can tear it down. The await helper pumps the main looper while background
 * requests run. firstStart is the shared first-run path that the other tests build on, and top
 * reads the fragment on top of the back stack.
 */
package com.drarotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.enums.IntentFields;
import com.drarotro.events.RemoveStartScreenEvent;
import com.drarotro.events.ShowStartScreenEvent;
import com.drarotro.views.fragments.StartAutocreateFeeds;
import com.drarotro.views.fragments.article.ArticleTabs;
import com.drarotro.views.fragments.feed.FeedTabs;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start path: IndexistoActivity as Robolectric launches it from the manifest, against the
 * replacement API server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Created and started in startServer and stopped last in stopServer, after every activity of
     * the test is closed.
     */
    private ApiServer server;

    /** The activities a test starts, destroyed after it, so that none stays on the event bus. */
    private final List<ActivityController<IndexistoActivity>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed at the end of the try so
        // ApiServer can bind the same port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ApiServer();
        server.start(port);
        RuntimeEnvironment.getApplication().getSharedPreferences("indx", Context.MODE_MULTI_PROCESS).edit()
                .putString("apiHost", "http://127.0.0.1:" + port)
                .putString("imageHost", "http://127.0.0.1:" + port + "/images/").commit();
        // Offline mode is set back to off at the start of every test.
        SettingsProvider.getInstance().setOffLineMode(false, true);
        // the composers are process-wide: drop what an earlier test of this class left, as a new process would
        SettingsProvider.getInstance().setFeedsOrder(new ArrayList<String>());
        // The first-start question flag is cleared together with the feed order, so the first-run
        // state holds again.
        SettingsProvider.getInstance().setFirstStartFreshArticlesAsked(false);
        FeedComposer.getInstance().clearAll();
        FeedComposer.getInstance().getComposedFeedTabsItems().clear();
        ArticlesComposer.getInstance().clearAll();
        // After the in-memory feed state is cleared, initFromDb loads it again from the database,
        // as a fresh process would at start.
        FeedComposer.getInstance().initFromDb();
    }

    @After
    public void stopServer() throws InterruptedException {
        // requests still under way answer now, against this test's server, not in the next test
        final long settled = System.currentTimeMillis() + 1500;
        // The condition is only elapsed time, so this pumps the main looper in 50 ms steps for
        // about 1.5 seconds.
        await(() -> System.currentTimeMillis() > settled);
        // Runs before server.stop. Because closeActivities empties started, an activity a test
        // already closed itself is not destroyed a second time.
        closeActivities();
        server.stop();
    }

    /**
     * Takes each recorded controller, in launch order, through pause, stop and destroy. Tests call
     * it in the middle to leave the app before a relaunch, and stopServer calls it again for
     * whatever was launched after that.
     */
    private void closeActivities() {
        for (ActivityController<IndexistoActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /**
     * A null intent is the plain start, with no extras.
     */
    private IndexistoActivity launch(Intent intent) {
        ActivityController<IndexistoActivity> controller = Robolectric.buildActivity(IndexistoActivity.class, intent);
        // The controller is recorded before setup, so it is still cleaned up if setup throws.
        started.add(controller);
        // setup runs the activity through create, start and resume, and returns the activity once
        // it is visible.
        return controller.setup().get();
    }

    /** Runs looper time while the requests run on their threads, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 seconds of real time. Each pass advances the paused main looper clock
        // by 50 ms and runs the tasks that fall due, then sleeps 10 ms so the request threads can
        // progress. For example, a condition that turns true on the fourth check costs 150 ms of
        // looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Needs a non-empty back stack. It finds the fragment whose tag equals the name of the newest
     * back stack entry, so it works only for fragments added under a tag that matches their back
     * stack name.
     */
    private static Fragment top(IndexistoActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }

    /** The first start: the first-run screen creates the default feeds, then OK shows the feed tabs. */
    private IndexistoActivity firstStart() throws InterruptedException {
        final IndexistoActivity activity = launch(null);
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The first-run fragment is already present once setup returns, before any looper time has
        // run.
        assertNotNull(fm.findFragmentByTag(StartAutocreateFeeds.TAG));
        // Waits until the feed tabs exist under the first-run screen and its OK button is visible.
        // isShown is false while any ancestor is hidden, and the null checks keep the condition
        // from throwing before the view is inflated.
        await(() -> fm.findFragmentByTag("FeedTabsFm") != null && activity.findViewById(R.id.startAutocreateOk) != null
                && activity.findViewById(R.id.startAutocreateOk).isShown());
        // By the time OK is shown, the default feeds have already been created.
        assertFalse(FeedComposer.getInstance().getOnlyRegularFids().isEmpty());
        activity.findViewById(R.id.startAutocreateOk).performClick();
        // The first-run fragment is removed only after the click, so its absence is awaited.
        await(() -> fm.findFragmentByTag(StartAutocreateFeeds.TAG) == null);
        return activity;
    }

    @Test
    public void firstStartCreatesTheDefaultFeedsAndShowsTheTabs() throws Exception {
        IndexistoActivity activity = firstStart();
        // After the first-run screen closes, the feed tabs are on top.
        assertTrue(top(activity) instanceof FeedTabs);
    }

    @Test
    public void laterStartShowsTheTabsWithTheFeedsFromTheDatabase() throws Exception {
        firstStart();
        // Closing the activities leaves the feeds in the composer and the database, as leaving the
        // app would.
        closeActivities();
        List<String> created = FeedComposer.getInstance().getOnlyRegularFids();
        FeedComposer.getInstance().initFromDb();
        // Loading again from the database must give the same regular feed ids that the first start
        // created.
        assertEquals(created, FeedComposer.getInstance().getOnlyRegularFids());

        IndexistoActivity activity = launch(null);
        // idle runs only the tasks already due. With feeds stored, no first-run fragment appears,
        // and the feed tabs are on top straight away.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(StartAutocreateFeeds.TAG));
        assertTrue(top(activity) instanceof FeedTabs);
    }

    @Test
    public void notificationIntentOpensItsArticle() throws Exception {
        firstStart();
        String feedId = FeedComposer.getInstance().getOnlyRegularFids().get(0);
        // The first feed's article list is filled asynchronously, so this waits until it has at
        // least one id.
        await(() -> FeedComposer.getInstance().getComposedFeedArticles().get(feedId) != null
                && !FeedComposer.getInstance().getComposedFeedArticles().get(feedId).isEmpty());
        String articleId = FeedComposer.getInstance().getComposedFeedArticles().get(feedId).get(0);
        closeActivities();

        // Carries the article, feed and notification ids that a notification tap would send, keyed
        // by the enum names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexistoActivity.class)
                .putExtra(IntentFields.ARTICLE_ID.name(), articleId)
                .putExtra(IntentFields.FEED_ID.name(), feedId)
                .putExtra(IntentFields.NOTIFICATION_ID.name(), 7);
        final IndexistoActivity activity = launch(intent);
        await(() -> top(activity) instanceof ArticleTabs);
    }

    @Test
    public void backClosesTheArticleThenAsksBeforeLeaving() throws Exception {
        final IndexistoActivity activity = firstStart();
        // The first article can render as either card layout, so this waits for whichever appears
        // and clicks it.
        await(() -> activity.findViewById(R.id.articleItemSnippetCardView) != null
                || activity.findViewById(R.id.articleItemBigImageCardView) != null);
        View card = activity.findViewById(R.id.articleItemSnippetCardView);
        (card != null ? card : activity.findViewById(R.id.articleItemBigImageCardView)).performClick();
        await(() -> top(activity) instanceof ArticleTabs);

        // The first back press pops the article and returns to the feed tabs.
        activity.onBackPressed();
        await(() -> top(activity) instanceof FeedTabs);
        // (the rate dialog of the app's fifth start may show too; the close question must not yet)
        assertFalse("Закрыть приложение?".equals(latestDialogTitle()));

        // With the feed tabs on top, back only shows the close question, and the activity keeps
        // running.
        activity.onBackPressed();
        assertEquals("Закрыть приложение?", latestDialogTitle());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anArticleOpensOverTheTabsOnceTheStartScreenIsRemoved() throws Exception {
        final IndexistoActivity activity = firstStart();
        // the start screen over the tabs, removed as its OK does while the chosen feeds are made
        EventBus.getDefault().post(new ShowStartScreenEvent());
        // Idling after each post runs the main-looper work that the event queued before the next
        // event goes out.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post(new RemoveStartScreenEvent());
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> activity.findViewById(R.id.articleItemSnippetCardView) != null
                || activity.findViewById(R.id.articleItemBigImageCardView) != null);
        View card = activity.findViewById(R.id.articleItemSnippetCardView);
        (card != null ? card : activity.findViewById(R.id.articleItemBigImageCardView)).performClick();
        await(() -> top(activity) instanceof ArticleTabs);
    }

    @Test
    public void installReferrerReachesTheFeedTabs() throws Exception {
        firstStart();
        // Given in the form the install-referrer broadcast carries it, with the parameter values
        // URL-encoded.
        String referrer = "utm_source=ref&utm_indexisto=search%3A%D0%9C%D0%B0%D1%80%D1%81";
        // Sent to the receiver with the install-referrer action. The idle that follows runs the
        // delivery.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver stores the referrer string exactly as it arrived, still encoded.
        assertEquals(referrer, SettingsProvider.getInstance().getBroadcastedReferrer());
        // FeedTabs took it: its campaign lookup has started
        assertTrue(SettingsProvider.getInstance().isBroadcastedReferrerHandled());
    }

    /**
     * Returns the title of the newest AlertDialog shown in this test, or null if none has been
     * shown yet.
     */
    private static String latestDialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }
}
