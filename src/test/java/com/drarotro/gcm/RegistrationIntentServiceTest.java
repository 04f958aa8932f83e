/*
 * Runs push-topic registration against a local ApiServer. It adds one stream feed and checks that
 * topic updates subscribe nothing before a token exists. It then runs RegistrationIntentService
 * and checks that the token reaches the server and that the feed's topic is subscribed. Last, it
 * checks that a stale topic is swapped for the current one. Settings, feeds and topics live in the
 * SettingsProvider, FeedComposer and GcmComposer singletons, so the steps must run in this order.
 * The await helpers let main-looper callbacks and background threads progress between checks.
 */
package com.drarotro.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.GcmComposer;
import com.drarotro.models.FeedModel;
import com.drarotro.models.StreamModel;
import com.google.android.gms.gcm.GcmPubSub;

import apiserver.ApiServer;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    /**
     * Created inside the test and stopped by stopServer after each test.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Uses the default limit of 20000 ms.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 20000);
    }

    /**
     * Polls the condition and fails with "timed out" once millis have passed. Each pass idles the
     * main looper so callbacks posted there run, then sleeps 5 ms so worker threads get time. With
     * millis 5000 that is at most about 1000 passes.
     */
    private static void await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void storesAndSendsTheTokenThenTopicsFollowTheRegularFeeds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int port;
        // Port 0 lets the OS pick a free port. The socket is closed before ApiServer binds the
        // same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ApiServer();
        server.start(port);
        // Points the client at the local server. commit writes synchronously, so the setting holds
        // before the first request.
        app.getSharedPreferences("indx", Context.MODE_MULTI_PROCESS).edit().putString("apiHost", "http://127.0.0.1:" + port).commit();
        SettingsProvider.getInstance().setOffLineMode(false, true);
        StreamModel stream = new StreamModel();
        stream.setName("Лента Науки");
        final AtomicReference<List<FeedModel>> added = new AtomicReference<>();
        // Both callbacks set added, so await ends either way. On failure the list is empty, and
        // get(0) below fails at once instead of timing out.
        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, Arrays.asList(stream), null, null, null, false,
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
        // Reads the topic key from the stored copy of the first added feed, not from the
        // callback's model.
        String topicKey = FeedComposer.getInstance().getFeedModelById(added.get().get(0).get_id()).getQuery().getGcmTopicKey();
        assertNotNull(topicKey);

        // The delayed update finds no token yet and subscribes nothing.
        GcmComposer.getInstance().updateGcmTopicIds();
        assertTrue(SettingsProvider.getInstance().getGcmTopicIds().isEmpty());

        // Robolectric builds and creates the service. onHandleIntent is then called directly, so
        // registration starts on the test thread.
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent(app, RegistrationIntentService.class));
        final String token = SettingsProvider.getInstance().getGcmToken();
        assertNotNull(token);
        // The token is stored before it reaches the server, so the server's token set is polled
        // until it shows up.
        await(() -> server.gcmTokens().contains(token));
        // The stored token gets the regular feeds' topics now, not at Indexisto's 20-second update.
        await(() -> SettingsProvider.getInstance().getGcmTopicIds().contains(topicKey), 5000);
        // Subscribed topics carry the "/topics/" prefix, while stored topic ids do not.
        assertEquals(Collections.singleton("/topics/" + topicKey), GcmPubSub.getTopics(token));

        // A topic left from an earlier feed list.
        GcmPubSub pubSub = GcmPubSub.getInstance(app);
        // Clears every subscription, then records only "stale" both as a subscription and in
        // settings. The next update has to drop it and add the feed's topic.
        for (String topic : GcmPubSub.getTopics(token)) {
            pubSub.unsubscribe(token, topic);
        }
        pubSub.subscribe(token, "/topics/stale", null);
        SettingsProvider.getInstance().setGcmTopicIds(Arrays.asList("stale"));

        GcmComposer.getInstance().updateGcmTopicIds();
        await(() -> SettingsProvider.getInstance().getGcmTopicIds().contains(topicKey));
        // The stored list must hold the current key alone, and the subscriptions must match it.
        assertEquals(Arrays.asList(topicKey), SettingsProvider.getInstance().getGcmTopicIds());
        assertEquals(Collections.singleton("/topics/" + topicKey), GcmPubSub.getTopics(token));

        // The stored list handed back as it was read keeps its topics.
        SettingsProvider.getInstance().setGcmTopicIds(SettingsProvider.getInstance().getGcmTopicIds());
        assertEquals(Arrays.asList(topicKey), SettingsProvider.getInstance().getGcmTopicIds());
    }
}
