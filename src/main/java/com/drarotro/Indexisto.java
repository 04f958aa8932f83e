/*
 * Sets up the application's shared services each time the process starts. onCreate initialises the
 * singletons for the date-time library, settings, banners, database, image loading, push
 * messaging, feeds, user, remote calls and notifications in a fixed order, then starts push
 * registration when Play Services are available. The application context captured first is read
 * later by the cache-directory methods, so those need onCreate to have run. The chosen cache
 * directory is published through the static diskCacheDir, preferring app-specific external storage
 * and falling back to the internal files directory.
 */
package com.drarotro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drarotro.common.Logger;
import com.drarotro.common.NotificationsCenter;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.BannersComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.GcmComposer;
import com.drarotro.composers.UserComposer;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.db.DBService;
import com.drarotro.gcm.RegistrationIntentService;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Main class
 */
public class Indexisto extends Application {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set from getApplicationContext() at the start of onCreate; getInternalCacheDir and
     * getExternalCacheDir dereference it, so calling them before that throws a
     * NullPointerException.
     */
    Context context;

	@Override
	public void onCreate() {
		super.onCreate();
        Logger.log("prcss9 onCreate Indexisto", true);
		Logger.log("notif9");
        Logger.log("lifecycle");
		context = getApplicationContext();

		JodaTimeAndroid.init(this);
		SettingsProvider.getInstance().init(context);
        BannersComposer.getInstance().init(context);

		// The Handler is created on the thread running onCreate, the main thread, so
		// populateBanners runs there about 5.15 seconds later, after BannersComposer.init above
		// has run.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				BannersComposer.getInstance().populateBanners();
			}};
		handler.postDelayed(runnable, 5150);

        DBService.getInstance().init(context);
        // Resolved here rather than at the field because both lookups read context, which was only
        // set above.
        diskCacheDir = getIndxCacheDir();

        // Defaults for every image load: 16-bit RGB_565 bitmaps, downsampling by whole-number
        // factors, and caching in both memory and disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true).
								build();

		// Three low-priority download threads, with LIFO so the most recently requested images
		// load first; a quarter of the app's memory for the memory cache, at most 5000 disk files,
		// named by the hash code of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPoolSize(3)
		.threadPriority(Thread.MIN_PRIORITY)
        .tasksProcessingOrder(QueueProcessingType.LIFO)
		.memoryCacheSizePercentage(25)
		.defaultDisplayImageOptions(defaultOptions)
		.diskCacheFileCount(5000)
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

		L.disableLogging();

		// ImageLoader must receive its configuration before handleSlowNetwork or any display call.
		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().handleSlowNetwork(true);
        GcmComposer.getInstance().init(context);

        feedComposer = FeedComposer.getInstance();
        // init runs before initFromDb so the composer is set up before stored feeds are read;
        // DBService was initialised earlier for the same reason.
        FeedComposer.getInstance().init(context);

        FeedComposer.getInstance().initFromDb();
		UserComposer.getInstance().init(context);
        RemoteService.getInstance().init(context);
        NotificationsCenter.getInstance().init(context);

		Logger.log("gcmak lest start rregistration service");
		// Registration starts only when Play Services report SUCCESS; otherwise start-up continues
		// without it.
		if(checkPlayServices()) {
			Logger.log("gcmak lest start rregistration service ALL OK");
			Intent	intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}

        GcmComposer.getInstance().updateTopicIdsDelayed();
	}

    FeedComposer feedComposer;

    public static File diskCacheDir;

    /**
     * With storage mounted, the app-specific external files directory is returned; when it is not
     * mounted, or that lookup gives null, the internal files directory is used.
     */
    public File getIndxCacheDir() {
        File fileResult = getExternalCacheDir();
        if (fileResult == null) {
            fileResult = getInternalCacheDir();
        }
        return fileResult;
    }

    /**
     * The result is context.getFilesDir(), the app's private files directory.
     */
    public File getInternalCacheDir() {
        File fileDir = Environment.getDataDirectory();
        String path = fileDir.getAbsolutePath();

        fileDir = context.getFilesDir();
        path = fileDir.getAbsolutePath();

        File[] list = fileDir.listFiles();
        for(File file : list) {
            if (file.isFile())
                continue;
        }
        return fileDir;
    }

    /**
     * Overrides the framework method, so any caller of getExternalCacheDir on this Application
     * gets getExternalFilesDir(null) rather than a cache directory, or null when storage is not
     * mounted.
     */
    @Override
    public File getExternalCacheDir() {

		File fileResult = null;

		if (isExternalStorageWritable()) {
			fileResult = context.getExternalFilesDir(null);
        }

        if(fileResult != null) {

            String path = fileResult.getAbsolutePath();

            File[] list = fileResult.listFiles();
            for(File file : list) {
                if (file.isFile())
                    continue;


            }
        }

		return fileResult;
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts; a read-only mount, removed or shared storage all give false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only on ConnectionResult.SUCCESS; for any other code it logs whether the error
	 * is user-recoverable but shows no dialog, so the user is not prompted to fix it.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean res = false;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Logger.log("gcmak This device is not supported UserRecoverableError.");
			} else {
				Logger.log("gcmak This device is not supported not UserRecoverableError.");
			}
			Logger.log("gcmak checkPlayServices NOT SUPPORTED");
			res = false;
		} else {
			Logger.log("gcmak checkPlayServices SUPPORTED!!!");
			res = true;
		}

		return res;
	}

	public enum TrackerName {

        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

}
