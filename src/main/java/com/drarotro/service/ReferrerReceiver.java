package com.drarotro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.events.GotReferrerEvent;

import de.greenrobot.event.EventBus;

/**
 * Receives the store's install referrer, keeps it where the start path and the feed tabs read it,
 * and tells the feed tabs that it arrived.
 */
public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Logger.log("mpale referrer=" + referrer);
		// A broadcast without the extra changes nothing and posts no event, so no listener sees a
		// null referrer.
		if (referrer != null) {
			// Stored before the event is posted, so a subscriber handling GotReferrerEvent already
			// reads the new value.
			SettingsProvider.getInstance().setBroadcastedReferrer(referrer);
			EventBus.getDefault().post(new GotReferrerEvent());
		}
	}
}
