/*
 * Android service that sets daily repeating alarms from two settings lists (download times, then
 * push times), catches those alarm broadcasts with its own runtime-registered receiver, and runs a
 * DownArticlesWorker on a new thread for each download or push alarm. onCreate fills the system
 * handles, reschedules all alarms, then registers the receiver for the settings-update and alarm
 * actions; a settings-update broadcast reschedules again. On KITKAT a handler loop keeps pushing a
 * restart alarm ahead, and onTaskRemoved sets a one-shot restart. onDestroy unregisters, flags the
 * worker to stop, interrupts the thread and clears the loop's messages.
 */
package com.drarotro.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.SystemClock;

import com.drarotro.Indexisto;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.common.SupLogger;

import java.util.Calendar;
import java.util.List;

public class DownloaderSrv extends Service {

    /**
     * Holds only the thread from the latest performOnBackgroundThread call; each call overwrites
     * it, so onDestroy interrupts just that one.
     */
    private Thread t;
    private SharedPreferences preferences;

    /**
     * Action shared by every alarm broadcast and the receiver's filter; the EXTRA key holds
     * DOWNLOAD, PUSH or TICTAC, and the TIME key holds an "h:m" string used only for logging.
     */
    public static final String DOWNLOAD_SRV_ALARM = "DOWNLOAD_SRV_ALARM";
    public static final String DOWNLOAD_SRV_ALARM_EXTRA = "DOWNLOAD_SRV_ALARM_EXTRA";
    public static final String DOWNLOAD_SRV_ALARM_TIME = "DOWNLOAD_SRV_ALARM_TIME";
    public static final String DOWNLOAD_SRV_ALARM_DOWNLOAD = "DOWNLOAD_SRV_ALARM_DOWNLOAD";
    public static final String DOWNLOAD_SRV_ALARM_PUSH = "DOWNLOAD_SRV_ALARM_PUSH";
    public static final String DOWNLOAD_SRV_ALARM_TICTAC = "DOWNLOAD_SRV_ALARM_TICTAC";
    private AlarmManager alarmManager;



