/*
 * Stores two download times, one of them out of range, then opens the settings screen by posting
 * ShowSettingsEvent and reads the TimeSelector rows from the settings holder. It adds a row, sets
 * that row's hour picker to 7, removes the first row and saves. The stored list is then expected
 * to hold only the edited row's time.
 */
package com.drarotro.views.blocks;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.drarotro.IndexistoActivity;
import com.drarotro.R;
import com.drarotro.common.SettingsProvider;
import com.drarotro.events.ShowSettingsEvent;
import com.drarotro.views.fragments.SettingsFragment;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The download-time rows of the settings screen: stored times come back as rows (a malformed one
 * is left out), a row can be added, set, and removed, and Save stores the rows' times.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSelectorTest extends BlocksTestBase {

    @Test
    public void settingsTimeRowsAreEditedAndSaved() throws Exception {
        // The second value has hour 25 and minute 99, so the screen builds a row for the first
        // value only.
        SettingsProvider.getInstance().setDownloadTimesArr(new ArrayList<>(Arrays.asList("08:15", "25:99")));
        IndexistoActivity activity = startActivity();
        EventBus.getDefault().post(new ShowSettingsEvent());
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG);
        ViewGroup holder = (ViewGroup) settings.getView().findViewById(R.id.settingsDownTimesHolder);

        List<TimeSelector> rows = rows(holder);
        assertEquals(1, rows.size());
        assertEquals("08:15", rows.get(0).getTime());

        settings.getView().findViewById(R.id.settingsDownAddTime).performClick();
        rows = rows(holder);
        assertEquals(2, rows.size());
        // A new row starts at 12:30; once its hour picker is set to 7, saving gives 07:30, since
        // the minutes stay at 30.
        assertEquals("12:30", rows.get(1).getTime());
        ((NumberPicker) rows.get(1).findViewById(R.id.timeSelectorHours)).setValue(7);

        // Removing the first row, 08:15, leaves only the new row, so Save writes a one-element
        // list.
        rows.get(0).findViewById(R.id.timeSelectorRemove).performClick();
        assertEquals(1, rows(holder).size());

        settings.getView().findViewById(R.id.settingsOK).performClick();
        idle();
        assertEquals(Arrays.asList("07:30"), SettingsProvider.getInstance().getDownloadTimesArr());
    }

    /**
     * Only TimeSelector children are collected, in holder order; any other child of the holder is
     * skipped.
     */
    private static List<TimeSelector> rows(ViewGroup holder) {
        List<TimeSelector> rows = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof TimeSelector) {
                rows.add((TimeSelector) holder.getChildAt(i));
            }
        }
        return rows;
    }
}
