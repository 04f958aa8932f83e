/*
 * Drives the app's fragments one at a time against a local API server started for each test. Most
 * run inside a bare Host activity; screens reached through an event run in IndexistoActivity. Each
 * test adds a fragment with a back-stack transaction and clicks its buttons. It then polls until
 * the server's feed list, a toast, a stored setting or a captured event shows the outcome.
 * templateFeed seeds feeds from template t1, serverFeeds and serverFeed read the server's view
 * back, and rotate and rebuildView exercise restored state.
 */
package com.drarotro.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarotro.IndexistoActivity;
import com.drarotro.R;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.MenuTypes;
import com.drarotro.events.DisplayPushDialogEvent;
import com.drarotro.events.SearchEvent;
import com.drarotro.events.ShowSettingsEvent;
import com.drarotro.events.ShowStartScreenEvent;
import com.drarotro.events.SlideTabBackEvent;
import com.drarotro.events.StartAutocreateScreenSkipEvent;
import com.drarotro.events.StartScreenSkipEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.InterestItemModel;
import com.drarotro.models.SearchItemModel;
import com.drarotro.views.blocks.AddNavRSSItemRenderer;
import com.drarotro.views.blocks.InterestsList;
import com.drarotro.views.blocks.SearchList;
import com.drarotro.views.blocks.StreamsList;
import com.drarotro.views.fragments.feed.FeedView;
import com.drarotro.views.fragments.start.StartScreen;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens IndexistoActivity opens, each added the way its handler adds it, against the
 * replacement API server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScreensTest {

    /**
     * A minimal activity with only the app theme and the main layout, so fragments can be added to
     * that layout's containers without starting IndexistoActivity.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that AppCompat finds its theme when the
            // activity is created.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
        }
    }

    ApiServer server;
    ActivityController<Host> controller;
    Host host;
    /**
     * The start-screen events caught by the onEvent methods while this test is registered; tests
     * read the first entry to see which way a screen ended.
     */
    final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        int port;
        // Port 0 lets the OS pick a free port, which is released again just before the server
        // binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server.start(port);
        // Only the API host is pointed at the local server; commit writes at once, before the
        // activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("indx", Context.MODE_PRIVATE).edit()
                .putString("apiHost", "http://127.0.0.1:" + port).commit();
        // a request cut off by the previous test's server stop may have switched offline mode on
        SettingsProvider.getInstance().setOffLineMode(false, true);
        // Built after the preferences are written, so anything the activity reads while it is
        // created sees the local server.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        // Registered after setup, so events posted while the host is being built are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // requests still under way answer now, not in the next test (where a refused one would turn offline mode on)
        long end = System.currentTimeMillis() + 1000;
        // The loop always runs the full second, idling the main looper every 20 ms whether or not
        // work is pending.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Unregistering stops the shared bus from delivering later tests' events to this instance.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(StartScreenSkipEvent event) {
        events.add(event);
    }

    public void onEvent(StartAutocreateScreenSkipEvent event) {
        events.add(event);
    }

    public void onEvent(ShowStartScreenEvent event) {
        events.add(event);
    }

    // ---- helpers

    void waitFor(Callable<Boolean> done) throws Exception {
        // Waits up to 30 s, idling the main looper and sleeping 20 ms per round; the assertion
        // fails the test once the deadline passes with the condition still false, and any
        // exception thrown by the condition propagates.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    Fragment open(Fragment fragment, int layoutId) throws Exception {
        // The simple class name serves as both the tag and the back-stack name, so found can look
        // the fragment up by that name after a rotation.
        String tag = fragment.getClass().getSimpleName();
        // commitAllowingStateLoss lets the add go through even after state has been saved; the
        // idle then runs the pending transaction, so the fragment's view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(layoutId, fragment, tag).addToBackStack(tag)
                .commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** A rotation: the activity and its fragments are built again from their saved state. */
    void rotate() {
        // recreate destroys the activity and builds a new one from its saved state, so host must
        // be read again and old view references go stale.
        controller.recreate();
        host = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment's view is destroyed and built again while the fragment lives on (a return from the back stack). */
    void rebuildView(Fragment fragment) {
        // Detach destroys the view but keeps the fragment instance; each transaction is idled
        // before the next, so the old view is gone before attach builds a new one.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment found(String tag) {
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The client's feeds as the server holds them (GET /feeds). */
    JSONArray serverFeeds() throws Exception {
        // Errors are stored with an "error " prefix, so the JSON parse below throws and the test
        // fails carrying the server's text.
        final String[] reply = new String[1];
        RemoteService.getInstance().getAllFeeds(new RemoteServiceResults() {
            public void onOk(String result) { reply[0] = result; }
            public void onApiError(String result) { reply[0] = "error " + result; }
            public void onNetworkError(String result) { reply[0] = "error " + result; }
        }, true);
        waitFor(() -> reply[0] != null);
        // optJSONArray returns null when the reply has no feeds array, and serverFeed treats that
        // as an empty list.
        return new JSONObject(reply[0]).optJSONArray("feeds");
    }

    JSONObject serverFeed(String feedId) throws Exception {
        JSONArray feeds = serverFeeds();
        // Matches on the _id field; returns null when the feed is absent, which the delete tests
        // wait for.
        for (int i = 0; feeds != null && i < feeds.length(); i++) {
            if (feeds.getJSONObject(i).getString("_id").equals(feedId)) {
                return feeds.getJSONObject(i);
            }
        }
        return null;
    }

    /** Creates a feed from template t1 ("Космос": c1 selected, c2 offered) and returns its id. */
    String templateFeed() throws Exception {
        final List<FeedTemplateModel> templates = new ArrayList<>();
        FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler() {
            public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplateModels) { templates.addAll(feedTemplateModels); }
            public void onError() { }
        }, true, SettingsProvider.getInstance().getLang(), true);
        waitFor(() -> templates.size() > 0);
        // The template is taken from the composer's store once loading ends, and its selection is
        // reset to c1 alone, so the new feed's query holds c1 and lacks c2.
        FeedTemplateModel t1 = FeedTemplatesComposer.getInstance().getFeedTemplate("t1");
        t1.getSelectedCriteriaIds().clear();
        t1.getSelectedCriteriaIds().add("c1");
        final List<FeedModel> made = new ArrayList<>();
        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(new ArrayList<>(Arrays.asList(t1)), null, null, null, null,
                false, new FeedComposer.HaveFeedsApiResults() {
                    public void onApiResultOk(List<FeedModel> feedModels) { made.addAll(feedModels); }
                    public void onApiResultFail() { }
                });
        waitFor(() -> made.size() > 0);
        // Only the first generated feed's id is returned.
        return made.get(0).get_id();
    }

    // ---- jobs

    @Test
    public void editCriteriaSavesTheQueryOnTheServer() throws Exception {
        String feedId = templateFeed();
        // Precondition: the fresh feed's criteriaIds array does not contain c2.
        assertFalse(serverFeed(feedId).getJSONObject("query").getJSONArray("criteriaIds").toString().contains("c2"));
        CriteriasFragment fragment = new CriteriasFragment();
        fragment.setModel(feedId);
        open(fragment, R.id.articleLayout);
        // queryRender is set only once the screen has its criteria, so clicks wait for it.
        waitFor(() -> fragment.queryRender != null);
        // The all box is expected to tick every offered criterion, c2 among them.
        click(fragment, R.id.criteriasAllCheckBox);
        click(fragment, R.id.criteriasFragmentOK);
        // The toast marks the end of the update, and the server is read only after it.
        waitFor(() -> "Feed updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverFeed(feedId).getJSONObject("query").getJSONArray("criteriaIds").toString().contains("c2"));
    }

    @Test
    public void criteriaScreenRotatedWithAllCheckedWaitsForTheTemplates() throws Exception {
        String feedId = templateFeed();
        CriteriasFragment fragment = new CriteriasFragment();
        fragment.setModel(feedId);
        open(fragment, R.id.articleLayout);
        waitFor(() -> fragment.queryRender != null);
        click(fragment, R.id.criteriasAllCheckBox);
        // With the composed templates cleared, the restored fragment finds none in memory and has
        // to load them before its renderer appears.
        FeedTemplatesComposer.getInstance().getFeedTemplatesComposed().clear();   // the restored screen loads them again
        rotate();
        // The restored instance is a new object, found by the simple-name tag that open used.
        CriteriasFragment restored = (CriteriasFragment) found("CriteriasFragment");
        waitFor(() -> restored.queryRender != null);
        click(restored, R.id.criteriasFragmentOK);
        waitFor(() -> serverFeed(feedId).getJSONObject("query").getJSONArray("criteriaIds").toString().contains("c2"));
    }

    @Test
    public void copyCriterionIntoAFeedAndIntoANewFeed() throws Exception {
        String feedId = templateFeed();
        CriteriaModel criteria = new CriteriaModel();
        criteria.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
        criteria.getTags().add("kwd:марс");
        MoveCriteriaToQuery toFeed = new MoveCriteriaToQuery();
        // With a feed id as the destination, OK is expected to add the tag to that feed's query on
        // the server.
        toFeed.setModel(null, new ArrayList<>(Arrays.asList(criteria)), feedId, false, true, false);
        toFeed.setFeedRoots(FeedRoots.TAG);
        open(toFeed, R.id.articleLayout);
        click(toFeed, R.id.moveCriteriaOk);
        waitFor(() -> serverFeed(feedId).getJSONObject("query").toString().contains("kwd:марс"));

        MoveCriteriaToQuery toNew = new MoveCriteriaToQuery();
        toNew.setModel(null, new ArrayList<>(Arrays.asList(criteria)), null, false, true, false);
        toNew.setFeedRoots(FeedRoots.TAG);
        open(toNew, R.id.articleLayout);
        // With no destination feed, the dialog is expected to open on pager page 1, where the test
        // then fills in the new feed's name.
        assertEquals(1, ((android.support.v4.view.ViewPager) toNew.getView().findViewById(R.id.moveCriteriaPager)).getCurrentItem());
        ((EditText) toNew.getView().findViewById(R.id.moveCriteriaNewFeedName)).setText("Марс");
        click(toNew, R.id.moveCriteriaOk);
        // The name is searched for with its quotes, so it must appear as a whole JSON string
        // value.
        waitFor(() -> serverFeeds().toString().contains("\"Марс\""));
    }

    MoveCriteriaToQuery criteriaDialog(String destinationFeedId) throws Exception {
        CriteriaModel criteria = new CriteriaModel();
        criteria.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
        criteria.getTags().add("kwd:марс");
        MoveCriteriaToQuery dialog = new MoveCriteriaToQuery();
        dialog.setModel(null, new ArrayList<>(Arrays.asList(criteria)), destinationFeedId, false, true, false);
        // Retained, so the same fragment instance is kept across an activity recreation.
        dialog.setRetainInstance(true);
        dialog.setFeedRoots(FeedRoots.TAG);
        open(dialog, R.id.articleLayout);
        return dialog;
    }

    @Test
    public void copyCriterionWithNoFeedsToChooseKeepsTheDialog() throws Exception {
        // With the composer emptied, the destination id "gone" matches no feed.
        FeedComposer.getInstance().clearAll();
        MoveCriteriaToQuery dialog = criteriaDialog("gone");
        click(dialog, R.id.moveCriteriaOk);
        // OK is expected to leave the dialog added rather than close it.
        assertTrue(dialog.isAdded());
    }

    @Test
    public void criteriaDialogRestoredInANewProcessCloses() throws Exception {
        criteriaDialog(null);
        Bundle saved = new Bundle();
        // The bundle is taken from a full pause and stop, the old activity is destroyed, and a new
        // host is built from that bundle alone, so no retained instance carries over.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(Host.class).setup(saved);
        host = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Although the dialog was retained, it is expected to be absent from the new host.
        assertNull(found("MoveCriteriaToQuery"));
    }

    @Test
    public void renameFeed() throws Exception {
        String feedId = templateFeed();
        RenameFeed fragment = new RenameFeed();
        fragment.setModel(feedId);
        open(fragment, R.id.articleLayout);
        ((EditText) fragment.getView().findViewById(R.id.renameFeedText)).setText("Звёзды");
        click(fragment, R.id.renameFeedOk);
        waitFor(() -> "Звёзды".equals(serverFeed(feedId).getString("name")));
    }

    @Test
    public void renameFeedAfterRotation() throws Exception {
        String feedId = templateFeed();
        RenameFeed fragment = new RenameFeed();
        fragment.setModel(feedId);
        open(fragment, R.id.articleLayout);
        // The rotation comes before typing, so the text goes into the restored instance's view,
        // not the original's.
        rotate();
        RenameFeed restored = (RenameFeed) found("RenameFeed");
        ((EditText) restored.getView().findViewById(R.id.renameFeedText)).setText("Звёзды");
        click(restored, R.id.renameFeedOk);
        waitFor(() -> "Звёзды".equals(serverFeed(feedId).getString("name")));
    }

    MainMenu menu(String feedId) throws Exception {
        MainMenu mainMenu = new MainMenu();
        mainMenu.setFeedId(feedId);
        mainMenu.setArticleId(null);
        // FEED_TABS selects the menu variant that carries the delete-feed button.
        mainMenu.setMenuType(MenuTypes.FEED_TABS);
        open(mainMenu, R.id.articleLayout);
        return mainMenu;
    }

    @Test
    public void deleteFeedFromTheMenuAfterConfirmation() throws Exception {
        String feedId = templateFeed();
        MainMenu mainMenu = menu(feedId);
        click(mainMenu, R.id.mainMenuDeleteFeed);
        // The delete click shows a confirmation dialog, and the feed must still be on the server
        // before it is confirmed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(serverFeed(feedId));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> serverFeed(feedId) == null);
    }

    @Test
    public void deleteFinishesAfterTheMenuIsClosed() throws Exception {
        String feedId = templateFeed();
        MainMenu mainMenu = menu(feedId);
        click(mainMenu, R.id.mainMenuDeleteFeed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.getSupportFragmentManager().popBackStackImmediate();   // the user leaves before the server answers
        // The wait ends on the toast, and only then is the server checked for the feed.
        waitFor(() -> "Feed deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(serverFeed(feedId));
    }

    @Test
    public void deleteOfAFeedAlreadyGoneDoesNothing() throws Exception {
        String feedId = templateFeed();
        MainMenu mainMenu = menu(feedId);
        final List<Boolean> deleted = new ArrayList<>();
        // Deleting through the composer first means the menu's button finds no feed, so no
        // confirmation dialog is expected.
        FeedComposer.getInstance().deleteFeed(new ArrayList<>(Arrays.asList(feedId)), new FeedComposer.HaveApiResults() {
            public void onApiResultOk() { deleted.add(true); }
            public void onApiResultFail() { }
        });
        waitFor(() -> deleted.size() > 0);
        click(mainMenu, R.id.mainMenuDeleteFeed);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuSwitchesOfflineMode() throws Exception {
        MainMenu mainMenu = menu(null);
        assertFalse(SettingsProvider.getInstance().isOffLineMode());
        click(mainMenu, R.id.mainMenuOfflineMode);
        assertTrue(SettingsProvider.getInstance().isOffLineMode());
        // The button's label changes with the mode, and a second click switches offline mode off
        // again.
        assertEquals("Сейчас в оффлайн", ((TextView) mainMenu.getView().findViewById(R.id.mainMenuOfflineMode)).getText().toString());
        click(mainMenu, R.id.mainMenuOfflineMode);
        assertFalse(SettingsProvider.getInstance().isOffLineMode());
    }

    @Test
    public void settingsSavedReachSettingsAndTheDownloader() throws Exception {
        SettingsFragment fragment = (SettingsFragment) open(new SettingsFragment(), R.id.articleLayout);
        // The row count is taken before adding, since the screen may already show stored times.
        int rows = fragment.settingsDownTimesHolder.getChildCount();
        click(fragment, R.id.settingsDownAddTime);
        ((CheckBox) fragment.getView().findViewById(R.id.skipImageDownloadIfNoWiFi)).setChecked(true);
        ((Spinner) fragment.getView().findViewById(R.id.downloaderDeepSpinner)).setSelection(2);
        click(fragment, R.id.settingsOK);
        List<String> times = SettingsProvider.getInstance().getDownloadTimesArr();
        assertEquals(rows + 1, times.size());
        assertEquals("12:30", times.get(times.size() - 1));
        assertTrue(SettingsProvider.getInstance().isSkipImageDownloadIfNoWiFi());
        assertEquals(100, SettingsProvider.getInstance().getDownloadDeep());
        // The first broadcast the application sent is expected to carry the downloader's
        // settings-update action.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("DOWNLOAD_SRV_UPDATE_SETTINGS", sent.getAction());
    }

    @Test
    public void settingsViewBuiltAgainSavesEachTimeOnce() throws Exception {
        SettingsFragment fragment = (SettingsFragment) open(new SettingsFragment(), R.id.articleLayout);
        click(fragment, R.id.settingsDownAddTime);
        click(fragment, R.id.settingsOK);
        List<String> times = SettingsProvider.getInstance().getDownloadTimesArr();
        // Rebuilding the view creates the rows again from the stored list; saving again must give
        // the same list, with no time added twice.
        rebuildView(fragment);
        click(fragment, R.id.settingsOK);
        assertEquals(times, SettingsProvider.getInstance().getDownloadTimesArr());
    }

    /** IndexistoActivity without onResume (its HockeyApp registration needs a real app id). */
    IndexistoActivity app() {
        return Robolectric.buildActivity(IndexistoActivity.class).create().start().get();
    }

    /**
     * Posts the event on the shared bus, lets the idle run its handler, and looks up the fragment
     * the handler added by tag; returns null if none was added.
     */
    Fragment post(IndexistoActivity activity, Object event, String tag) {
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void settingsFeedbackButtonOpensTheFeedbackScreen() throws Exception {
        IndexistoActivity activity = app();
        Fragment settings = post(activity, new ShowSettingsEvent(), SettingsFragment.TAG);
        click(settings, R.id.settingsFeedback);
        Fragment userEcho = activity.getSupportFragmentManager().findFragmentByTag(UserEchoFragment.TAG);
        assertNotNull(userEcho.getView().findViewById(R.id.userEchoOk));
    }

    @Test
    public void settingsResetClearsTheFeedsAndGoesBackToTheTabs() throws Exception {
        templateFeed();
        IndexistoActivity activity = app();
        Fragment settings = post(activity, new ShowSettingsEvent(), SettingsFragment.TAG);
        click(settings, R.id.settingsReset);
        // Confirming the reset runs the reset itself, and the idle lets the screens change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the drawer lays out its rows
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertTrue(FeedComposer.getInstance().getOnlyRegularFids().isEmpty());
        // The settings fragment may still be being removed or may already be gone; either case
        // passes.
        assertTrue(settings.isRemoving() || !settings.isAdded());
        // FeedTabsFm is the tag of the tabs screen the reset returns to.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FeedTabsFm"));
    }

    StartScreen startScreen() throws Exception {
        StartScreen startScreen = new StartScreen();
        open(startScreen, R.id.articleLayout);
        return startScreen;
    }

    @Test
    public void startScreenCreatesFeedsFromTheChoices() throws Exception {
        StartScreen screen = startScreen();
        InterestsList interests = (InterestsList) screen.getView().findViewById(R.id.startScreenInterestsView);
        // The interest rows come from the server's templates, so the test waits until more than
        // one row exists before looking for t2.
        waitFor(() -> interests.getInterestItemModels() != null && interests.getInterestItemModels().size() > 1);
        for (InterestItemModel item : interests.getInterestItemModels()) {
            if (item.getFeedTemplateModel() != null && item.getFeedTemplateModel().getId().equals("t2")) {
                item.setUserSelected(true);
            }
        }
        // Each step button moves the screen to its next list, and that list is read only after the
        // click.
        click(screen, R.id.sourcesStartButt2);
        StreamsList streams = (StreamsList) screen.getView().findViewById(R.id.startScreenAdStreamsView);
        waitFor(() -> streams.getStreamItemModels() != null && streams.getStreamItemModels().size() > 0);
        streams.getStreamItemModels().get(0).setUserSelected(true);
        click(screen, R.id.searchStartButt2);
        SearchList searches = (SearchList) screen.getView().findViewById(R.id.startScreenSearchView);
        SearchItemModel search = null;
        for (SearchItemModel item : searches.getSearchItemModels()) {
            // The first item with a popular search tag is chosen; if none has one, search stays
            // null and the line after the loop throws.
            if (item.getPopularSearchTag() != null && search == null) {
                search = item;
            }
        }
        search.setUserSelected(true);
        // The chosen stream's name is read so that the server's feed list can be checked for it.
        String streamName = streams.getStreamItemModels().get(0).getStreamModel().getName();
        click(screen, R.id.startScreenOk);
        // Any start-screen event ends the wait; the feeds are then read from the server.
        waitFor(() -> events.size() > 0);
        String feeds = serverFeeds().toString();
        // The server's feeds are checked as a single JSON string for a fixed feed name, the
        // stream's name and the search tag.
        assertTrue(feeds, feeds.contains("Спорт") && feeds.contains(streamName) && feeds.contains(search.getPopularSearchTag()));
    }

    @Test
    public void startScreenWithNothingChosenSaysSo() throws Exception {
        StartScreen screen = startScreen();
        click(screen, R.id.startScreenOk);
        assertEquals("Выберите хотябы один интерес, сайт или тег!", ShadowToast.getTextOfLatestToast());
        // No skip or start-screen event is posted when nothing is chosen.
        assertEquals(0, events.size());
    }

    /** Marks the interest rows of the given templates as the user leaves them. */
    static void choose(InterestsList interests, String templateId, boolean selected) {
        // Rows without a template are skipped, and every row of the given template is set, not
        // just the first.
        for (InterestItemModel item : interests.getInterestItemModels()) {
            if (item.getFeedTemplateModel() != null && item.getFeedTemplateModel().getId().equals(templateId)) {
                item.setUserSelected(selected);
            }
        }
    }

    @Test
    public void startScreenDeletesTheUncheckedSubscription() throws Exception {
        // clearAll empties the composer, so the seeded t1 feed is the only subscription the screen
        // sees.
        FeedComposer.getInstance().clearAll();
        String feedId = templateFeed();
        StartScreen screen = startScreen();
        InterestsList interests = (InterestsList) screen.getView().findViewById(R.id.startScreenInterestsView);
        waitFor(() -> interests.getInterestItemModels() != null && interests.getInterestItemModels().size() > 1);
        // Unticking t1 while ticking t2 is expected to delete the t1 feed once OK is pressed.
        choose(interests, "t1", false);
        choose(interests, "t2", true);
        click(screen, R.id.startScreenOk);
        waitFor(() -> serverFeed(feedId) == null);
    }

    @Test
    public void startScreenSavesTheChangedCriteriaOfASubscription() throws Exception {
        FeedComposer.getInstance().clearAll();
        String feedId = templateFeed();
        StartScreen screen = startScreen();
        InterestsList interests = (InterestsList) screen.getView().findViewById(R.id.startScreenInterestsView);
        waitFor(() -> interests.getInterestItemModels() != null && interests.getInterestItemModels().size() > 1);
        for (InterestItemModel item : interests.getInterestItemModels()) {
            if (item.getFeedTemplateModel() != null && item.getFeedTemplateModel().getId().equals("t1")) {
                item.getSelectedCriteriaIds().add("c2");   // as the row's criteria editor leaves it
                item.setCriteriasWasUpdated(true);
            }
        }
        click(screen, R.id.startScreenOk);
        // The criteria change is expected to reach the existing feed's query rather than create a
        // new feed.
        waitFor(() -> serverFeed(feedId).getJSONObject("query").getJSONArray("criteriaIds").toString().contains("c2"));
    }

    @Test
    public void startScreenComesBackWhenTheFeedsCannotBeMade() throws Exception {
        StartScreen screen = startScreen();
        InterestsList interests = (InterestsList) screen.getView().findViewById(R.id.startScreenInterestsView);
        waitFor(() -> interests.getInterestItemModels() != null && interests.getInterestItemModels().size() > 1);
        choose(interests, "t2", true);
        // With the server stopped, the feed creation fails, and the screen is expected to post
        // ShowStartScreenEvent to come back.
        server.stop();
        click(screen, R.id.startScreenOk);
        waitFor(() -> events.size() > 0);
        assertTrue(events.get(0) instanceof ShowStartScreenEvent);
    }

    @Test
    public void firstRunScreenCreatesTheDefaultFeeds() throws Exception {
        // Added to startLayout, the container the first-run screens use.
        open(new StartAutocreateFeeds(), R.id.startLayout);
        waitFor(() -> events.size() > 0);
        // The pushed feed id the event carries must name a feed the server holds.
        String pushed = ((StartAutocreateScreenSkipEvent) events.get(0)).getPushedFeedId();
        assertNotNull(serverFeed(pushed));
    }

    @Test
    public void oneFeedFirstRunScreenGoesOnAfterRotation() throws Exception {
        templateFeed();   // the templates are in memory
        OneFeedAutocreateFeeds screen = new OneFeedAutocreateFeeds();
        // The model is the list of template ids to create feeds from; the rotation below happens
        // before the creation is awaited.
        screen.setModel(new ArrayList<>(Arrays.asList("t2")));
        open(screen, R.id.startLayout);
        rotate();
        assertNotNull(found("OneFeedAutocreateFeeds").getView());
        waitFor(() -> events.size() > 0);
        assertTrue(events.get(0) instanceof StartAutocreateScreenSkipEvent);
    }

    @Test
    public void rssAddressOpensTheSelectorAndAddsItsStream() throws Exception {
        // A local HTTP site on a free port: /rss.xml serves a one-item RSS feed, and every other
        // path serves an HTML page whose alternate link points to /rss.xml, so the selector has to
        // follow the link from the page.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            boolean rss = exchange.getRequestURI().getPath().equals("/rss.xml");
            byte[] page = (rss ? "<rss><channel><title>Марсоход</title><item><title>Снимок</title><link>http://mars.example/1</link></item></channel></rss>"
                    : "<html><head><link rel=\"alternate\" type=\"application/rss+xml\" href=\"/rss.xml\"></head></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // The length given is the byte count of the UTF-8 body, which is larger than its
            // character count because each Cyrillic letter takes two bytes.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            IndexistoActivity activity = app();
            // The address is given without a scheme and ends in the root path, which serves the
            // HTML page.
            new AddNavRSSItemRenderer(activity, "127.0.0.1:" + site.getAddress().getPort() + "/").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RssSelector selector = (RssSelector) activity.getSupportFragmentManager().findFragmentByTag(RssSelector.TAG);
            // One row means the feed behind the page's link was found and read.
            waitFor(() -> selector.rssSelectorStreams.getChildCount() == 1);
            selector.rssSelectorStreams.getChildAt(0).findViewById(R.id.rssSelectorItemAdd).performClick();
            waitFor(() -> serverFeeds().toString().contains("Марсоход"));
        } finally {
            // stop(0) shuts the site down at once; it sits in finally so the site stops even when
            // the test fails.
            site.stop(0);
        }
    }

    @Test
    public void pushDialogSendsItsRequest() throws Exception {
        DisplayPushDialogEvent event = new DisplayPushDialogEvent();
        event.setArticleId("a1");
        // The dialog's tag is DisplayPushDialogEvent followed by the article id.
        Fragment dialog = post(app(), event, "DisplayPushDialogEventa1");
        click(dialog, R.id.sendPushOk);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Пуш отправлен", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPushKeepsTheDialogOpenForAnotherTry() throws Exception {
        SendPushFragment fragment = new SendPushFragment();
        // An article id the server does not know, so the push is refused.
        fragment.setModel("no-such-article", null);
        open(fragment, R.id.articleLayout);
        click(fragment, R.id.sendPushOk);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Не удалось отправить пуш", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.getView().findViewById(R.id.sendPushOk).isEnabled());
    }

    @Test
    public void searchOpensItsResultFeed() throws Exception {
        SearchEvent search = new SearchEvent();
        search.setSearchString("Телескоп");
        // The search slide's tag is FeedViewSlide.TAG followed by "search".
        FeedViewSlide slide = (FeedViewSlide) post(app(), search, FeedViewSlide.TAG + "search");
        // The wait ends once the composer holds at least one article for the slide's feed id.
        waitFor(() -> FeedComposer.getInstance().getComposedFeedArticles().get(slide.getFeedId()) != null
                && FeedComposer.getInstance().getComposedFeedArticles().get(slide.getFeedId()).size() > 0);
        assertTrue(slide.isAdded() && slide.getView() != null);
    }

    FeedViewSlide feedSlide(String feedId) throws Exception {
        FeedViewSlide slide = new FeedViewSlide();
        slide.setFeedId(feedId);
        slide.setFeedRoots(FeedRoots.TAG);
        open(slide, R.id.articleLayout);
        return slide;
    }

    FeedView feedPage(FeedViewSlide slide) {
        for (Fragment page : slide.getChildFragmentManager().getFragments()) {
            // Returns the first added FeedView among the slide's child fragments, or null when
            // none is added.
            if (page instanceof FeedView && page.isAdded()) {
                return (FeedView) page;
            }
        }
        return null;
    }

    @Test
    public void feedSlideShowsTheFeedItIsSwitchedTo() throws Exception {
        String first = templateFeed();
        String second = templateFeed();
        FeedViewSlide slide = feedSlide(first);
        // Switching the feed id after the slide is open must make the visible page show the second
        // feed.
        slide.feedIdChanged(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, feedPage(slide).getFeedId());
    }

    @Test
    public void feedSlideBackFromTheBackStackStillSlidesBack() throws Exception {
        FeedViewSlide slide = feedSlide(templateFeed());
        rebuildView(slide);
        SlideTabBackEvent back = new SlideTabBackEvent();
        // The event names its target by the slide's hash code written as a string.
        back.setWhosHash("" + slide.hashCode());
        EventBus.getDefault().post(back);
        // The pager is read straight after posting the event, with no idle in between; page 0 is
        // expected even though the slide's view was rebuilt.
        assertEquals(0, slide.pager.getCurrentItem());
    }
}