    private List<String> sheduledIds;


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log("prcss9 onTaskRemoved", true);
        // Restarts this same class through a one-shot PendingIntent with request code 1;
        // ELAPSED_REALTIME does not wake the device, so the restart runs about one second later if
        // the device is awake.
        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
    }

    @Override
    public void onCreate() {
        Logger.log("hnpade "+getPackageName());
        // powerManager, alarmManager and indexisto must be set first: reScheduleAll uses
        // alarmManager, and the receiver hands the other two to each worker.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        indexisto = (Indexisto) getApplication();
        preferences = getSharedPreferences("indx", Context.MODE_MULTI_PROCESS);
        reScheduleAll();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_SRV_UPDATE_SETTINGS);
        filter.addAction(DOWNLOAD_SRV_ALARM);
        // From API 33 on, a receiver registered at runtime must say whether it is exported.
        // NOT_EXPORTED restricts it to broadcasts from this app; below that, the app's own
        // signature permission does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.DOWNLOADER", null);
        }
        ensureServiceStaysRunning();
    }


    /**
     * Sets handlerRunning on every SDK level, but only KITKAT starts the loop. Each message resets
     * a restart alarm five minutes ahead and queues the next message two minutes later. While the
     * process lives, the alarm is always replaced before it fires; if the process dies, it fires
     * within five minutes and restarts the service with the ALARM_RESTART_SERVICE_DIED extra.
     */
    private void ensureServiceStaysRunning() {
        Logger.log("prcss9 ensureServiceStaysRunning", true);
        handlerRunning = true;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Logger.log("prcss9 ensureServiceStaysRunning its KITKAT", true);
            // Keep pushing a restart alarm ahead while the service is alive
            final Intent restartIntent = new Intent(this, DownloaderSrv.class);
            restartIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);
            restartIntent.setPackage(getPackageName());
            final AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

            keepAliveHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    Logger.log("prcss9 ensureServiceStaysRunning handleMessage", true);

                    // FLAG_CANCEL_CURRENT with request code 0 swaps out the previous
                    // PendingIntent, so only one restart alarm is pending at a time.
                    PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000 * 60 * 5, pintent);
                    sendEmptyMessageDelayed(0, 1000 * 60 * 2);
                }
            };

            // A zero delay runs the first handler pass at once rather than after two minutes.
            keepAliveHandler.sendEmptyMessageDelayed(0, 0);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("prcss9 onStartCommand", true);
        // The intent is null when the system recreates a START_STICKY service after a kill, so it
        // is checked first; handlerRunning keeps a second loop from starting on the same handler.
        if (intent != null && intent.getBooleanExtra("ALARM_RESTART_SERVICE_DIED", false)) {
            Logger.log("prcss9 onStartCommand its ALARM_RESTART_SERVICE_DIED", true);
            if (!handlerRunning) {
                Logger.log("prcss9 onStartCommand its ALARM_RESTART_SERVICE_DIED, IS_RUNNING=true", true);
                ensureServiceStaysRunning();
            }
        }
        return START_STICKY;
    }


    /**
     * First cancels broadcasts with request codes 0 to 29. Cancelling matches action, package and
     * request code but not extras, so it clears download, push and tick alarms alike. Then it
     * hands out consecutive codes, download times first. Example: 2 download and 3 push times give
     * codes 0 and 1 for download and 2, 3 and 4 for push.
     */
    private void reScheduleAll() {
        SupLogger.appendLog("DownloaderSrv.reScheduleAll");

        Logger.log("srv901");
        for (int i = 0; i < 30; i++) {
            Intent intent = new Intent(DownloaderSrv.DOWNLOAD_SRV_ALARM);
            intent.setAction(DownloaderSrv.DOWNLOAD_SRV_ALARM);
            intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            intent.setPackage(this.getPackageName());
            PendingIntent pIntent = PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pIntent);
        }
        int pos=0;
        List<String> downTimes = SettingsProvider.getInstance().getDownloadTimesArr();
        for(String downTime : downTimes) {
            Logger.log("downTime"+downTime, true);
            setRepeatedAlarm(getHour(downTime), getMinute(downTime), 0, pos, DOWNLOAD_SRV_ALARM_DOWNLOAD);
            pos++;
        }
        List<String> pushTimes = SettingsProvider.getInstance().getPushTimesArr();
        for(String pushTime : pushTimes) {
            Logger.log("pushTime"+pushTime, true);
            setRepeatedAlarm(getHour(pushTime), getMinute(pushTime), 0, pos, DOWNLOAD_SRV_ALARM_PUSH);
            pos++;
        }
    }

    /**
     * Takes the text before the first colon, e.g. "07:30" gives 7; a null string or non-numeric
     * text is caught and yields 0.
     */
    private int getHour(String myTime){
        int result = 0;
        try{
            result = Integer.valueOf(myTime.split(":")[0]);
        }catch (Exception e){

        }
        return result;
    }

    /**
     * "07:30" gives 30; "7" has no second part, and the index error is caught, so it yields 0.
     */
    private int getMinute(String myTime){
        int result = 0;
        try{
            result = Integer.valueOf(myTime.split(":")[1]);
        }catch (Exception e){

        }
        return result;
    }

    /**
     * First trigger is RTC time 1000 ms, long past, so it fires at once, then repeats about every
     * ten seconds; the receiver only logs TICTAC.
     */
    private void setRepeatedMinutesAlarm(int pos) {
        Intent intent = new Intent(DownloaderSrv.DOWNLOAD_SRV_ALARM);
        intent.setAction(DownloaderSrv.DOWNLOAD_SRV_ALARM);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.putExtra(DownloaderSrv.DOWNLOAD_SRV_ALARM_EXTRA, DownloaderSrv.DOWNLOAD_SRV_ALARM_TICTAC);
        intent.setPackage(this.getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(this, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 1000,
                10000, pIntent);
    }

    /**
     * Builds today at the given time; if that is not later than now, it moves one day (plus 1 ms)
     * ahead. Example: at 14:00, "09:30" goes to tomorrow 09:30, while "18:00" stays today.
     * Calendar.getInstance keeps the current milliseconds, so the trigger isn't on an exact
     * second. FLAG_UPDATE_CURRENT with the same request code replaces the extras of an existing
     * PendingIntent.
     */
    private void setRepeatedAlarm(int hours, int minute, int seconds, int pos, String type) {
        Intent intent = new Intent(DownloaderSrv.DOWNLOAD_SRV_ALARM);
        intent.setAction(DownloaderSrv.DOWNLOAD_SRV_ALARM);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.putExtra(DownloaderSrv.DOWNLOAD_SRV_ALARM_EXTRA, type);
        // Not zero-padded, so 9 and 5 are stored as "9:5".
        intent.putExtra(DownloaderSrv.DOWNLOAD_SRV_ALARM_TIME, hours+":"+minute);
        intent.setPackage(this.getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(this, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, seconds);
        long when = 0L;
        if (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
            when = calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY + 1;
        } else {
            when = calendar.getTimeInMillis();
        }
        // RTC_WAKEUP wakes the device; from API 19 the system may shift repeating alarms to batch
        // them.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when,
                AlarmManager.INTERVAL_DAY, pIntent);
        Logger.log("lift9 settted ALARM " + hours + ":" + minute + " extra="+type, true);
    }

    public static final String DOWNLOAD_SRV_UPDATE_SETTINGS = "DOWNLOAD_SRV_UPDATE_SETTINGS";

    /**
     * Drops intents whose explicit package differs from this app's; a null package passes. Each
     * action test sits in its own try, so a failure in the settings path still lets the alarm path
     * run, and a null action is caught and logged.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Logger.log("hnpade intent checker app = "+getPackageName());
            Logger.log("hnpade intent checker  intent.getPackage() = "+intent.getPackage());
            if(intent.getPackage() !=null && !intent.getPackage().equals(getPackageName())){
                Logger.log("hnpade  NOT My Package");
                return;
            }
            try {
                if (intent.getAction().equals(DOWNLOAD_SRV_UPDATE_SETTINGS)) {
                    Logger.log("lift9!!! SETTINGS!!!", true);
                    reScheduleAll();
                }
            } catch (Exception e) {
                SupLogger.appendLog("DownloaderSrv.BroadcastReceiver ERROR");
            }
            try {
                if (intent.getAction().equals(DOWNLOAD_SRV_ALARM) && intent.hasExtra(DOWNLOAD_SRV_ALARM_EXTRA)) {
                    String commandExtra = intent.getStringExtra(DOWNLOAD_SRV_ALARM_EXTRA);
                    Logger.log("lift9!!! commandExtra="+commandExtra, true);
                    Logger.log("lift9!!! timeExtra="+intent.getStringExtra(DOWNLOAD_SRV_ALARM_TIME), true);
                    if(commandExtra.equals(DOWNLOAD_SRV_ALARM_DOWNLOAD)){
                        Logger.log("lift9!!! DOWNLOAD NOOOW!!!", true);
                        // The third argument is true for download and false for push. The worker
                        // is stored in downWorker so onDestroy can stop it; earlier workers keep
                        // running on their own threads untracked.
                        DownArticlesWorker downArticlesWorker = new DownArticlesWorker(getApplicationContext(), SettingsProvider.getInstance().isPushEnabled(), true, indexisto.getCacheDir(), powerManager);
                        downWorker = downArticlesWorker;
                        performOnBackgroundThread(downArticlesWorker);
                    } else if(commandExtra.equals(DOWNLOAD_SRV_ALARM_PUSH)){
                        Logger.log("lift9!!! PUUSHH NOOOW!!!", true);
                        DownArticlesWorker downArticlesWorker = new DownArticlesWorker(getApplicationContext(), SettingsProvider.getInstance().isPushEnabled(), false, indexisto.getCacheDir(), powerManager);
                        downWorker = downArticlesWorker;
                        performOnBackgroundThread(downArticlesWorker);
                    } else if(commandExtra.equals(DOWNLOAD_SRV_ALARM_TICTAC)){
                        Logger.log("lift9!!! TICTAC!!!", true);
                    }
                }
            } catch (Exception e) {
                SupLogger.appendLog("DownloaderSrv.BroadcastReceiver ERROR");
            }
        }
    };

    @Override
    public void onDestroy() {
        Logger.log("srv901 lifecycle");
        IS_RUNNING = false;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (downWorker != null) {
            Logger.log("srv901 lifecycle downWorker != null");
            // The stop flag lets the running worker end on its own, while the interrupt below
            // breaks any blocking wait in its thread.
            downWorker.setStopFlag(true);
        }
        if(t!=null){
            t.interrupt();
        }
        if (keepAliveHandler != null) {
            // Stops the KITKAT loop; the restart alarm it last set is not cancelled here and can
            // still fire.
            keepAliveHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    PowerManager powerManager;

    private boolean handlerRunning = false;
    private Handler keepAliveHandler;
    private boolean IS_RUNNING = false;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("srv901 lifecycle");
        // Clients talk to the service through this Messenger; their messages reach
        // IncomingHandler, which only logs msg.what.
        return mMessenger.getBinder();
    }

    final Messenger mMessenger = new Messenger(new IncomingHandler());
    private Indexisto indexisto;
    private DownWorker downWorker;

    /**
     * Starts a new thread for the runnable each call and keeps it in t; nothing joins it or waits
     * for it to finish.
     */
    private Thread performOnBackgroundThread(final Runnable runnable) {
        Logger.log("srv901 ");
        t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.log("srv901 msg.what " + msg.what);
        }
    }
}
