/*
 * Builds the navigator's footer row: buttons to add a feed, open settings, share the app, rate it,
 * and toggle feed edit mode, plus a hidden moderator switch behind repeated taps on the head
 * image. Most actions post events on the default EventBus instead of calling other views. The edit
 * button posts a NavigatorSwitchEditEvent carrying a listener, and Navigator calls that listener
 * after toggling, which updates this footer's editMode and label. The adapter creates a new footer
 * on every getView, so the constructor's editMode sets the starting label.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.LinkSharer;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.events.NavigatorSwitchEditEvent;
import com.drarotro.events.ShowDrawerEvent;
import com.drarotro.events.ShowSettingsEvent;

import de.greenrobot.event.EventBus;

import android.net.Uri;

public class NavigatorBottom extends RelativeLayout{

    /**
     * Controls the edit button's label. It is set by the constructor and later by the listener
     * callback.
     */
    boolean editMode;

    public NavigatorBottom(Context context, boolean editMode) {
        super(context);

        this.editMode = editMode;

        // Fills the list width, and the height wraps the inflated content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(layoutParams);

        init();
    }

    Button settingsEditFeeds;
    Button navBottomSettings;
    Button navBottomSendFriend;
    Button navBottomRate;
    ImageButton navBottomHead;
    Button navBottomAddFeed;

    /**
     * Navigator calls this after each toggle with the new state.
     */
    public static interface NavigatorEditModeListener {
        public void onEditModeChanged(boolean newEditMode);
    }


    /**
     * Each tap schedules its own reset 10150 ms later, so the count restarts about 10 s after the
     * first tap of a burst. Only exactly the eighth tap inside that window turns moderator mode
     * on. Taps one second apart reach eight at 7 s; taps 1.5 s apart are zeroed at 10.15 s, before
     * the eighth.
     */
    private int clickerCount = 0;

    public void init() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.navigator_bottom, this, true);

        settingsEditFeeds = (Button) findViewById(R.id.settingsEditFeeds);
        navBottomSettings = (Button) findViewById(R.id.navBottomSettings);
        navBottomSendFriend = (Button) findViewById(R.id.navBottomSendFriend);
        navBottomRate = (Button) findViewById(R.id.navBottomRate);
        navBottomHead = (ImageButton) findViewById(R.id.navBottomHead);

        navBottomAddFeed = (Button) findViewById(R.id.navBottomAddFeed);

        // Must run after settingsEditFeeds is found, because it sets that button's text.
        renderEditMode();

        navBottomAddFeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDrawerEvent showDrawerEvent = new ShowDrawerEvent();
                // Asks for the right-hand drawer with the keyboard hidden.
                showDrawerEvent.setGravity(Gravity.RIGHT);
                showDrawerEvent.setDisplayKeyboard(false);
                EventBus.getDefault().post(showDrawerEvent);

            }
        });

        navBottomHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickerCount++;
                Logger.log("sad clickerCount="+clickerCount);
                if(clickerCount==8) {
                    Toast toast = Toast.makeText(getContext(), "Moderator mode!", Toast.LENGTH_SHORT);
                    toast.show();
                    SettingsProvider.getInstance().setModeratorMode(true);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickerCount = 0;
                    }
                }, 10150);


            }
        });

        navBottomRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's store page through ACTION_VIEW, built from this app's package
                // name.
                String pkgName = getContext().getPackageName();
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                getContext().startActivity(intent);
            }
        });

        navBottomSendFriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Navigation share friend clicked", "", 0L);

                // это ссылка не пожать друга, а дать попробовать программу
                LinkSharer.shareLinkToApp( getContext() );
            }
        });

        navBottomSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings open through the bus, not directly.
                ShowSettingsEvent showSettingsEvent = new ShowSettingsEvent();
                EventBus.getDefault().post(showSettingsEvent);
            }
        });

        settingsEditFeeds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Navigation edit clicked", "", 0L);

                // надо изменить свой статус
                NavigatorEditModeListener navigatorEditModeListener = new NavigatorEditModeListener() {
                    @Override
                    public void onEditModeChanged(boolean newEditMode) {
                        editMode = newEditMode;
                        renderEditMode();

                    }
                };

                NavigatorSwitchEditEvent navigatorSwitchEditEvent = new NavigatorSwitchEditEvent();
                navigatorSwitchEditEvent.setNavigatorEditModeListener(navigatorEditModeListener);
                EventBus.getDefault().post(navigatorSwitchEditEvent);
            }
        });

    }

    /**
     * The label reads "Done" in edit mode and "Edit feeds" otherwise.
     */
    public void renderEditMode() {
        if(editMode) {
            settingsEditFeeds.setText("Готово");
        } else {
            settingsEditFeeds.setText("Редактировать фиды");
        }
    }


}
