/*
 * Drives the download service through its alarms against a local ApiServer that serves one stream
 * feed. Before each test, the server is started, the api and image hosts are pointed at it,
 * offline mode is turned off, this object is registered on the EventBus, and the feed is added and
 * composed. Tests set network and settings state, fire an alarm or show a notification directly,
 * and poll the download table, the image disk cache, the latest wake lock and the notification
 * shadow until the expected state appears. onEvent shares imagesAccountedFor with the test thread.
 * After each test, the bus registration is removed and the server is stopped.
 */
package com.drarotro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.drarotro.IndexistoActivity;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.NotificationsCenter;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.db.DBService;
import com.drarotro.enums.IntentFields;
import com.drarotro.events.ProgressEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.StreamModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The download service's alarms against the replacement API server, with one stream feed
 * ("Лента Науки": articles a1, a2, a8 with images img_galaxy, img_mirror, img_mars).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJobsTest.SynchronizedWakeLock.class)
public class DownloadJobsTest {

    /**
     * A wake lock is thread-safe on a device; Robolectric's leaves acquire() unsynchronized, and the
     * article worker releases the lock while the image worker's thread acquires it.
     */
    @Implements(PowerManager.WakeLock.class)
    public static class SynchronizedWakeLock extends ShadowPowerManager.ShadowWakeLock {
        /**
         * Synchronized on the shadow instance, so acquire calls on one lock from two threads run
         * one at a time; release keeps the parent's behaviour.
         */
        @Implementation
        @Override
        protected synchronized void acquire() {
            super.acquire();
        }
    }

    /**
     * These lists are the articles and images the server's feed serves. Their sizes are what the
     * download-table counts and cache checks expect.
     */
    private static final List<String> ARTICLES = Arrays.asList("a1", "a2", "a8");
    private static final List<String> IMAGES = Arrays.asList("img_galaxy", "img_mirror", "img_mars");

    private Application app;
    private ApiServer server;
    private int port;
    /**
     * volatile because onEvent may set it on the thread that posted the event while the test
     * thread reads it in await.
     */
    private volatile boolean imagesAccountedFor;

    /** The image download reports its end once every image is loaded, failed or skipped. */
    public void onEvent(ProgressEvent event) {
        // Only the image stage's stop event, matched by its progress text, sets the flag; other
        // stages' stop events are ignored.
        if (event.isNeedStop() && "Качаю картинки.".equals(event.getProgressModel().getWhat())) {
            imagesAccountedFor = true;
        }
    }

    @Before
    public void startServerAndAddFeed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Kept in a field because one test later re-points imageHost at the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ApiServer();
        server.start(port);
        // Both hosts go to the same server, with images under "/images/". commit makes them
        // visible before the feed is added.
        app.getSharedPreferences("indx", Context.MODE_MULTI_PROCESS).edit()
                .putString("apiHost", "http://127.0.0.1:" + port)
                .putString("imageHost", "http://127.0.0.1:" + port + "/images/").commit();
        SettingsProvider.getInstance().setOffLineMode(false, true);
        // Registered before any download can start, so no image-stage event is missed.
        EventBus.getDefault().register(this);

