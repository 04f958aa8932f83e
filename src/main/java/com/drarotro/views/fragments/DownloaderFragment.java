/*
 * Shows the stored download settings and queue size, and lets the user start a download or open
 * the settings. The status text is built once, in onViewCreated, from SettingsProvider and
 * DBService. The start button sends a broadcast and shows a toast, and the settings button posts
 * an event for another part of the app to handle.
 */
package com.drarotro.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.db.DBService;
import com.drarotro.events.ShowSettingsEvent;

import de.greenrobot.event.EventBus;

/**
 * Offline downloader screen (ShowDownloaderEvent): shows the stored download settings and the
 * number of articles still queued, starts a download now (the same broadcast as the menu's
 * download button) and opens the settings to change them.
 */
public class DownloaderFragment extends Fragment {
    public static String TAG = "DownloaderFragment";
    TextView downloaderStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.downloader_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloaderStatus = (TextView) view.findViewById(R.id.downloaderStatus);
        // The text is built only here, so it reflects the values at the time the view was created.
        renderStatus();
        view.findViewById(R.id.downloaderStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("DOWNLOAD_SRV_ALARM");
                intent.setAction("DOWNLOAD_SRV_ALARM");
                intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                // The extra names which task the receiver of this broadcast should run.
                intent.putExtra("DOWNLOAD_SRV_ALARM_EXTRA", "DOWNLOAD_SRV_ALARM_DOWNLOAD");
                getActivity().sendBroadcast(intent);
                Toast.makeText(getActivity(), "Now downloading feeds", Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.downloaderSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not open the settings itself; a subscriber to
                // ShowSettingsEvent on the default EventBus does.
                EventBus.getDefault().post(new ShowSettingsEvent());
            }
        });
    }

    private void renderStatus() {
        SettingsProvider settings = SettingsProvider.getInstance();
        // Download times are joined with ", " into one line, and the queued count is read from the
        // database each time this runs.
        downloaderStatus.setText("Время закачки: " + TextUtils.join(", ", settings.getDownloadTimesArr())
                + "\nГлубина: " + settings.getDownloadDeep() + " статей на фид"
                + "\nКартинки только по Wi-Fi: " + (settings.isSkipImageDownloadIfNoWiFi() ? "да" : "нет")
                + "\nВ очереди на закачку: " + DBService.getInstance().getNumberIfArticlesToDownload());
    }
}
