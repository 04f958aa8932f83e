/*
 * Checks DownloaderSrv's alarm schedule. Setting up the service gives one daily repeating alarm
 * per download time and per push time. The update-settings broadcast replaces all of them with
 * alarms for the new lists.
 */
package com.drarotro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarotro.common.SettingsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DownloaderSrvTest {

    /** "type@time" of each daily alarm the service holds, sorted. */
    private static List<String> dailyAlarms(Application app) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Each alarm repeats daily.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The first trigger must fall within the next day; the extra millisecond allows for
            // time passing between scheduling and this check.
            long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
            assertTrue("next occurrence within a day", ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY + 1);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Builds keys like "DOWNLOAD@7:30" from the type extra, without its prefix, and the
            // time extra. The time extra carries minutes unpadded, so "19:00" is stored as "19:0".
            alarms.add(intent.getStringExtra(DownloaderSrv.DOWNLOAD_SRV_ALARM_EXTRA).replace("DOWNLOAD_SRV_ALARM_", "")
                    + "@" + intent.getStringExtra(DownloaderSrv.DOWNLOAD_SRV_ALARM_TIME));
        }
        // Sorting makes the check independent of scheduling order. As strings, "22:0" sorts before
        // "8:5".
        Collections.sort(alarms);
        return alarms;
    }

    @Test
    public void schedulesEachDownloadAndPushTimeAndReschedulesOnNewSettings() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsProvider.getInstance().setDownloadTimesArr(new ArrayList<>(Arrays.asList("7:30")));
        SettingsProvider.getInstance().setPushTimesArr(new ArrayList<>(Arrays.asList("10:10", "19:00")));

        Robolectric.setupService(DownloaderSrv.class);
        // One download time and two push times give three alarms.
        assertEquals(Arrays.asList("DOWNLOAD@7:30", "PUSH@10:10", "PUSH@19:0"), dailyAlarms(app));

        // What the settings screen does after saving.
        SettingsProvider.getInstance().setDownloadTimesArr(new ArrayList<>(Arrays.asList("8:05", "22:00")));
        SettingsProvider.getInstance().setPushTimesArr(new ArrayList<String>());
        Intent update = new Intent(DownloaderSrv.DOWNLOAD_SRV_UPDATE_SETTINGS);
        // The package is set so the broadcast reaches the app's own receiver. Idling the main
        // looper then runs that receiver.
        update.setPackage(app.getPackageName());
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();

        // The old alarms are gone, and the empty push list leaves no push alarm.
        assertEquals(Arrays.asList("DOWNLOAD@22:0", "DOWNLOAD@8:5"), dailyAlarms(app));
    }
}
