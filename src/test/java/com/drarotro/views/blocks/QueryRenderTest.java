/*
 * Seeds one feed from template t1, opens that feed's criteria screen by posting
 * ShowFeedCriteriasEvent, and finds the QueryRender inside the CriteriasFragment. It then ticks
 * the row whose name text matches the template criterion and presses OK. Finally it polls the
 * server's feed list until the feed's query holds c2.
 */
package com.drarotro.views.blocks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.drarotro.IndexistoActivity;
import com.drarotro.R;
import com.drarotro.composers.FeedComposer;
import com.drarotro.events.ShowFeedCriteriasEvent;
import com.drarotro.views.fragments.CriteriasFragment;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The criteria checklist (QueryRender) of the feed criteria screen: a template criterion the
 * feed's query lacks is ticked, and OK puts it into the feed's query on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryRenderTest extends BlocksTestBase {

    @Test
    public void tickedCriterionGoesIntoTheFeedQuery() throws Exception {
        addTemplateFeeds("t1");
        IndexistoActivity activity = startActivity();
        final String feedId = FeedComposer.getInstance().getOnlyRegularFids().get(0);
        // Precondition: the seeded feed's query starts without c2, so finding c2 later shows that
        // the tick took effect.
        assertFalse(FeedComposer.getInstance().getFeedModelById(feedId).getQuery().getCriteriaIds().contains("c2"));

        ShowFeedCriteriasEvent event = new ShowFeedCriteriasEvent();
        event.setFeedId(feedId);
        EventBus.getDefault().post(event);
        // The fragment is looked up by its TAG only after this idle has run the event's handler.
        idle();
        final CriteriasFragment criterias = (CriteriasFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CriteriasFragment.TAG);
        // The rows appear only once the criteria are available, so the test polls until the
        // QueryRender exists and holds at least two children.
        waitFor("criteria rows", () -> find(criterias.getView(), QueryRender.class) != null
                && find(criterias.getView(), QueryRender.class).getChildCount() >= 2);
        QueryRender queryRender = find(criterias.getView(), QueryRender.class);

        // If no row matches, this stays null and the findViewById below throws; if several rows
        // match, the last one wins.
        NavigatorCriteriaItemRenderer telescopes = null;
        for (int i = 0; i < queryRender.getChildCount(); i++) {
            if (queryRender.getChildAt(i) instanceof NavigatorCriteriaItemRenderer) {
                NavigatorCriteriaItemRenderer row = (NavigatorCriteriaItemRenderer) queryRender.getChildAt(i);
                TextView name = (TextView) row.findViewById(R.id.navigatorCriteriaItemName);
                if ("Телескоп Уэбб".contentEquals(name.getText())) {
                    telescopes = row;
                }
            }
        }
        CheckBox checkBox = (CheckBox) telescopes.findViewById(R.id.navigatorCriteriaItemCheckBox);
        assertFalse(checkBox.isChecked());
        // The click goes to the row, not to the checkbox, and the assertion that follows checks
        // that this toggles the box.
        telescopes.performClick();
        assertTrue(checkBox.isChecked());

        criterias.getView().findViewById(R.id.criteriasFragmentOK).performClick();
        waitForServerFeeds("the ticked criterion", () ->
                FeedComposer.getInstance().getFeedModelById(feedId).getQuery().getCriteriaIds().contains("c2"));
    }
}