        StreamModel stream = new StreamModel();
        stream.setName("Лента Науки");
        final AtomicReference<List<FeedModel>> added = new AtomicReference<>();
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
        // The one stream yields exactly one feed.
        assertEquals(1, added.get().size());
        // As the main screen does on start: the feed's query is composed, so results land in its table.
        FeedComposer.getInstance().renderFromDb();
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Same polling as elsewhere, with a fixed 20000 ms limit: idle the main looper, then sleep 5
     * ms.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one: TYPE_WIFI when wifi is true, otherwise
        // TYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the service with one download time and fires its alarm of the given type. */
    private void fireAlarm(String type) {
        // One download time is enough for the service to schedule its alarms when it is set up.
        // The first scheduled alarm whose type extra equals type is fired, and the method returns.
        SettingsProvider.getInstance().setDownloadTimesArr(new ArrayList<>(Arrays.asList("3:00")));
        Robolectric.setupService(DownloaderSrv.class);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (type.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(DownloaderSrv.DOWNLOAD_SRV_ALARM_EXTRA))) {
                shadowOf(alarmManager).fireAlarm(alarm);
                return;
            }
        }
        throw new AssertionError("no alarm " + type);
    }

    /** Articles marked for download and, of those, the ones still waiting. */
    private static int[] downloadMarks() {
        // COUNT(*) counts marked rows and SUM(needdown) counts those still waiting. Three articles
        // all fetched read as {3, 0}.
        Cursor cur = DBService.getInstance().getDb().rawQuery("SELECT COUNT(*), SUM(needdown) FROM download", null);
        cur.moveToFirst();
        int[] marks = {cur.getInt(0), cur.getInt(1)};
        cur.close();
        return marks;
    }

    private static boolean cached(String imageId) {
        // Checks the disk cache for the big-image URL built for this id.
        return DiskCacheUtils.findInCache(ImageUrlsProvider.getBigImage(imageId), ImageLoader.getInstance().getDiskCache()) != null;
    }

    private static boolean workDone() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Work is done when all three articles are marked, none is still waiting, and the latest
        // wake lock exists and is no longer held.
        return downloadMarks()[0] == ARTICLES.size() && downloadMarks()[1] == 0 && lock != null && !lock.isHeld();
    }

    @Test
    public void downloadAlarmStoresTheFeedsArticlesAndCachesTheirImagesOnWifi() throws Exception {
        setWifi(true);
        fireAlarm(DownloaderSrv.DOWNLOAD_SRV_ALARM_DOWNLOAD);
        // Storing the articles and caching the images are awaited together, so the asserts below
        // see the finished run.
        await(() -> workDone() && cached("img_galaxy") && cached("img_mirror") && cached("img_mars"));
        for (String aid : ARTICLES) {
            assertNotNull(aid, DBService.getInstance().getArticleFromDb(aid));
        }
        String feedId = FeedComposer.getInstance().getOnlyRegularFids().get(0);
        // Order is ignored: the feed's stored rows must be exactly the three articles.
        List<String> feedRows = DBService.getInstance().getArticlesFromFeed(FeedComposer.getInstance().initApiQuery(feedId, null, false, null), true);
        assertEquals(new java.util.HashSet<>(ARTICLES), new java.util.HashSet<>(feedRows));
    }

    @Test
    public void anArticleMarkedForDownloadButNotStoredDoesNotHoldUpTheOthersImages() throws Exception {
        setWifi(true);
        // Marks an id that is never stored. The run must still end with four marks, none waiting,
        // and all three images cached.
        ArticleModel gone = new ArticleModel();
        gone.set_id("zz_gone");
        DBService.getInstance().insertNeedDownload(gone);
        fireAlarm(DownloaderSrv.DOWNLOAD_SRV_ALARM_DOWNLOAD);
        await(() -> downloadMarks()[0] == ARTICLES.size() + 1 && downloadMarks()[1] == 0
                && cached("img_galaxy") && cached("img_mirror") && cached("img_mars"));
    }

    @Test
    public void offWifiTheImagesAreSkippedWhenTheSettingSaysSo() throws Exception {
        setWifi(false);
        SettingsProvider.getInstance().setSkipImageDownloadIfNoWiFi(true);
        fireAlarm(DownloaderSrv.DOWNLOAD_SRV_ALARM_DOWNLOAD);
        // Waits for the image stage to report its end. The extra 2 s then lets any late cache
        // write land before the absence check.
        await(() -> workDone() && imagesAccountedFor);
        long settled = System.currentTimeMillis() + 2000;
        // A time-only condition, so this just idles the main looper for about 2 s.
        await(() -> System.currentTimeMillis() > settled);
        for (String imageId : IMAGES) {
            assertTrue(imageId, !cached(imageId));
        }
    }

    @Test
    public void pushInOneFeedModeShowsTheLatestArticleAndOpensIt() throws Exception {
        // One-feed mode and push on; the push alarm must produce exactly one notification.
        SettingsProvider.getInstance().setOneFeed(true);
        SettingsProvider.getInstance().setPushEnabled(true);
        fireAlarm(DownloaderSrv.DOWNLOAD_SRV_ALARM_PUSH);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The content intent must open the main activity, with an id from the feed's articles.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IndexistoActivity.class.getName(), open.getComponent().getClassName());
        String aid = open.getStringExtra(IntentFields.ARTICLE_ID.name());
        assertTrue(aid, ARTICLES.contains(aid));
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text must begin with that article's title, read back through ArticlesComposer.
        assertTrue(text, text.startsWith(ArticlesComposer.getInstance().getArticle(aid, "test").getTitle()));
    }

    @Test
    public void anArticleWhoseImageFailsToLoadIsStillNotified() throws Exception {
        // Images are fetched from a path the server does not serve, so every image load fails.
        app.getSharedPreferences("indx", Context.MODE_MULTI_PROCESS).edit()
                .putString("imageHost", "http://127.0.0.1:" + port + "/no-images/").commit();
        SettingsProvider.getInstance().setPushEnabled(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationsCenter.getInstance().displayNotificationByArticleId("a3", "", NotificationsCenter.RenderType.ONE_ARTICLE_BIG_IMAGE);
        // Each notification is awaited before the next is shown, so the counts 1 and then 2 tell
        // them apart.
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        NotificationsCenter.getInstance().displayNotificationByArticleId("a5", "", NotificationsCenter.RenderType.ONE_ARTICLE_BIG_TEXT);
        await(() -> shadowOf(nm).getAllNotifications().size() == 2);

        // Collects the article id of each notification, ignoring order; both a3 and a5 must be
        // present.
        Set<String> aids = new HashSet<>();
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            aids.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(IntentFields.ARTICLE_ID.name()));
        }
        assertEquals(new HashSet<>(Arrays.asList("a3", "a5")), aids);
    }
}
