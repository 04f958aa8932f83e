/*
 * Shared setup for the block tests: before each test a local API server starts on a free port and
 * the app's preferences are pointed at it, and after each test the activity, if one was started,
 * is torn down before the server stops. Subclasses seed feeds with addTemplateFeeds, then call
 * startActivity and drive the UI. waitFor and waitForServerFeeds poll by idling the main looper,
 * since the app's callbacks land there. find walks a view tree for the first view of a given type.
 */
package com.drarotro.views.blocks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drarotro.IndexistoActivity;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Starts the replacement API server, points the app at it, and runs IndexistoActivity; the
 * blocks are then found in the activity's views as the app builds them.
 */
public abstract class BlocksTestBase {

    ApiServer server;
    /**
     * Stays null unless a test calls startActivity, which is why stopServer checks it.
     */
    ActivityController<IndexistoActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Binding port 0 makes the OS pick a free port; the socket is closed again before the
        // server binds that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ApiServer();
        server.start(port);
        // Both the API and the image host point at the local server; commit writes synchronously,
        // so the values are in place before any activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("indx", Context.MODE_PRIVATE).edit()
                .putString("apiHost", "http://127.0.0.1:" + port)
                .putString("imageHost", "http://127.0.0.1:" + port + "/images/")
                .commit();
    }

    @After
    public void stopServer() {
        // The activity runs through pause, stop and destroy before the server goes away.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** the app's own way to add feeds: the named server templates, generated into feeds */
    void addTemplateFeeds(String... templateIds) throws Exception {
        // Filled by the callback on the main looper, which only runs while waitFor idles that
        // looper.
        final List<FeedTemplateModel> loaded = new ArrayList<>();
        FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler() {
            @Override
            public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplates) {
                loaded.addAll(feedTemplates);
            }

            @Override
            public void onError() {
            }
        }, true, SettingsProvider.getInstance().getLang(), true);
        // If loading fails, onError adds nothing and this wait ends in a failed assertion after
        // its 300 rounds.
        waitFor("templates", () -> !loaded.isEmpty());
        List<FeedTemplateModel> chosen = new ArrayList<>();
        // Templates are chosen in the order of templateIds; an id with no loaded template is
        // skipped, and an id given twice adds its template twice.
        for (String templateId : templateIds) {
            for (FeedTemplateModel template : loaded) {
                if (template.getId().equals(templateId)) {
                    chosen.add(template);
                }
            }
        }
        // A one-element array lets the anonymous callback set a flag that the lambda below reads.
        final boolean[] done = {false};
        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(chosen, null, null, null, null, true,
                new FeedComposer.HaveFeedsApiResults() {
                    @Override
                    public void onApiResultOk(List<FeedModel> feedModels) {
                        done[0] = true;
                    }

                    @Override
                    public void onApiResultFail() {
                    }
                });
        // A failed generation leaves the flag false, so this wait times out.
        waitFor("feeds from templates", () -> done[0]);
    }

    /** fetches the feeds list from the server (as the app refreshes it) until the condition holds */
    static void waitForServerFeeds(String what, Callable<Boolean> condition) throws Exception {
        // Up to 30 refreshes, each followed by a 100 ms sleep, before the final assertion.
        for (int i = 0; i < 30; i++) {
            final boolean[] done = {false};
            FeedComposer.getInstance().getAllFeedsApiCall(new FeedComposer.HaveApiResults() {
                @Override
                public void onApiResultOk() {
                    done[0] = true;
                }

                @Override
                public void onApiResultFail() {
                    // A failed refresh also ends the wait, so the condition is checked against
                    // whatever the app holds and the loop tries again.
                    done[0] = true;
                }
            }, true);
            waitFor("feeds from the server", () -> done[0]);
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        // The condition is checked once more so that a failure message names what never appeared.
        assertTrue("the server's feeds never showed " + what, condition.call());
    }

    IndexistoActivity startActivity() {
        // setup() runs the activity through create, start and resume and makes it visible; the
        // idle then runs whatever those steps posted to the main looper.
        controller = Robolectric.buildActivity(IndexistoActivity.class).setup();
        idle();
        return controller.get();
    }

    /** runs the main looper until the condition holds (background requests post back to it) */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 300 rounds of idling plus a 20 ms sleep give about 6 s; the sleep lets background
        // requests finish and post their results back.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, root before children and children in index order, so the first match in that
     * order wins; null when nothing matches, and also for a null root, since isInstance(null) is
     * false and null is not a ViewGroup.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
