/*
 * Tests the add-source panel against the server's streams and templates, using the BlocksTestBase
 * helpers. openAddNav adds a template feed, starts the activity and opens the right drawer by
 * posting a ShowDrawerEvent. The tests then type into the panel's input and read its list through
 * the adapter. The second test holds background requests in a paused executor, so a reply for
 * earlier text arrives after newer text has been answered.
 */
package com.drarotro.views.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;

import com.drarotro.IndexistoActivity;
import com.drarotro.R;
import com.drarotro.composers.FeedComposer;
import com.drarotro.events.ShowDrawerEvent;
import com.drarotro.models.FeedModel;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * The add-source panel (AddNav, the right drawer of the feed tabs): typed text finds a site among
 * the server's streams, and with no text its templates are offered; "+" adds one as a feed.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNavTest extends BlocksTestBase {

    @Test
    public void findsAStreamAndAddsATemplateAsAFeed() throws Exception {
        AddNav addNav = openAddNav();
        final ListView list = (ListView) addNav.findViewById(R.id.addNavListView);
        EditText input = (EditText) addNav.findViewById(R.id.addNavInput);

        input.setText("tech");
        // Typing starts a search; the wait lasts until the adapter shows a STREAM row.
        waitFor("stream row", () -> rowOf(list, AddNavItemModel.Type.STREAM) >= 0);
        AddNavItemModel stream = (AddNavItemModel) list.getAdapter().getItem(rowOf(list, AddNavItemModel.Type.STREAM));
        assertEquals("Tech Review", stream.getStreamModel().getName());

        input.setText("");
        // Empty text offers templates; the first template row is checked by name.
        waitFor("template row", () -> rowOf(list, AddNavItemModel.Type.FEED_TEMPLATE) >= 0);
        int row = rowOf(list, AddNavItemModel.Type.FEED_TEMPLATE);
        AddNavItemModel template = (AddNavItemModel) list.getAdapter().getItem(row);
        assertEquals("Спорт", template.getFeedTemplateModel().getName());
        // getView builds a fresh row for that position, and clicking its add button adds the
        // template as a feed. One template feed already exists, so two regular feeds are expected.
        list.getAdapter().getView(row, null, list).findViewById(R.id.addNavItemAdd).performClick();
        waitFor("feed from template", () -> FeedComposer.getInstance().getOnlyRegularFids().size() == 2);
        boolean sportFeed = false;
        for (String feedId : FeedComposer.getInstance().getOnlyRegularFids()) {
            FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
            // Only the count of feeds is known, not their order, so each is checked for template
            // "t2".
            sportFeed |= "t2".equals(feedModel.getQuery().getTemplateId());
        }
        assertTrue(sportFeed);
    }

    @Test
    public void aReplyForEarlierTextDoesNotReplaceTheCurrentOne() throws Exception {
        AddNav addNav = openAddNav();
        final ListView list = (ListView) addNav.findViewById(R.id.addNavListView);
        EditText input = (EditText) addNav.findViewById(R.id.addNavInput);
        input.setText("tech");
        waitFor("stream row", () -> rowOf(list, AddNavItemModel.Type.STREAM) >= 0);

        // "sport" is asked for, then "tech" is typed again and answered from memory at once;
        // the replies for "sport" arrive only after that
        PausedExecutorService requests = new PausedExecutorService();
        // Async tasks started while the override is in place wait in the paused executor.
        // Restoring the default before runAll lets tasks started later run normally.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        input.setText("sport");
        input.setText("tech");
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the held requests, and idle then delivers their replies. The list must still show
        // the "tech" result.
        requests.runAll();
        idle();
        AddNavItemModel stream = (AddNavItemModel) list.getAdapter().getItem(rowOf(list, AddNavItemModel.Type.STREAM));
        assertEquals("Tech Review", stream.getStreamModel().getName());
    }

    /** Starts the app with a template feed and opens the right drawer, which holds the AddNav. */
    private AddNav openAddNav() throws Exception {
        addTemplateFeeds("t1");
        IndexistoActivity activity = startActivity();
        ShowDrawerEvent showDrawerEvent = new ShowDrawerEvent();
        showDrawerEvent.setGravity(Gravity.RIGHT);
        EventBus.getDefault().post(showDrawerEvent);
        // Advances the main looper by four seconds so the drawer-opening work posted within that
        // span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return find(activity.getWindow().getDecorView(), AddNav.class);
    }

    /**
     * Returns the adapter index of the first row of the given type, or -1 when none is listed.
     */
    private static int rowOf(ListView list, AddNavItemModel.Type type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AddNavItemModel) list.getAdapter().getItem(i)).getType() == type) {
                return i;
            }
        }
        return -1;
    }
}
