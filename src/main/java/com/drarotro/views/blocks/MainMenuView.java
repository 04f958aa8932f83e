/*
 * Builds a feed's menu panel whose buttons post EventBus events for renaming, editing criteria,
 * opening the right drawer and showing settings, or directly share the app, open the store page,
 * delete the feed after confirmation, toggle offline mode or broadcast a download request. init
 * inflates the layout and wires the listeners once; setModel stores the feed id, and renderModel
 * passes it to the SwitcherBlock and recomputes which buttons are visible from the feed's type and
 * template. Listeners read feedId only when clicked, so they act on whatever id setModel last
 * stored. A hosting PopupWindow can be attached, and a touch that ends inside the panel dismisses
 * it shortly after.
 */
package com.drarotro.views.blocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.LinkSharer;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.events.CancelAllRequestsEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.RefreshFromDbEvent;
import com.drarotro.events.RenameFeedEvent;
import com.drarotro.events.ShowDrawerEvent;
import com.drarotro.events.ShowFeedCriteriasEvent;
import com.drarotro.events.ShowSettingsEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.views.fragments.feed.FeedTabs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainMenuView extends LinearLayout {
    /**
     * Assigned in each constructor before init runs, because init needs it to obtain the layout
     * inflater.
     */
    Context context;

    SwitcherBlock switcherBlock;
    LinearLayout switcherBlockHolder;

    Button mainMenuSettings;
    Button mainMenuOfflineMode;
    Button mainMenuInvite;
    Button mainMenuAddSource;
    Button mainMenuRename;
    Button mainMenuEditFeed;
    Button mainMenuDeleteFeed;
    Button mainMenuDownloadFeed;
    Button mainMenuRate;
    ImageButton mainMenuDownloadFeedEdit;

    /**
     * Id of the feed the menu acts on; null until setModel is called.
     */
    private String feedId;
    private PopupWindow popupWindow;

    /**
     * Static, so it is shared by every instance; init sets it to true whenever a menu is inflated.
     */
    public static boolean isDisplayed=false;

    public MainMenuView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }
    public MainMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

    /**
     * Called from all three constructors; the casts assume the ids in main_menu_view belong to
     * widgets of these types.
     */
    public void init(){

        Log.i("MyNews","lifecycle MainMenu onCreateView");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.main_menu_view, this, true);

        MainMenuView.isDisplayed = true;

        switcherBlock = (SwitcherBlock) findViewById(R.id.mainMenuSwitcher);
        switcherBlockHolder = (LinearLayout) findViewById(R.id.mainMenuSwitcherHolder);

        mainMenuSettings = (Button) findViewById(R.id.mainMenuSettings);
        mainMenuOfflineMode = (Button) findViewById(R.id.mainMenuOfflineMode);
        mainMenuInvite = (Button) findViewById(R.id.mainMenuInvite);
        mainMenuAddSource = (Button) findViewById(R.id.mainMenuAddSource);
        mainMenuRename = (Button) findViewById(R.id.mainMenuRename);
        mainMenuDownloadFeed = (Button) findViewById(R.id.mainMenuDownloadFeed);
        mainMenuEditFeed = (Button) findViewById(R.id.mainMenuEditFeed);
        mainMenuDeleteFeed = (Button) findViewById(R.id.mainMenuDeleteFeed);
        mainMenuRate = (Button) findViewById(R.id.mainMenuRate);
        mainMenuDownloadFeedEdit = (ImageButton) findViewById(R.id.mainMenuDownloadFeedEdit);

        Log.i("MyNews","lifecycle MainMenu onViewCreated");

        mainMenuRename.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                RenameFeedEvent renameFeedEvent = new RenameFeedEvent();
                renameFeedEvent.setFeedId(feedId);
                EventBus.getDefault().post(renameFeedEvent);
            }
        });

        mainMenuAddSource.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ShowDrawerEvent showDrawerEvent=new ShowDrawerEvent();
                showDrawerEvent.setGravity(Gravity.RIGHT);
                showDrawerEvent.setDisplayKeyboard(false);
                PopBackState pb=new PopBackState();
                pb.setFmId(FeedTabs.fmId);
                EventBus.getDefault().post(pb);
                if(feedId!=null)
                    showDrawerEvent.setFeedId(feedId);
                EventBus.getDefault().post(showDrawerEvent);
            }
        });

        mainMenuAddSource.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Requests the right-side drawer without the keyboard; feedId is attached only
                // when set, and the PopBackState for FeedTabs.fmId is posted before the drawer
                // event.
                ShowDrawerEvent showDrawerEvent=new ShowDrawerEvent();
                showDrawerEvent.setGravity(Gravity.RIGHT);
                showDrawerEvent.setDisplayKeyboard(false);
                PopBackState pb=new PopBackState();
                pb.setFmId(FeedTabs.fmId);
                EventBus.getDefault().post(pb);
                if(feedId!=null)
                    showDrawerEvent.setFeedId(feedId);
                EventBus.getDefault().post(showDrawerEvent);
            }
        });

        mainMenuEditFeed.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Logger.log("MainMenu edit!");
                ShowFeedCriteriasEvent showFeedCriteriasEvent=new ShowFeedCriteriasEvent();
                showFeedCriteriasEvent.setFeedId(feedId);
                // The template id is explicitly null, so only feedId identifies the criteria to
                // show.
                showFeedCriteriasEvent.setTemplateId(null);
                EventBus.getDefault().post(showFeedCriteriasEvent);
            }
        });

        mainMenuInvite.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                LinkSharer.shareLinkToApp(getContext());
            }
        });

        mainMenuSettings.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Logger.log("MainMenu edit!");
                ShowSettingsEvent showSettingsEvent=new ShowSettingsEvent();
                EventBus.getDefault().post(showSettingsEvent);
            }
        });

        mainMenuRate.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Logger.log("MainMenu rate!");
                String packageName = getContext().getPackageName();
                // Builds the store web page address from this app's own package name and hands it
                // to whichever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                getContext().startActivity(intent);
            }
        });

        mainMenuDeleteFeed.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Logger.log("MainMenu delete!");
                // Looked up before the dialog so its name can go into the title and the analytics
                // event; confirming then deletes a one-element list holding feedId.
                final FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);

                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle("Удалить фид "+feedModel.getName());
                alert.setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        List<String> feedIds=new ArrayList<String>();
                        feedIds.add(feedId);

                        GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed deleted manually",feedModel.getName(), 0l);

                        // On success the feeds list is marked for reload, a toast is shown and the
                        // FeedTabs back state is popped; on failure nothing happens.
                        FeedComposer.getInstance().deleteFeed(feedIds, new FeedComposer.HaveApiResults(){
                            @Override
                            public void onApiResultOk() {
                                HaveAllFreshFeedsEvent haveAllFreshFeedsEvent=new HaveAllFreshFeedsEvent();
                                haveAllFreshFeedsEvent.setNeedReloadFeedsList(true);
                                EventBus.getDefault().post(haveAllFreshFeedsEvent);

                                Toast toast = Toast.makeText(getContext(), "Feed deleted", Toast.LENGTH_SHORT);
                                toast.show();

                                PopBackState pb=new PopBackState();
                                pb.setFmId(FeedTabs.fmId);
                                EventBus.getDefault().post(pb);
                            }

                            @Override
                            public void onApiResultFail() {

                            }
                        });
                    }
                });
                alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
            }
        });

        mainMenuOfflineMode.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Going online only flips the setting; going offline also cancels requests with
                // subscriber notification turned off and then asks for a refresh from the
                // database.
                if(SettingsProvider.getInstance().isOffLineMode()){
                    SettingsProvider.getInstance().setOffLineMode(false);
                }else{
                    Logger.log("hht9 set offline");
                    SettingsProvider.getInstance().setOffLineMode(true);
                    CancelAllRequestsEvent cancelAllRequestsEvent=new CancelAllRequestsEvent();
                    cancelAllRequestsEvent.setNotifySubscribers(false);
                    Logger.log("hht9 send cancelAllRequestsEvent ");
                    EventBus.getDefault().post(cancelAllRequestsEvent);
                    EventBus.getDefault().post(new RefreshFromDbEvent());

                }
            }
        });

        mainMenuDownloadFeedEdit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                ShowSettingsEvent showSettingsEvent=new ShowSettingsEvent();
                EventBus.getDefault().post(showSettingsEvent);
            }
        });

        mainMenuDownloadFeed.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Logger.log("srv901");

                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feeds download clicked", "", 0l);

                // Action and extras are fixed strings; FLAG_INCLUDE_STOPPED_PACKAGES lets the
                // broadcast reach receivers in packages in the stopped state. The toast is shown
                // whether or not any receiver handles it.
                Intent intent = new Intent (
                        "DOWNLOAD_SRV_ALARM");
                intent.setAction("DOWNLOAD_SRV_ALARM");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("DOWNLOAD_SRV_ALARM_EXTRA", "DOWNLOAD_SRV_ALARM_DOWNLOAD");
                intent.putExtra("DOWNLOAD_SRV_ALARM_TIME", "12:12");
                getContext().sendBroadcast(intent);

                Toast toast = Toast.makeText(getContext(), "Now downloading feeds", Toast.LENGTH_SHORT);
                toast.show();

            }
        });
    }

    /**
     * The id is stored first because renderModel and handleState both read the field.
     */
    public void setModel(String feedId){
        this.feedId=feedId;
        renderModel();
    }

    /**
     * Starts from hideAll and only ever makes buttons visible. Example: a CRITERIA feed with no
     * template shows edit, delete, rename and the switcher; an ALL feed shows only the switcher; a
     * feed with a non-empty template id shows edit, delete and rename whatever its type. If the id
     * matches no model, everything hideAll hid stays hidden.
     */
    public void handleState(){

        hideAll();
        if(FeedComposer.getInstance().getFeedModelById(feedId)!=null){
            FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);

            boolean haveTemplate=false; // is feed created by template
            // A feed counts as template-based only when its query exists and its template id is
            // non-null and non-empty; the null checks come first so the length check never sees
            // null.
            if(feedModel.getQuery()!=null && feedModel.getQuery().getTemplateId()!=null && feedModel.getQuery().getTemplateId().length()>0){
                haveTemplate=true;
            }

            if(haveTemplate){
                mainMenuEditFeed.setVisibility(View.VISIBLE);
                mainMenuDeleteFeed.setVisibility(View.VISIBLE);
                mainMenuRename.setVisibility(View.VISIBLE);

            }

            if(feedModel.getType()==FeedModel.Type.REGULAR || feedModel.getType()==FeedModel.Type.CRITERIA){
                mainMenuDeleteFeed.setVisibility(View.VISIBLE);

                mainMenuEditFeed.setVisibility(View.VISIBLE);

                mainMenuDeleteFeed.setVisibility(View.VISIBLE);
                mainMenuRename.setVisibility(View.VISIBLE);
            }

            if(feedModel.getType()==FeedModel.Type.REGULAR || feedModel.getType()==FeedModel.Type.CRITERIA || feedModel.getType()==FeedModel.Type.ALL){
                switcherBlockHolder.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * On ACTION_UP anywhere in the panel, dismissal is posted 30 ms later on the current thread's
     * looper, so the touched child's click can run before the popup closes. Returning false never
     * takes the touch away from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_UP){
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    hideIfPopUp();
                }
            }, 30);

        }
        return false;
    }

    /**
     * Hides add-source, offline mode, the switcher, edit, delete and rename; handleState later
     * reveals only edit, delete, rename and the switcher.
     */
    private void hideAll(){
        mainMenuAddSource.setVisibility(View.GONE);
        mainMenuOfflineMode.setVisibility(View.GONE);

        switcherBlockHolder.setVisibility(View.GONE);
        mainMenuEditFeed.setVisibility(View.GONE);
        mainMenuDeleteFeed.setVisibility(View.GONE);
        mainMenuRename.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no popup has been attached with setPopupWindow.
     */
    public void hideIfPopUp() {
        if(popupWindow!=null)
            popupWindow.dismiss();
    }

    public void renderModel(){

        // The switcher receives the id before visibility is recomputed for the same feed.
        switcherBlock.setFeedId(feedId);
        handleState();

    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }
}
