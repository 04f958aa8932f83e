/*
 * Holds app-wide settings in one lazily created singleton, backed by the SharedPreferences file
 * "indx". init(Context) must run before any accessor that reads preferences, context or streams,
 * because those fields are set only there. Many setters commit to preferences first and then
 * update an in-memory field. Getters differ: some re-read preferences on every call, some return a
 * value loaded once in init, and the list getters parse a comma-joined string once and cache the
 * result. Offline mode is kept only in memory; each change toggles image-loader network downloads
 * and posts an event on the default EventBus.
 */
package com.drarotro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.drarotro.composers.api.ApiPage;
import com.drarotro.events.OfflineModeJustChangedEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** app level shared settings */

public class SettingsProvider {

    /**
     * Saved by name() under "preferableAddType" and read back with valueOf, so renaming a constant
     * makes previously saved values throw IllegalArgumentException on read.
     */
    public enum PreferableAddType {INTRESTS, SITES, SEARCHES}

    /**
     * Created on the first getInstance call and kept in this static field for the life of the
     * process.
     */
    private static SettingsProvider instance;
    /**
     * Kept only in memory, so it is false again in every new process.
     */
    private boolean yyy = false;
    private boolean tokenSentToServer;
    private String gcmToken;
    private PreferableAddType preferableAddType;

    /**
     * Parses the comma-joined "gcmTopicIds" preference once and caches it, dropping empty
     * segments: "t1,,t2" gives [t1, t2] and an absent key gives an empty list. The cached list
     * itself is returned, so a caller's edits change the cache but are not saved until
     * setGcmTopicIds runs.
     */
    public List<String> getGcmTopicIds() {

        // Null only until the first load or the first setGcmTopicIds call; after that the
        // preference is not re-read, even if another process rewrites it.
        if (gcmTopicIds == null) {
            String gcmTopicIdsStr = preferences.getString("gcmTopicIds", "");
            gcmTopicIds = new ArrayList<>();

            if (gcmTopicIdsStr != null && gcmTopicIdsStr.length() > 0) {
                String[] gcmTopicIdsStrSplit = gcmTopicIdsStr.split(",");
                for (String topicId : gcmTopicIdsStrSplit) {
                    if (topicId != null && topicId.length() > 0) {
                        this.gcmTopicIds.add(topicId);
                    }
                }
            }
        }
        Logger.log("gcmak gcmTopicIds=" + TextUtils.join(",", gcmTopicIds));
        return gcmTopicIds;
    }

    /**
     * Replaces the cached list's contents in place instead of swapping the reference, so any list
     * already returned by getGcmTopicIds sees the new ids. A null argument fails in the ArrayList
     * copy constructor before anything is changed.
     */
    public void setGcmTopicIds(List<String> gcmTopicIdsGetted) {
        if (gcmTopicIds == null) {
            gcmTopicIds = new ArrayList<>();
        }
        // Copied first, since the argument may be the cached list itself.
        List<String> topicIds = new ArrayList<>(gcmTopicIdsGetted);
        gcmTopicIds.clear();
        gcmTopicIds.addAll(topicIds);

        // Ids are joined with commas, for example [t1, t2] becomes "t1,t2", so an id that contains
        // a comma reloads as two ids.
        String joinedTopicIds = TextUtils.join(",", gcmTopicIds);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gcmTopicIds", joinedTopicIds);
        editor.commit();
        Logger.log("gcmak gcmTopicIds=" + this.gcmTopicIds);
    }

    private List<String> gcmTopicIds;

    /**
     * Re-reads on every call, with 1 when nothing has been stored.
     */
    public int getModeratorVotes() {
        moderatorVotes = preferences.getInt("moderatorVotes", 1);
        return moderatorVotes;
    }

