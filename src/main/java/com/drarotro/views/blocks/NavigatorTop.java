/*
 * Top navigation bar with a logo image or the app label, a switch for online/offline mode, and a
 * download button. The switch is checked when the app is online, and toggling it flips the mode
 * stored in SettingsProvider. Going offline also posts request cancellation and a reload from the
 * database over EventBus. The view subscribes to EventBus when constructed, keeps the switch in
 * step with OfflineModeJustChangedEvent, and unsubscribes when a DeRegisterEventBusEvent arrives.
 */
package com.drarotro.views.blocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.events.CancelAllRequestsEvent;
import com.drarotro.events.DeRegisterEventBusEvent;
import com.drarotro.events.OfflineModeJustChangedEvent;
import com.drarotro.events.RefreshFromDbEvent;

import de.greenrobot.event.EventBus;

public class NavigatorTop extends RelativeLayout {

    ImageView navTopLogo;
    Switch navTopOfflineSwitcher;
    Button navTopDownload;
    TextView navTopLogoText;
    /**
     * Set while the switch is changed from code. setChecked fires the checked-change listener
     * synchronously, so without this flag the update would be treated as a user toggle and flip
     * the mode again.
     */
    private boolean pauseChangeHandler = false;

    /**
     * Registration happens before init builds the child views, and the only unregister is the
     * DeRegisterEventBusEvent handler.
     */
    public NavigatorTop(Context context) {
        super(context);
        EventBus.getDefault().register(this);
        init();
    }

    /**
     * With greenrobot EventBus, onEvent runs on the posting thread. An event posted from a
     * background thread therefore leaves the switch unchanged.
     */
    public void onEvent(OfflineModeJustChangedEvent offlineModeJustChangedEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pauseChangeHandler = true;
            navTopOfflineSwitcher.setChecked(!SettingsProvider.getInstance().isOffLineMode());
            pauseChangeHandler = false;
        }
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigator_top, this, true);

        navTopLogo = (ImageView) findViewById(R.id.navTopLogo);
        navTopOfflineSwitcher = (Switch) findViewById(R.id.navTopOfflineSwitcher);
        navTopDownload = (Button) findViewById(R.id.navTopDownload);
        navTopLogoText = (TextView) findViewById(R.id.navTopLogoText);

        if (SettingsProvider.getInstance().isOneFeed()) {
            navTopLogo.setVisibility(GONE);
            navTopLogoText.setVisibility(VISIBLE);
            navTopLogoText.setText(Helper.getAppLable(getContext()));
        } else {
            navTopLogo.setVisibility(VISIBLE);
            navTopLogoText.setVisibility(GONE);
        }

        // Checked means online, so offline mode false gives a checked switch. This runs before the
        // listener is attached below, so it cannot trigger a mode change.
        navTopOfflineSwitcher.setChecked(!SettingsProvider.getInstance().isOffLineMode());

        navTopDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                // The title shows the download depth currently configured in settings. The
                // negative button only closes the dialog.
                alert.setTitle("Скачать статьи для оффлайн чтения? (глубина закачки " + SettingsProvider.getInstance().getDownloadDeep() + " статей в каждом фиде)");
                alert.setPositiveButton("Выкачать", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feeds download clicked", "", 0L);
                        // Receivers match on this action and read the two string extras below,
                        // whose values are sent as they stand.
                        Intent intent = new Intent("DOWNLOAD_SRV_ALARM");
                        intent.setAction("DOWNLOAD_SRV_ALARM");
                        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        intent.putExtra("DOWNLOAD_SRV_ALARM_EXTRA", "DOWNLOAD_SRV_ALARM_DOWNLOAD");
                        intent.putExtra("DOWNLOAD_SRV_ALARM_TIME", "12:12");
                        getContext().sendBroadcast(intent);

                        Toast toast = Toast.makeText(getContext(), "Now downloading feeds", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                });

                alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                alert.show();
            }
        });

        navTopOfflineSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // isChecked is only logged. The handler flips whatever SettingsProvider currently
                // holds, so the switch and the setting agree only while later programmatic
                // setChecked calls stay wrapped in pauseChangeHandler.
                if (!pauseChangeHandler) {
                    Logger.log("gahbt isChecked=" + isChecked);
                    if (SettingsProvider.getInstance().isOffLineMode()) {
                        //from off to online
                        Logger.log("gahbt ONLINE");
                        SettingsProvider.getInstance().setOffLineMode(false);

                    } else {
                        //from online to offline
                        Logger.log("gahbt OFFLINE");
                        SettingsProvider.getInstance().setOffLineMode(true);

                        CancelAllRequestsEvent cancelAllRequestsEvent = new CancelAllRequestsEvent();
                        // Unlike the cancel button in ProgressController, this asks that
                        // subscribers not be notified of the cancellation.
                        cancelAllRequestsEvent.setNotifySubscribers(false);
                        Logger.log("gahbt send cancelAllRequestsEvent ");
                        EventBus.getDefault().post(cancelAllRequestsEvent);

                        EventBus.getDefault().post(new RefreshFromDbEvent());
                    }

                }
            }
        });

    }

    public void onEvent(DeRegisterEventBusEvent deRegisterEventBusEvent) {
        // After this the switch no longer follows offline-mode changes posted elsewhere.
        EventBus.getDefault().unregister(this);
    }
}
