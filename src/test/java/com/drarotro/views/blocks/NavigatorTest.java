package com.drarotro.views.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarotro.IndexistoActivity;
import com.drarotro.R;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.common.SettingsProvider;
import com.drarotro.events.FeedsListChangedEvent;
import com.drarotro.events.HideDrawerEvent;
import com.drarotro.events.ShowDrawerEvent;
import com.mobeta.android.dslv.DragSortListView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The feeds drawer (Navigator) in the feed tabs: a drag reorders the feeds, the row menu renames
 * and deletes one, and closing the drawer commits it all to the server's feed list.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest extends BlocksTestBase {

    /**
     * Feeds from t1 and t2 give exactly two rows to reorder, rename and delete.
     */
    @Test
    public void drawerReordersRenamesAndDeletesFeeds() throws Exception {
        addTemplateFeeds("t1", "t2");
        IndexistoActivity activity = startActivity();
        final List<String> before = new ArrayList<>(FeedComposer.getInstance().getOnlyRegularFids());
        assertEquals(2, before.size());

        // reorder: the drag of the first feed row below the second ends in the list's drop listener
        openDrawer();
        Navigator navigator = find(activity.getWindow().getDecorView(), Navigator.class);
        DragSortListView list = (DragSortListView) navigator.findViewById(R.id.navigatorList);
        // The drop listener is read through reflection from DragSortListView's private field.
        // Calling it directly stands in for a finished drag gesture.
        Field dropField = DragSortListView.class.getDeclaredField("mDropListener");
        dropField.setAccessible(true);
        ((DragSortListView.DropListener) dropField.get(list)).drop(1, 2);
        closeDrawer();
        // The new order is stored once the drawer closes. The former second feed now comes first.
        assertEquals(before.get(1), SettingsProvider.getInstance().getFeedsOrder().get(0));

        // rename the feed now first, through its row menu
        openDrawer();
        // Feed rows are at positions 1 and 2. After the drop, row 1 holds before.get(1).
        chooseRowMenu(list, 1, "Переименовать");
        EditText name = (EditText) activity.findViewById(R.id.renameFeedText);
        name.setText("Мой спорт");
        activity.findViewById(R.id.renameFeedOk).performClick();
        // The name is checked on the server, so the feeds list is fetched again until the rename
        // shows.
        waitForServerFeeds("the new name", () ->
                "Мой спорт".equals(FeedComposer.getInstance().getFeedModelById(before.get(1)).getName()));

        // delete the other feed; closing the drawer deletes it on the server
        openDrawer();
        // Row 2 now holds before.get(0). The delete reaches the server only when the drawer
        // closes.
        chooseRowMenu(list, 2, "Удалить");
        closeDrawer();
        waitForServerFeeds("the deletion", () -> FeedComposer.getInstance().getFeedModelById(before.get(0)) == null);
        assertEquals(1, FeedComposer.getInstance().getOnlyRegularFids().size());
    }

    @Test
    public void drawerClosedBeforeTheTemplatesLoadKeepsAnEditedQuery() throws Exception {
        addTemplateFeeds("t1");
        IndexistoActivity activity = startActivity();
        final String feedId = FeedComposer.getInstance().getOnlyRegularFids().get(0);
        openDrawer();
        // the feed list changes while no templates are held: the rows are rebuilt, and their feeds
        // are attached only once the templates load, 1150 ms on
        FeedTemplatesComposer.getInstance().getFeedTemplatesComposed().clear();
        EventBus.getDefault().post(new FeedsListChangedEvent());
        // The criterion is added through getQueryCloned, in the window before the templates
        // arrive. The test expects the drawer's close to carry it to the server.
        FeedComposer.getInstance().getFeedModelById(feedId).getQueryCloned().getCriteriaIds().add("c2");
        closeDrawer();
        waitForServerFeeds("the edited query", () ->
                FeedComposer.getInstance().getFeedModelById(feedId).getQuery().getCriteriaIds().contains("c2"));
    }

    private void chooseRowMenu(ListView list, int position, String title) {
        // getChildAt counts only visible rows, so the first visible position is subtracted. A row
        // scrolled out of view gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        // A long click on the row's handler opens its popup menu, which is then read from the
        // shadow application.
        row.findViewById(R.id.navigatorLongPressHandler).performLongClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their displayed title, so a change to the app's menu strings
            // breaks the lookup.
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // A missing title fails the test instead of silently doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    private void openDrawer() {
        ShowDrawerEvent showDrawerEvent = new ShowDrawerEvent();
        showDrawerEvent.setGravity(Gravity.LEFT);
        EventBus.getDefault().post(showDrawerEvent);
        animate();
    }

    private void closeDrawer() {
        EventBus.getDefault().post(new HideDrawerEvent());
        animate();
    }

    /** the drawer slides as the window is drawn frame by frame (its scroller runs in draw) */
    private void animate() {
        View root = controller.get().getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must already be
        // laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance about 960 ms. Each draw steps the drawer's scroller.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        idle();
    }
}
