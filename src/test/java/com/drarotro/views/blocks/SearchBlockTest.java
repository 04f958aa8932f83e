/*
 * Opens the start screen by posting ShowStartScreenEvent and finds the SearchBlock's autocomplete
 * field. It checks the field's adapter at three points: on focus with no text, after typing, and
 * after two requests are answered out of order. The test then registers itself on EventBus, so its
 * onEvent collects the SearchEvent that the GO action posts.
 */
package com.drarotro.views.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.drarotro.IndexistoActivity;
import com.drarotro.R;
import com.drarotro.events.SearchEvent;
import com.drarotro.events.ShowStartScreenEvent;
import com.drarotro.views.customs.CustomAutoCompleteTextView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The search field of the start screen's searches tab: typing asks the server for suggestions
 * (fixed hints for no text), and the keyboard's GO posts the search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBlockTest extends BlocksTestBase {

    /**
     * Filled by onEvent, and only while the test is registered on the bus.
     */
    final List<String> searches = new ArrayList<>();

    public void onEvent(SearchEvent searchEvent) {
        searches.add(searchEvent.getSearchString());
    }

    @Test
    public void suggestsThenSearches() throws Exception {
        IndexistoActivity activity = startActivity();
        EventBus.getDefault().post(new ShowStartScreenEvent());
        idle();
        SearchBlock searchBlock = find(activity.getWindow().getDecorView(), SearchBlock.class);
        final CustomAutoCompleteTextView field =
                (CustomAutoCompleteTextView) searchBlock.findViewById(R.id.searchBlockSearch);

        field.requestFocus();
        idle();
        // With no text, focus alone fills the adapter with three fixed hints.
        assertEquals(3, field.getAdapter().getCount());
        assertEquals("селфи", field.getAdapter().getItem(2));

        field.setText("Тел");
        // Suggestions for typed text come from the server, so the adapter is polled until it holds
        // one entry.
        waitFor("suggestions", () -> field.getAdapter().getCount() == 1);
        assertEquals("Телескоп Уэбб", field.getAdapter().getItem(0));

        // suggestions asked for earlier text arrive after the current text was answered from memory
        PausedExecutorService requests = new PausedExecutorService();
        // Tasks queued while the paused executor is installed do not run until runAll, so the
        // requests for both texts are held back; passing null afterwards removes the override.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        field.setText("Спорт");
        field.setText("Тел");
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the held requests delivers the answer for the earlier text last; the adapter
        // must still show only the suggestion for the current text.
        requests.runAll();
        idle();
        assertEquals(1, field.getAdapter().getCount());
        assertEquals("Телескоп Уэбб", field.getAdapter().getItem(0));

        EventBus.getDefault().register(this);
        try {
            field.onEditorAction(EditorInfo.IME_ACTION_GO);
            idle();
        } finally {
            // Unregistering in finally removes this test object from the shared bus even when the
            // action throws.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, searches.size());
        assertEquals("Тел", searches.get(0));
    }
}
