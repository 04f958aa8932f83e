/*
 * Downloads the regular feeds in one background pass and then, depending on the constructor flags,
 * shows a "latest" notification and starts a DownImagesWorker for their images. run uses a
 * class-wide flag so that a second worker started while one is inside doDownload logs and skips.
 * doDownload holds a partial wake lock and releases it on each outcome: no regular feeds, the API
 * fail callback, or the OK callback. stopFlag can be set from another thread and only suppresses
 * the image hand-off in the OK callback, while myTime is only logged.
 */
package com.drarotro.service;

import android.content.Context;
import android.os.PowerManager;

import com.drarotro.common.Logger;
import com.drarotro.common.NotificationsCenter;
import com.drarotro.common.SettingsProvider;
import com.drarotro.common.SupLogger;
import com.drarotro.composers.FeedComposer;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownArticlesWorker implements Runnable, DownWorker {
	private PowerManager.WakeLock wakeLock;
	private boolean needPush = false;
	private boolean needLoadImages = false;
	private Context context;
	private final File cacheDir;
	PowerManager powerManager;
	private String myTime;
	/**
	 * Static, so it is shared by every instance in the process, not only by repeated runs of one
	 * object.
	 */
	private static final AtomicBoolean running = new AtomicBoolean();
	/**
	 * Volatile because setStopFlag may be called from another thread and the value is read later
	 * inside the API callback.
	 */
	private volatile boolean stopFlag = false;

	public DownArticlesWorker(Context ctx, boolean needPush, boolean needLoadImages, File cacheDir, PowerManager powerManager) {
		this.needPush = needPush;
		this.context = ctx;
		this.cacheDir = cacheDir;
		this.needLoadImages = needLoadImages;
		this.powerManager = powerManager;
		// Created here but first acquired in doDownload, so constructing a worker does not keep
		// the device awake.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
	}

	public void run() {
        SupLogger.appendLog("DownArticlesWorker.run");
        Logger.log("hnpade "+context.getPackageName());
        Logger.log("srv901 Opana myTime="+myTime);
// ignore concurrent execution
		if (running.compareAndSet(false, true)) {
            SupLogger.appendLog("DownArticlesWorker.run DO DOWN");
			try {
				doDownload();
			} finally {
				// Cleared in finally so an exception from doDownload does not block every later
				// run.
				running.set(false);
			}
		} else {
            SupLogger.appendLog("DownArticlesWorker.run ALREADY RUNNING, SKIP");
            Logger.log("skipped="+myTime);
		}
	}

	public void doDownload() {
		Logger.log("srv901");
		// Acquired before the settings and feed lookups, and each branch below releases it.
		wakeLock.acquire();

		int deep = SettingsProvider.getInstance().getDownloadDeep();
		List<String> onlyRegularFids = FeedComposer.getInstance().getOnlyRegularFids();

		// With no regular feed ids there is nothing to request, so the lock is released at once
		// and no callback runs.
		if (onlyRegularFids.size() > 0) {
			for (String regularFid : onlyRegularFids) {
				Logger.log("fofoo STATR DOWN FEEDS feedId=" + regularFid+" needLoadImages="+needLoadImages+" needPush="+needPush, true);
			}
			FeedComposer.getInstance().downloadFeedsQueryApiCall(onlyRegularFids, deep, true,
					needLoadImages, new FeedComposer.HaveApiResults() {
						@Override
						public void onApiResultOk() {
							Logger.log("fofoo FEEDS DOWNED!!!", true);
							if (needPush) {
								Logger.log("fofoo NEED PUSH!!!", true);
								Logger.log("hnpade needPush "+context.getPackageName());
								// The notification is shown only when both needPush and the
								// isOneFeed setting are true.
								if (SettingsProvider.getInstance().isOneFeed()) {
									NotificationsCenter.getInstance().displayNotificationLatest("популярное в фидах");
								}
							}
							if (needLoadImages && !stopFlag) {
								Logger.log("fofoo FEEDS LOADING IMAGES!!!", true);
								// The same wake lock is passed to the image worker, which acquires
								// it again and releases it in its own finally; this branch
								// releases its own hold once the worker has started.
								DownImagesWorker downImagesWorker = new DownImagesWorker(context, cacheDir, powerManager, wakeLock);
								Thread thread = new Thread(downImagesWorker);
								thread.start();
								wakeLock.release();
							} else {
								wakeLock.release();
							}
						}

						@Override
						public void onApiResultFail() {
							// On failure no notification is shown and no image worker starts.
							wakeLock.release();
						}
					});
		} else {
			wakeLock.release();
		}
	}

	public void setStopFlag(boolean stopFlag) {
		this.stopFlag = stopFlag;
	}

	public String getMyTime() {
		return myTime;
	}

	public void setMyTime(String myTime) {
		this.myTime = myTime;
	}
}