    public void setModeratorVotes(int moderatorVotes) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("moderatorVotes", moderatorVotes);
        editor.commit();
        this.moderatorVotes = moderatorVotes;
    }

    private int moderatorVotes = 1;

    /**
     * Credential pairs for two environments; getGcmSenderId picks the dev or prod sender id
     * according to isDev.
     */
    private String gcmServerAPIKeyProd = "YOUR_GCM_SERVER_API_KEY_PROD";
    private String gcmSenderIDProd = "YOUR_GCM_SENDER_ID_PROD";

    private String gcmServerAPIKeyDev = "YOUR_GCM_SERVER_API_KEY_DEV";
    private String gcmSenderIDDev = "YOUR_GCM_SENDER_ID_DEV";


    /**
     * Memory-only defaults; none of these are written to preferences.
     */
    private String lang = "ru";
    /**
     * Never persisted, so every new process starts online until setOffLineMode is called.
     */
    private boolean offLineMode = false;
    private String selectedFeedId = "";
    private boolean oneFeed;
    private String broadcastedReferrer = "";

    private String activityReferrer = "";
    private boolean moderatorModeVisual;
    private boolean moderatorMode = false;
    private boolean dev = false;
    private boolean refreshOnStart = true;
    private boolean smoothScroll = true;
    private boolean firstStartFreshArticlesAsked = false;
    private boolean appInMemory = false;
    private boolean imSuperApp = true;
    /**
     * Working copies that their getters overwrite from preferences; the two list fields stay null
     * until first requested or set.
     */
    private int downloadDeep;
    private List<String> downloadTimesArr;
    private boolean skipImageDownloadIfNoWiFi;
    private boolean pushEnabled;
    private List<String> pushTimesArr;
    private boolean thanksForVoting;
    private boolean referrerHandled;
    private boolean bannerFrindHandled;
    private int timesStarted;
    private boolean broadcastedReferrerHandled;
    /**
     * Raw comma-joined order string, null until getFeedsOrder first loads it or setFeedsOrder
     * stores one.
     */
    private String feedsOrder;

    public static final boolean LOGGING=false;

    public static  int MIN_IMAGE_SIZE_TO_DISPLAY=40;

    /**
     * Search matches are wrapped in this span pair, whose CSS class marks the highlighted word.
     */
    public static String HIGHLIGH_START_TAG="<span class='indx_results_hl_word'>";
    public static String HIGHLIGH_END_TAG="</span>";

    public static String FLURRY_API_KEY ="YOUR_FLURRY_API_KEY";

    /**
     * Private so that instances can only come from getInstance.
     */
    private SettingsProvider() {


    }
    /**
     * A freshly created instance has null preferences, context and streams until init(Context) is
     * called on it.
     */
    public static SettingsProvider getInstance() {
        if (instance == null) {
            Log.d("MyNews", "lifecycle SettingsProvider new SettingsProvider()");
            instance = new SettingsProvider();
        }
        return instance;
    }

    /**
     * Stays null unless init finds a static streams field on StreamsProvider in this package.
     */
    private String[] streams;
    /**
     * Assigned only in init; any persisted accessor called before init throws
     * NullPointerException.
     */
    private SharedPreferences preferences;
    private Context context;

    /**
     * Returns the value loaded in init or last set here; preferences are not re-read, so a write
     * from another process shows only after the next init.
     */
    public boolean isModeratorModeVisual() {
        return moderatorModeVisual;
    }

    /**
     * commit() writes synchronously; the in-memory field is updated only after the write has been
     * attempted.
     */
    public void setModeratorModeVisual(boolean moderatorModeVisual) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("moderatorModeVisual", moderatorModeVisual);
        editor.commit();

        this.moderatorModeVisual = moderatorModeVisual;
    }

    public boolean isModeratorMode() {
        return moderatorMode;
    }

    public void setModeratorMode(boolean moderatorMode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("moderatorMode", moderatorMode);
        editor.commit();

        this.moderatorMode = moderatorMode;
    }

    public boolean isOneFeed() {
        return oneFeed;
    }

    public void setOneFeed(boolean oneFeed) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("oneFeed", oneFeed);
        editor.commit();

        this.oneFeed = oneFeed;
    }

    /**
     * Re-reads preferences on each call, default false, so a value written by another process is
     * picked up.
     */
    public boolean isTokenSentToServer() {
        tokenSentToServer=preferences.getBoolean("tokenSentToServer", false);
        return tokenSentToServer;
    }

    public void setTokenSentToServer(boolean tokenSentToServer) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("tokenSentToServer", tokenSentToServer);
        editor.commit();
        this.tokenSentToServer = tokenSentToServer;
    }

    /**
     * Null when no token has ever been stored.
     */
    @Nullable
    public String getGcmToken() {
        gcmToken=preferences.getString("gcmToken", null);
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gcmToken", gcmToken);
        editor.commit();
        this.gcmToken = gcmToken;
    }

    /**
     * The log line first prints the cached dev field; isDev then refreshes it from preferences, so
     * that log can show an older value than the one used for the choice.
     */
    public String getGcmSenderId() {
        Logger.log("gcmak getGcmSenderId dev="+dev);
        String gcmSenderIdToReturn;
        if(isDev()){
            Logger.log("gcmak gcmSenderIDDev ="+ gcmSenderIDDev);
            gcmSenderIdToReturn=gcmSenderIDDev;

        }else {
            Logger.log("gcmak gcmSenderIDProd ="+ gcmSenderIDProd);
            gcmSenderIdToReturn=gcmSenderIDProd;
        }
        return gcmSenderIdToReturn;
    }

    /**
     * Must be called once, before other accessors; it keeps the context for toasts and
     * connectivity checks, opens preferences, and resolves the stream list.
     */
    public void init(Context context) {

        this.context = context;

        // For this class the package is "com.drarotro.common", so the lookup path becomes
        // "com.drarotro.common.StreamsProvider.streams".
        String lePackage = getClass().getPackage().getName();
        Logger.log("bac9 lePackage=" + lePackage);

        // a build flavour may declare its own stream list in StreamsProvider; without it the app shows all streams
        String leClassValue = lePackage + ".StreamsProvider.streams";
        Logger.log("bac9 leClassValue=" + leClassValue);

        // Must come before isDev at the next step, which reads preferences; multi-process mode
        // lets writes by another process to the same "indx" file be seen.
        preferences = context.getSharedPreferences("indx", Context.MODE_MULTI_PROCESS);

        try {
            // isDev uses the current in-memory dev value (false on a new instance) as the default
            // when no "dev" key exists.
            dev=isDev();

            // Any failure, such as a missing class, missing field, inaccessible field or a value
            // that is not a String[], lands in the catch block, and streams keeps its previous
            // value (null on the first init).
            streams = (String[]) getFieldValue(leClassValue);
            imSuperApp = false;
            Logger.log("bac9 streams=" + Arrays.toString(streams));
        } catch (Exception e) {
            imSuperApp = true;
            Logger.log("bac9 streams=all");
        }
        // These three flags are loaded only here; their getters return the in-memory copy.
        moderatorMode = preferences.getBoolean("moderatorMode", false);
        oneFeed = preferences.getBoolean("oneFeed", false);
        moderatorModeVisual = preferences.getBoolean("moderatorModeVisual", false);
    }

    /**
     * Re-reads on every call with INTRESTS as the default; a stored string that names no constant
     * makes valueOf throw.
     */
    public PreferableAddType getPreferableAddType() {
        String preferableAddTypeStr = preferences.getString("preferableAddType", PreferableAddType.INTRESTS.name());
        preferableAddType = PreferableAddType.valueOf(preferableAddTypeStr);
        return preferableAddType;
    }

    /**
     * A null argument throws at name() before anything is saved.
     */
    public void setPreferableAddType(PreferableAddType preferableAddType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("preferableAddType", preferableAddType.name());
        editor.commit();
        this.preferableAddType = preferableAddType;
    }

    public boolean isOffLineMode() {
        return offLineMode;
    }

    /**
     * Delegates with skipToast false, so a toast is always shown.
     */
    public void setOffLineMode(boolean offLineMode) {
        setOffLineMode(offLineMode, false);
    }

    /**
     * Shows a short toast for going offline or coming back online unless skipToast is set, then
     * records the flag and runs the hook. The hook runs even when the value has not changed, so
     * every call posts an event.
     */
    public void setOffLineMode(boolean offLineMode, boolean skipToast) {
        Logger.log("");
        if (!skipToast) {

            if (offLineMode) {
                Logger.log(" 1");
                Toast toast = Toast.makeText(context, "Сеть недоступна!", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Logger.log(" 2");
                Toast toast = Toast.makeText(context, "Снова в сети!", Toast.LENGTH_SHORT);
                toast.show();
            }
            Logger.log(" 3");
        }
        // Must be assigned before offlineModeHook, which reads this field to decide whether to
        // deny downloads.
        this.offLineMode = offLineMode;
        offlineModeHook();

    }

    /**
     * True only when the Wi-Fi network is connected; another connected network type, such as
     * mobile data, still gives false. Needs the context from init.
     */
    public boolean isWiFi() {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi.isConnected();

    }

    /**
     * Makes the shared ImageLoader refuse network downloads while offline and allow them again
     * when online, then notifies subscribers.
     */
    private void offlineModeHook() {
        if (offLineMode) {
            ImageLoader.getInstance().denyNetworkDownloads(true);

        } else {
            ImageLoader.getInstance().denyNetworkDownloads(false);
        }

        // Posted after the loader is updated, so subscribers that query isOffLineMode or load
        // images see the new state.
        EventBus.getDefault().post(new OfflineModeJustChangedEvent());
    }

    /**
     * The next five flags, firstStartFreshArticlesAsked, appInMemory, lang, refreshOnStart and
     * smoothScroll, are plain memory fields that are lost when the process ends.
     */
    public boolean isFirstStartFreshArticlesAsked() {
        return firstStartFreshArticlesAsked;
    }

    public void setFirstStartFreshArticlesAsked(boolean firstStartFreshArticlesAsked) {
        this.firstStartFreshArticlesAsked = firstStartFreshArticlesAsked;
    }


    public boolean isAppInMemory() {
        return appInMemory;
    }

    public void setAppInMemory(boolean appInMemory) {

        this.appInMemory = appInMemory;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean isRefreshOnStart() {
        return refreshOnStart;
    }

    public void setRefreshOnStart(boolean refreshOnStart) {
        this.refreshOnStart = refreshOnStart;
    }


    /**
     * Updates the field before committing, so even if the write fails, isDev falls back to this
     * value because it is used as the read default.
     */
    public void setDev(boolean dev) {
        this.dev = dev;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("dev", dev);
        editor.commit();
    }

    /**
     * Re-reads "dev" with the current field as the default, so until a value is stored it returns
     * false or whatever setDev last set.
     */
    public boolean isDev() {
        dev=preferences.getBoolean("dev", dev);
        return dev;
    }

    public boolean isSmoothScroll() {
        return smoothScroll;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }


    /**
     * Both referrer getters re-read preferences on each call, default "", overwriting the
     * in-memory copy.
     */
    public String getActivityReferrer() {
        activityReferrer = preferences.getString("activityReferrer", "");
        return activityReferrer;
    }

    public void setActivityReferrer(String activityReferrer) {

        this.activityReferrer = activityReferrer;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activityReferrer", activityReferrer);
        editor.commit();
    }

    public String getBroadcastedReferrer() {
        broadcastedReferrer = preferences.getString("broadcastedReferrer", "");
        return broadcastedReferrer;
    }

    public void setBroadcastedReferrer(String broadcastedReferrer) {

        this.broadcastedReferrer = broadcastedReferrer;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("broadcastedReferrer", broadcastedReferrer);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent, including right after resetSelectedFeedId.
     */
    public String getSelectedFeedId() {
        selectedFeedId = preferences.getString("selectedFeedId", "");
        return selectedFeedId;
    }

    /**
     * Removes only the stored key and leaves the field as it was; the next getSelectedFeedId
     * replaces the field with "".
     */
    public void resetSelectedFeedId() {

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("selectedFeedId");
        editor.commit();
    }

    public void setSelectedFeedId(String selectedFeedId) {

        this.selectedFeedId = selectedFeedId;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selectedFeedId", selectedFeedId);
        editor.commit();
    }

    public boolean isYyy() {
        return yyy;
    }

    public void setYyy(boolean yyy) {
        this.yyy = yyy;
    }

    /**
     * Splits at the last dot and reads a static field: "a.b.C.f" gives class "a.b.C" and field
     * "f". Only fields declared on that class itself are found; a path with no dot throws
     * StringIndexOutOfBoundsException, and a non-static or private field throws on get.
     */
    Object getFieldValue(String path) throws Exception {
        int lastDot = path.lastIndexOf(".");
        String className = path.substring(0, lastDot);
        String fieldName = path.substring(lastDot + 1);
        Class<?> myClass = Class.forName(className);

        return myClass.getDeclaredField(fieldName).get(null);
    }

    public boolean isImSuperApp() {
        return imSuperApp;
    }

    public void setImSuperApp(boolean imSuperApp) {
        this.imSuperApp = imSuperApp;
    }

    /**
     * Returns the array itself, not a copy, so changes by a caller alter the shared stream list.
     */
    public String[] getStreams() {

        return streams;
    }

    public void setStreams(String[] streams) {
        this.streams = streams;
    }

    /**
     * Loaded once from the "times" key, default "", with empty segments dropped: "08:00,,20:00"
     * gives [08:00, 20:00]. After that the cached list is returned as is.
     */
    public List<String> getDownloadTimesArr() {
        Logger.log("mol9 downloadTimesArr=" + downloadTimesArr);

        if (downloadTimesArr == null) {
            Logger.log("mol9 ownloadTimesArr==null");

            String timesStr = preferences.getString("times", "");
            Logger.log("mol9 timesStr=" + timesStr);
            this.downloadTimesArr = new ArrayList<>();
            if (timesStr != null && timesStr.length() > 0) {
                String[] timesStrSplt = timesStr.split(",");
                for (String time : timesStrSplt) {
                    Logger.log("mol9 time=" + time);
                    if (time != null && time.length() > 0) {
                        this.downloadTimesArr.add(time);
                    }
                }
            }
            Logger.log("mol9 downloadTimesArr=" + TextUtils.join(",", downloadTimesArr));
        }
        return downloadTimesArr;
    }

    /**
     * Keeps the caller's list by reference, so later edits to it show in getDownloadTimesArr but
     * are not saved until this setter runs again. A null list fails in TextUtils.join before the
     * commit.
     */
    public void setDownloadTimesArr(List<String> downloadTimesArr) {

        String joined = TextUtils.join(",", downloadTimesArr);
        SharedPreferences.Editor editor = preferences.edit();
        Logger.log("mol9 joined=" + joined);
        editor.putString("times", joined);
        editor.commit();

        this.downloadTimesArr = downloadTimesArr;
    }

    /**
     * Re-reads "deep" on each call, default 20.
     */
    public int getDownloadDeep() {
        downloadDeep = preferences.getInt("deep", 20);
        return downloadDeep;
    }

    public void setDownloadDeep(int downloadDeep) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("deep", downloadDeep);
        editor.commit();

        this.downloadDeep = downloadDeep;
    }


    /**
     * Re-reads "skipImageDownloadIfNoWiFi" on each call, default true.
     */
    public boolean isSkipImageDownloadIfNoWiFi() {
        pushEnabled = preferences.getBoolean("skipImageDownloadIfNoWiFi", true);
        return pushEnabled;
    }

    public void setSkipImageDownloadIfNoWiFi(boolean skipImageDownloadIfNoWiFi) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("skipImageDownloadIfNoWiFi", skipImageDownloadIfNoWiFi);
        editor.commit();
        this.skipImageDownloadIfNoWiFi = skipImageDownloadIfNoWiFi;
    }

    /**
     * Re-reads on each call; push defaults to enabled when nothing is stored.
     */
    public boolean isPushEnabled() {
        pushEnabled = preferences.getBoolean("pushEnabled", true);
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pushEnabled", pushEnabled);
        editor.commit();
        this.pushEnabled = pushEnabled;
    }

    /**
     * The default "10:10,19:00" applies only when the key is absent and gives [10:10, 19:00]. A
     * stored empty string, saved from an empty list, gives an empty list, not the defaults.
     */
    public List<String> getPushTimesArr() {


        if (pushTimesArr == null) {
            Logger.log("mol9 pushTimesArr==null");

            String timesStr = preferences.getString("pushTimesArr", "10:10,19:00");
            Logger.log("mol9 timesStr=" + timesStr);
            this.pushTimesArr = new ArrayList<>();
            if (timesStr != null && timesStr.length() > 0) {
                String[] timesStrSplt = timesStr.split(",");
                for (String time : timesStrSplt) {
                    Logger.log("mol9 time=" + time);
                    if (time != null && time.length() > 0) {
                        this.pushTimesArr.add(time);
                    }
                }
            }
            Logger.log("mol9 pushTimesArr=" + TextUtils.join(",", pushTimesArr));
        }

        return pushTimesArr;
    }

    /**
     * The key is per feed, "sortType_" + feedId; a null feedId becomes the key "sortType_null"
     * through string concatenation.
     */
    public void setSortType(String feedId, ApiPage.SortType sortType){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sortType_"+feedId, sortType.name());
        editor.commit();
    }

    /**
     * Defaults to vote for a feed with no saved choice; an unknown stored name makes valueOf
     * throw.
     */
    public ApiPage.SortType getSortType(String feedId ) {
        String sortTypeStr = preferences.getString("sortType_"+feedId, ApiPage.SortType.vote.name());

        ApiPage.SortType sortType = ApiPage.SortType.valueOf(sortTypeStr);
        return sortType;
    }


    /**
     * Like setDownloadTimesArr, it saves the joined string and keeps the caller's list by
     * reference.
     */
    public void setPushTimesArr(List<String> pushTimesArr) {

        String joined = TextUtils.join(",", pushTimesArr);
        SharedPreferences.Editor editor = preferences.edit();
        Logger.log("mol9 joined=" + joined);
        editor.putString("pushTimesArr", joined);
        editor.commit();

        this.pushTimesArr = pushTimesArr;
    }

    /**
     * These flag getters re-read preferences on every call, default false.
     */
    public boolean isThanksForVoting() {
        thanksForVoting = preferences.getBoolean("thanksForVoting", false);
        return thanksForVoting;
    }

    public void setThanksForVoting(boolean thanksForVoting) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("thanksForVoting", thanksForVoting);
        editor.commit();

        this.thanksForVoting = thanksForVoting;
    }

    public boolean isReferrerHandled() {
        referrerHandled = preferences.getBoolean("referrerHandled", false);
        return referrerHandled;
    }

    public void setReferrerHandled(boolean referrerHandled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("referrerHandled", referrerHandled);
        editor.commit();
        this.referrerHandled = referrerHandled;
    }

    public boolean isBannerFrindHandled() {
        bannerFrindHandled = preferences.getBoolean("bannerFrindHandled", false);
        return bannerFrindHandled;
    }

    public void setBannerFrindHandled(boolean bannerFrindHandled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bannerFrindHandled", bannerFrindHandled);
        editor.commit();
        this.bannerFrindHandled = bannerFrindHandled;
    }

    /**
     * Re-reads on each call, default 0.
     */
    public int getTimesStarted() {
        timesStarted = preferences.getInt("timesStarted", 0);
        return timesStarted;
    }

    public void setTimesStarted(int timesStarted) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("timesStarted", timesStarted);
        editor.commit();
        this.timesStarted = timesStarted;
    }

    /**
     * Read, increment, then save as two separate preference operations: a stored 3 becomes 4, and
     * an absent key becomes 1.
     */
    public void timesStartedIncrement() {
        int curTime = getTimesStarted();
        curTime++;
        setTimesStarted(curTime);
    }

    public boolean isBroadcastedReferrerHandled() {
        broadcastedReferrerHandled = preferences.getBoolean("broadcastedReferrerHandled", false);
        return broadcastedReferrerHandled;
    }

    public void setBroadcastedReferrerHandled(boolean broadcastedReferrerHandled) {


        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("broadcastedReferrerHandled", broadcastedReferrerHandled);
        editor.commit();
        this.broadcastedReferrerHandled = broadcastedReferrerHandled;
    }

    /**
     * Each feed's count is stored under "count_" + feedId.
     */
    public void setFeedCount(String feedId, int count) {
        SharedPreferences.Editor editor = preferences.edit();
        Logger.log("lqojma feedId=" + feedId + " count=" + count);
        editor.putInt("count_" + feedId, count);
        editor.commit();
    }

    /**
     * Returns 0 for a feed whose count was never stored.
     */
    public int getFeedCount(String feedId) {
        int feedCount = preferences.getInt("count_" + feedId, 0);
        return feedCount;
    }

    /** feed order is kept in preferences, so it survives app restarts */
    public List<String> getFeedsOrder() {
        // A new list is built on every call, so callers may change it freely; only the source
        // string is cached, and it is read from preferences just once.
        List<String> feedsOrderList=new ArrayList<>();
        if(feedsOrder==null) {
            feedsOrder=preferences.getString("feedsOrder", "");
        }

        Logger.log("adsdagfg feedsOrder="+feedsOrder);
        // Empty segments are dropped: "f1,,f2" gives [f1, f2], and "" gives an empty list.
        String[]feedsOrderArray=feedsOrder.split(",");
        for(String feedId:feedsOrderArray){
            Logger.log("adsdagfg feedId="+feedId);
            if(feedId!=null&&feedId.length()>0) {
                feedsOrderList.add(feedId);
            }
        }
        Logger.log("adsdagfg feedsOrderList=" + TextUtils.join(",", feedsOrderList));
        return feedsOrderList;
    }

    /**
     * Also updates the cached string, so the next getFeedsOrder reflects the new order without
     * reading preferences again.
     */
    public void setFeedsOrder(List<String> feedIds) {
        String feedsOrderJoined= TextUtils.join(",", feedIds);
        SharedPreferences.Editor editor = preferences.edit();
        Logger.log("adsdagfg joined=" + feedsOrderJoined);
        editor.putString("feedsOrder", feedsOrderJoined);
        editor.commit();
        this.feedsOrder=feedsOrderJoined;
    }

    /**
     * The API host ("apiHost") and image host ("imageHost") set in preferences, e.g. a local
     * replacement server; without one, the given host the code names.
     */
    public String getApiHost(String defaultHost) {
        // Read on every call with no caching, so a host written to preferences applies to the next
        // lookup.
        return preferences.getString("apiHost", defaultHost);
    }

    public String getImageHost(String defaultHost) {
        return preferences.getString("imageHost", defaultHost);
    }
}
