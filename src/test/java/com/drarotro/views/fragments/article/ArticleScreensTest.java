/*
 * Drives the app's article screens under Robolectric against a local API server. Each test starts
 * the server on a free port, points the app's API and image hosts at it, launches the activity and
 * waits for the feed tabs. A test then builds a criteria feed for a tag, repeats its query until
 * the wanted article's row is composed, and posts the event a card would post, which brings up the
 * article pager. Helpers pump the main looper and draw frames until a condition holds, find the
 * top back-stack screen and its visible page, and search view trees for text or a view type.
 */
package com.drarotro.views.fragments.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarotro.IndexistoActivity;
import com.drarotro.R;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.composers.api.ApiRequest;
import com.drarotro.events.ShowArticleEvent;
import com.drarotro.events.ShowYouTubeEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.ImageMetaModel;
import com.drarotro.views.customs.MyImageView;
import com.drarotro.views.customs.MyViewPager;
import com.drarotro.views.fragments.SendPushFragment;
import com.drarotro.views.fragments.TextArticleViewSlide;
import com.drarotro.views.fragments.YouTubeViewSlide;
import com.drarotro.views.fragments.feed.FeedRenderItemModel;
import com.drarotro.views.fragments.feed.FeedTabs;
import com.drarotro.views.fragments.gallery.ImageTabs;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import com.google.android.youtube.player.YouTubePlayer;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The article screens as IndexistoActivity opens them, fed by the replacement API server: a
 * feed is queried, then its card's ShowArticleEvent is posted as FeedRenderItemBase does.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

    /**
     * Local server the app talks to during a test; started in setUp on the port given to the
     * preferences and stopped in tearDown.
     */
    ApiServer server;
    /**
     * Drives the activity's lifecycle; tearDown pauses, stops and destroys it.
     */
    ActivityController<IndexistoActivity> controller;
    IndexistoActivity host;

    @Before
    public void setUp() throws Exception {
        // Binding a socket to port 0 lets the system choose a free port; the socket is closed at
        // once so the server can bind the same number.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ApiServer();
        server.start(port);
        // commit writes synchronously, so both hosts are stored before the activity is built and
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("indx", Context.MODE_MULTI_PROCESS).edit()
                .putString("apiHost", "http://127.0.0.1:" + port).putString("imageHost", "http://127.0.0.1:" + port + "/images/").commit();
        // a request cut off by the previous test's server stop may have switched offline mode on
        SettingsProvider.getInstance().setOffLineMode(false, true);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // first start runs here.
        controller = Robolectric.buildActivity(IndexistoActivity.class).setup();
        host = controller.get();
        // first start: the feeds are made from the server's templates, then the feed tabs show
        waitFor(() -> top() instanceof FeedTabs);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // API_KEY is static, so a value set by one test would otherwise carry into the next test
        // in the same process.
        ArticleYoutube.API_KEY = "YOUR_YOUTUBE_API_KEY";
        server.stop();
    }

    /**
     * Runs the main looper and draws frames (a pager's scroll ends while drawing) until true; at
     * least a thousand frames and two minutes, as a cold start on a busy machine can take long.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop ends only when both a thousand frames have run and the deadline has passed;
        // until then each frame can still meet the condition and return.
        long end = System.currentTimeMillis() + 120000;
        for (int i = 0; i < 1000 || System.currentTimeMillis() < end; i++) {
            // The main looper is paused under Robolectric: idleFor moves its clock on by 50 ms and
            // runs whatever falls due, so posted and delayed work advances.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View decor = host.getWindow().getDecorView();
            // Drawing into a bitmap the decor's size needs a laid-out decor, as
            // Bitmap.createBitmap rejects a width or height of zero.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            if (condition.call()) {
                return;
            }
            // Real time passes here so work off the main thread, such as server replies, can
            // arrive between frames.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Queries a criteria feed for the tag and opens the given article's card. */
    String openFromFeed(String tag, final String articleId) throws Exception {
        // One enabled criterion holding only the tag; the composer makes a feed from it.
        CriteriaModel criteria = new CriteriaModel();
        criteria.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
        criteria.getTags().add(tag);
        FeedModel feed = FeedComposer.getInstance().initCriteriaFeed(Collections.singletonList(criteria), null, null, null);
        final String feedId = feed.get_id();
        FeedComposer.getInstance().getSomeFeedsQueryApiCall(Collections.singletonList(feed), true, false);
        // An array so the lambda below can update the send time, since captured locals must be
        // effectively final.
        final long[] sent = {latestQuerySend()};
        waitFor(() -> {
            // the app drops the reply of a query once a later one is sent, as the tabs' list does
            // when it asks for its next page: the feed is asked again until its reply comes
            if (latestQuerySend() != sent[0]) {
                // Asked again only when a newer QUERY send time appears, so an unchanged time
                // means the first request is still awaited.
                FeedComposer.getInstance().getSomeFeedsQueryApiCall(Collections.singletonList(feed), true, false);
                sent[0] = latestQuerySend();
            }
            return row(feedId, articleId) != null;
        });
        ShowArticleEvent event = new ShowArticleEvent();
        event.setArticleId(articleId);
        event.setFeedId(feedId);
        event.setForceGallery(true);
        // The row's first set of tab ids is the tab set the opened screen is given.
        event.setTabIds(row(feedId, articleId).getArticleTabsIds().get(0));
        EventBus.getDefault().post(event);
        // Waiting for the view as well as the type keeps later page() calls from reading a
        // fragment whose view is not yet made.
        waitFor(() -> top() instanceof ArticleTabs && top().getView() != null);
        return feedId;
    }

    /**
     * Keys are compared by their text, so an enum constant or a string named QUERY both match; 0
     * means no query has been recorded.
     */
    static long latestQuerySend() {
        for (Map.Entry<?, Long> send : ApiRequest.latestSends.entrySet()) {
            if (send.getKey().toString().equals("QUERY")) {
                return send.getValue();
            }
        }
        return 0;
    }

    /**
     * Null both when the feed has not been composed yet and when no row's first article has the
     * id; rows without articles are skipped.
     */
    static FeedRenderItemModel row(String feedId, String articleId) {
        if (FeedComposer.getInstance().getComposedFeedItems().get(feedId) == null) {
            return null;
        }
        for (FeedRenderItemModel row : FeedComposer.getInstance().getComposedFeedItems().get(feedId)) {
            if (row.getArticleModels().size() > 0 && row.getArticleModels().get(0).get_id().equals(articleId)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Finds the top screen by the name of the last back-stack entry, which works only when screens
     * are added with a tag equal to that name; null on an empty stack.
     */
    Fragment top() {
        int count = host.getSupportFragmentManager().getBackStackEntryCount();
        return count == 0 ? null : host.getSupportFragmentManager().findFragmentByTag(
                host.getSupportFragmentManager().getBackStackEntryAt(count - 1).getName());
    }

    /** The page the pager of the top screen shows. */
    Fragment page() {
        // The list can hold nulls for removed fragments; the first child with the visible hint set
        // and a view counts as the page shown.
        for (Fragment fragment : top().getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Depth-first search that matches on containment, so a longer text that includes the given one
     * also counts.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Preorder search: the view itself is checked before its children, and the first match in tree
     * order is returned.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void swipeTo(int position) throws Exception {
        ((MyViewPager) top().getView().findViewById(top() instanceof ImageTabs ? R.id.pagerImages : R.id.articleTabsPager)).setCurrentItem(position);
        // page() may still give the old page just after the jump, which is why callers wait for
        // the new page's text.
        waitFor(() -> page() != null);
    }

    @Test
    public void articleOpensFromFeedAndSwipesToTheNext() throws Exception {
        openFromFeed("stN:Лента Науки", "a1");
        waitFor(() -> page() instanceof ArticleView && shows(page().getView(), "Астрономы надеются"));
        assertTrue(shows(page().getView(), "Новый телескоп снял далёкую галактику"));
        // the closing WebAnimator opens the article's web page over it; the web page's back hides it
        View article = page().getView();
        // Opening the web page shows its holder; its back button hides it again.
        article.findViewById(R.id.buttonShowWeb).performClick();
        assertEquals(View.VISIBLE, article.findViewById(R.id.articleViewWebHolder).getVisibility());
        article.findViewById(R.id.actionBarBackWebButton).performClick();
        assertEquals(View.GONE, article.findViewById(R.id.articleViewWebHolder).getVisibility());
        // Page 0 is the back page that pops the screen, so 2 is taken as the next article's page.
        swipeTo(2);
        waitFor(() -> shows(page().getView(), "Марсоход нашёл следы древнего озера"));
        // settling on the back page pops the screen
        ((MyViewPager) top().getView().findViewById(R.id.articleTabsPager)).setCurrentItem(0);
        waitFor(() -> top() instanceof FeedTabs);
    }

    @Test
    public void articleWhoseParsedJsonIsHeldRendersItsBody() throws Exception {
        openFromFeed("stN:Спорт Сегодня", "a4");
        ArticleModel article = ArticlesComposer.getInstance().getArticle("a4", "");
        // The first character of the stored string is dropped before parsing, and the string is
        // then cleared so rendering has only the held object to use.
        article.setPresentedJsonObject(new JSONObject(article.getPresentedJsonString().substring(1)));
        article.setPresentedJsonString(null);
        ArticleViewComposer composer = new ArticleViewComposer("a4", null, host);
        composer.resetComposedItems();
        composer.renderPresentedJson();
        composer.commitArticles();
        assertEquals("Команда обыграла прошлогоднего чемпиона со счётом 4:2.", composer.getArticletemModels().get(0).getText());
    }

    @Test
    public void galleryOpensFromAnImageCountsAndSaves() throws Exception {
        openFromFeed("stN:Лента Науки", "a1");
        waitFor(() -> page() instanceof ArticleView && first(page().getView(), MyImageView.class) != null);
        first(page().getView(), MyImageView.class).performClick();
        waitFor(() -> top() instanceof ImageTabs && page() != null && shows(page().getView(), "1/2"));
        // the device's Pictures folder
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        page().getView().findViewById(R.id.imageViewerArticleDownButton).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "img_galaxy.png");
        // File.length() is 0 for a missing file, so this fails both when nothing was saved and
        // when the file is empty.
        assertTrue(saved.length() > 0);
        swipeTo(2);
        waitFor(() -> shows(page().getView(), "2/2"));
    }

    @Test
    public void galleryWhoseViewIsMadeAgainShowsItsImage() throws Exception {
        openFromFeed("stN:Лента Науки", "a1");
        waitFor(() -> page() instanceof ArticleView && first(page().getView(), MyImageView.class) != null);
        first(page().getView(), MyImageView.class).performClick();
        waitFor(() -> top() instanceof ImageTabs && page() != null && shows(page().getView(), "1/2"));
        // the view goes and comes back while the fragment stays, as on a back stack
        Fragment gallery = top();
        // Each transaction is executed at once, so the view is destroyed and made again before the
        // wait begins.
        host.getSupportFragmentManager().beginTransaction().detach(gallery).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().attach(gallery).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> page() != null && shows(page().getView(), "1/2"));
    }

    @Test
    public void textArticleOpensFromItsButton() throws Exception {
        openFromFeed("stN:Tech Review", "a5");
        waitFor(() -> page() != null && page().getView().findViewById(R.id.imageViewerArticleMoreButton) != null);
        page().getView().findViewById(R.id.imageViewerArticleMoreButton).performClick();
        waitFor(() -> top() instanceof TextArticleViewSlide && page() instanceof ArticleView
                && shows(page().getView(), "Six electric cars that came out this year."));
        // The text slide is expected to render no image views at all.
        assertEquals(null, first(page().getView(), MyImageView.class));
        // its back button scrolls the slide to its back page, which pops it
        page().getView().findViewById(R.id.articleViewBackButt).performClick();
        waitFor(() -> top() instanceof ArticleTabs);
    }

    @Test
    public void voteReachesTheServerAndSharingStartsAChooser() throws Exception {
        openFromFeed("stN:Лента Науки", "a1");
        waitFor(() -> page() instanceof ArticleView);
        final View social = page().getView().findViewById(R.id.articleViewSocialBlock);
        final TextView score = (TextView) social.findViewById(R.id.socialBlockScoreText);
        // The server's score for a1 is 4; one ordinary up vote brings it to 5.
        assertEquals("4", score.getText().toString());
        social.findViewById(R.id.socialBlockUpButt).performClick();
        waitFor(() -> score.getText().toString().equals("5"));
        social.findViewById(R.id.socialBlockShareButt).performClick();
        // Robolectric records started intents, and the next one is the share chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
    }

    /** A finger's tap at the middle of the view, sent through its parent as the window sends it. */
    static void tap(View view) {
        // Left and top are in the parent's coordinates, which is what the parent's
        // dispatchTouchEvent expects.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void moderatorToggleShowsItsButtonsAndPushOpensTheDialog() throws Exception {
        // Moderator mode is set before the screen opens, so its social block is built with it on.
        SettingsProvider.getInstance().setModeratorMode(true);
        openFromFeed("stN:Лента Науки", "a1");
        waitFor(() -> page() instanceof ArticleView);
        final View social = page().getView().findViewById(R.id.articleViewSocialBlock);
        final View push = social.findViewById(R.id.socialPushButt);
        assertEquals(View.GONE, push.getVisibility());
        tap(social.findViewById(R.id.socialModerControlButt));
        waitFor(() -> push.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, social.findViewById(R.id.socialMinusButt).getVisibility());
        assertEquals(View.VISIBLE, social.findViewById(R.id.socialPlusButt).getVisibility());
        // the weight goes to 2, and each of a moderator's votes moves the score by it
        social.findViewById(R.id.socialPlusButt).performClick();
        // One press of plus raises the moderator's vote weight to 2.
        assertEquals(2, SettingsProvider.getInstance().getModeratorVotes());
        final TextView score = (TextView) social.findViewById(R.id.socialBlockScoreText);
        assertEquals("4", score.getText().toString());
        social.findViewById(R.id.socialBlockUpButt).performClick();
        // With weight 2, each up vote adds 2: 4 goes to 6, then to 8.
        waitFor(() -> score.getText().toString().equals("6"));
        social.findViewById(R.id.socialBlockUpButt).performClick();
        waitFor(() -> score.getText().toString().equals("8"));
        push.performClick();
        // The push dialog's tag is the event's name joined with the article id, here a1.
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("DisplayPushDialogEventa1") instanceof SendPushFragment);
    }

    @Test
    public void youTubeArticleShowsTitlePlayerAndReloadOnError() throws Exception {
        openFromFeed("stN:Tech Review", "a6");
        // With the key at its reset value the video page ends on its reload button.
        waitFor(() -> page() != null && page().getView().findViewById(R.id.youtubeHolderReloadButton).getVisibility() == View.VISIBLE);
        assertTrue(shows(page().getView(), "Video: how a chip is made"));
        ArticleYoutube.API_KEY = "AIza" + "0123456789012345678901234567890123A";
        // The key is set before reloading, so the new attempt uses it and the page then shows the
        // video's id.
        page().getView().findViewById(R.id.youtubeHolderReloadButton).performClick();
        waitFor(() -> shows(page().getView(), "chipvideo01"));
    }

    @Test
    public void startTabMovingAfterTheScreenOpensKeepsThePagerWorking() throws Exception {
        String feedId = openFromFeed("stN:Лента Науки", "a1");
        waitFor(() -> page() instanceof ArticleView);
        // the feed's tabs come in another order: the start tab is now the second
        Collections.swap(FeedComposer.getInstance().getComposedFeedTabsItems().get(feedId), 0, 1);
        swipeTo(2);
        waitFor(() -> shows(page().getView(), "Марсоход нашёл следы древнего озера"));
    }

    @Test
    public void bodyImageIsJudgedByItsOwnSize() throws Exception {
        openFromFeed("stN:Лента Науки", "a1");
        // The stored metadata is kept so the finally block can restore it for the tests that
        // follow.
        ImageMetaModel large = ImagesComposer.getInstance().getImageMeta("img_galaxy");
        ImageMetaModel small = new ImageMetaModel();
        small.setImageId("img_galaxy");
        // 30 by 20 is the size the body image is now judged by, in place of its stored size.
        small.setW1024_w(30);
        small.setW1024_h(20);
        ImagesComposer.getInstance().putImageMetas(Collections.singletonList(small));
        try {
            ArticleViewComposer composer = new ArticleViewComposer("a1", null, host);
            composer.resetComposedItems();
            composer.renderTitles();
            composer.renderPresentedJson();
            composer.commitArticles();
            // the small lead picture is left out; the large one after the first paragraph stays
            assertEquals("img_mirror", composer.getArticletemModels().get(3).getImageId());
        } finally {
            ImagesComposer.getInstance().putImageMetas(Collections.singletonList(large));
        }
    }

    /** The player of the video article's page. */
    YouTubePlayer player() {
        // The page's first child fragment is taken as the ArticleYoutube holding the player.
        return ((ArticleYoutube) page().getChildFragmentManager().getFragments().get(0)).getActivePlayer();
    }

    @Test
    public void refusedSecondPlayerLeavesTheFirstPlaying() throws Exception {
        // Set before opening, so the first player starts with this key.
        ArticleYoutube.API_KEY = "AIza" + "0123456789012345678901234567890123A";
        String feedId = openFromFeed("stN:Tech Review", "a6");
        waitFor(() -> page() != null && shows(page().getView(), "chipvideo01"));
        YouTubePlayer player = player();
        assertTrue(player.isPlaying());
        // the article's body video asks for a second player while the first plays
        ShowYouTubeEvent event = new ShowYouTubeEvent();
        event.setYoutubeVideoId("chipvideo01");
        event.setArticleId("a6");
        event.setFeedId(feedId);
        EventBus.getDefault().post(event);
        waitFor(() -> top() instanceof YouTubeViewSlide && page() != null
                && page().getView().findViewById(R.id.youtubeHolderReloadButton).getVisibility() == View.VISIBLE);
        // The first player keeps playing while the second screen shows its reload button.
        assertTrue(player.isPlaying());
        // ArticleYoutube.instances stays at 1, so the refused request leaves the counter where the
        // first player put it.
        assertEquals(1, ArticleYoutube.instances);
    }
}
