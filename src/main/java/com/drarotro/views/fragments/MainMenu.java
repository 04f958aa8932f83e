/*
 * Fragment for an overlay menu whose buttons post EventBus events, toggle offline mode in
 * SettingsProvider, broadcast a feed-download request, open the app's store page, or delete the
 * current feed after a confirmation dialog. Callers set feedId and menuType before the view is
 * built, or onCreate restores them after recreation. onViewCreated binds every view, wires the
 * listeners and then calls handleState, which picks the visible buttons from menuType and the
 * feed's type. The static isDisplayed flag is shared by all instances; it is true from
 * onViewCreated until onDestroy.
 */
package com.drarotro.views.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarotro.Indexisto;
import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.LinkSharer;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.enums.MenuTypes;
import com.drarotro.events.CancelAllRequestsEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.RefreshFromDbEvent;
import com.drarotro.events.ShowFeedCriteriasEvent;
import com.drarotro.events.ShowSettingsEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.views.blocks.SwitcherBlock;
import com.drarotro.views.customs.MyFragment;
import com.drarotro.views.fragments.feed.FeedTabs;

import de.greenrobot.event.EventBus;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends MyFragment {
    /**
     * Application object, cast in onCreate; the delete callback uses it as the toast context.
     */
    Indexisto indexisto;
    ActionBar actionBar;

    Button mainMenuSettings;
    Button mainMenuOfflineMode;
    Button mainMenuInvite;
    Button mainMenuDownloadFeed;
    Button mainMenuEditFeed;
    Button mainMenuDeleteFeed;
    Button mainMenuRate;

    ImageButton mainMenuDownloadFeedEdit;

    SwitcherBlock switcherBlock;

    LinearLayout switcherBlockHolder;

    RelativeLayout mainMenuHolder;

    public static String TAG = "MainMenu";

    private String articleId;

    private String feedId;

    public static boolean isDisplayed = false;

    /**
     * Stays null unless set or restored; handleState compares it with ==, so null shows only the
     * offline button.
     */
    private MenuTypes menuType;

    /**
     * Restores state only on recreation. Each read has its own try, so one failure does not skip
     * the others.
     */
    public void onCreate(Bundle saved) {
        Log.i("MyNews", "lifecycle MainMenu onCreate");
        super.onCreate(saved);
        // The application must be an Indexisto, or this cast throws ClassCastException.
        indexisto = (Indexisto) getActivity().getApplication();
        if (saved != null) {
            try {
                articleId = saved.getString("articleId");
            } catch (Exception e) {
            }
            try {
                feedId = saved.getString("feedId");
            } catch (Exception e) {
            }

            try {
                // Enum.valueOf throws on a null or unknown name; the catch then leaves menuType as
                // it was, which is null on a fresh instance.
                menuType = MenuTypes.valueOf(saved.getString("menuType"));
            } catch (Exception e) {
            }

            Log.i("MyNews", "lifecycle MainMenu onCreate Bundle!=null feedId=" + feedId + " curArticleId=" + articleId);
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("MyNews", "lifecycle MainMenu onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_menu, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.isDisplayed = true;

        // getView() already returns the view from onCreateView here, so every lookup below
        // searches that layout.
        switcherBlock = (SwitcherBlock) getView().findViewById(R.id.mainMenuSwitcher);

        mainMenuHolder = (RelativeLayout) getView().findViewById(R.id.mainMenuHolder);
        switcherBlockHolder = (LinearLayout) getView().findViewById(R.id.mainMenuSwitcherHolder);
        mainMenuSettings = (Button) getView().findViewById(R.id.mainMenuSettings);
        mainMenuOfflineMode = (Button) getView().findViewById(R.id.mainMenuOfflineMode);
        mainMenuInvite = (Button) getView().findViewById(R.id.mainMenuInvite);
        mainMenuDownloadFeed = (Button) getView().findViewById(R.id.mainMenuDownloadFeed);
        mainMenuEditFeed = (Button) getView().findViewById(R.id.mainMenuEditFeed);
        mainMenuDeleteFeed = (Button) getView().findViewById(R.id.mainMenuDeleteFeed);
        mainMenuRate = (Button) getView().findViewById(R.id.mainMenuRate);

        mainMenuDownloadFeedEdit = (ImageButton) getView().findViewById(R.id.mainMenuDownloadFeedEdit);


        Log.i("MyNews", "lifecycle MainMenu onViewCreated");
        // The switcher gets feedId only once, here; a later setFeedId on the fragment does not
        // reach it.
        switcherBlock.setFeedId(feedId);

        mainMenuEditFeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Logger.log("MainMenu edit!");
                ShowFeedCriteriasEvent showFeedCriteriasEvent = new ShowFeedCriteriasEvent();
                showFeedCriteriasEvent.setFeedId(feedId);
                // A null template id asks the criteria screen to edit the existing feed given by
                // feedId.
                showFeedCriteriasEvent.setTemplateId(null);
                EventBus.getDefault().post(showFeedCriteriasEvent);
            }
        });


        mainMenuInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LinkSharer.shareLinkToApp(getActivity());
            }
        });


        mainMenuSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Logger.log("MainMenu edit!");
                ShowSettingsEvent showSettingsEvent = new ShowSettingsEvent();
                EventBus.getDefault().post(showSettingsEvent);
            }
        });

        mainMenuRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Logger.log("MainMenu rate!");
                String packageName = getActivity().getPackageName();
                // The store URL is built from this app's own package name.
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                getActivity().startActivity(link);
            }
        });


        // Returning true consumes every touch on the backdrop, so nothing behind it gets the
        // event; only ACTION_UP posts PopBackState, once per gesture.
        mainMenuHolder.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    EventBus.getDefault().post(new PopBackState());
                }
                return true;
            }
        });

        mainMenuDeleteFeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Logger.log("MainMenu delete!");
                // The feed is looked up again at click time. If it has been removed since
                // handleState ran, there is nothing left to delete.
                final FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
                // With an unknown feed the click does nothing and no dialog opens.
                if (feedModel == null) {
                    return;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Удалить фид " + feedModel.getName());
                alert.setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // deleteFeed takes a list, and this one holds the single current feedId.
                        List<String> feedIds = new ArrayList<String>();
                        feedIds.add(feedId);
                        // Logs the deletion to analytics before the API call, so the event is sent
                        // even if the call fails.
                        GA.getInstance().sendEvent(GA.UI_ACTIONS,
                                "Feed deleted manually", feedModel.getName(), 0L);
                        FeedComposer.getInstance().deleteFeed(feedIds, new FeedComposer.HaveApiResults() {
                            @Override
                            public void onApiResultOk() {
                                // On success, feed lists are told to reload, a toast is shown and
                                // the menu is popped.
                                HaveAllFreshFeedsEvent haveAllFreshFeedsEvent = new HaveAllFreshFeedsEvent();
                                haveAllFreshFeedsEvent.setNeedReloadFeedsList(true);
                                EventBus.getDefault().post(haveAllFreshFeedsEvent);
                                // This runs on the API callback, when the menu may have left its
                                // activity already, so the toast takes the application context.
                                Toast toast = Toast.makeText(indexisto, "Feed deleted", Toast.LENGTH_SHORT);
                                toast.show();
                                PopBackState popBackState = new PopBackState();
                                // fmId is taken from FeedTabs so the PopBackState event names that
                                // fragment.
                                popBackState.setFmId(FeedTabs.fmId);
                                EventBus.getDefault().post(popBackState);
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

        mainMenuOfflineMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggle: going online only clears the flag. Going offline sets it, cancels
                // pending requests with subscriber notification turned off, then asks for a
                // refresh from the local database. The button text is updated in both cases.
                if (SettingsProvider.getInstance().isOffLineMode()) {
                    SettingsProvider.getInstance().setOffLineMode(false);
                } else {
                    Logger.log("hht9 set offline");
                    SettingsProvider.getInstance().setOffLineMode(true);
                    CancelAllRequestsEvent cancelAllRequestsEvent = new CancelAllRequestsEvent();
                    cancelAllRequestsEvent.setNotifySubscribers(false);
                    Logger.log("hht9 send cancelAllRequestsEvent ");
                    EventBus.getDefault().post(cancelAllRequestsEvent);
                    EventBus.getDefault().post(new RefreshFromDbEvent());
                }
                setOffLineModeButtonText();
            }
        });

        // The small edit button beside download opens settings, just like the settings button.
        mainMenuDownloadFeedEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ShowSettingsEvent showSettingsEvent = new ShowSettingsEvent();
                EventBus.getDefault().post(showSettingsEvent);
            }
        });

        mainMenuDownloadFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Logger.log("srv901");
                GA.getInstance().sendEvent(GA.UI_ACTIONS,
                        "Feeds download clicked", "", 0L);
                // The constructor already sets this action, so the setAction call repeats it;
                // receivers match on the action string and read the two extras.
                Intent intent = new Intent("DOWNLOAD_SRV_ALARM");
                intent.setAction("DOWNLOAD_SRV_ALARM");
                // Marks the broadcast as not started by a foreground user action.
                intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                intent.putExtra("DOWNLOAD_SRV_ALARM_EXTRA", "DOWNLOAD_SRV_ALARM_DOWNLOAD");
                // A fixed time string is sent along with the download command.
                intent.putExtra("DOWNLOAD_SRV_ALARM_TIME", "12:12");
                getActivity().sendBroadcast(intent);
                Toast toast = Toast.makeText(getActivity(), "Now downloading feeds", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        // Runs last because it needs every view field bound above.
        handleState();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("MyNews", "lifecycle MainMenu onAttach");
    }

    public void onDestroy() {
        // isDisplayed is cleared before super.onDestroy, so for other code the menu counts as gone
        // as soon as destruction begins.
        EventBus.getDefault().unregister(this);
        isDisplayed = false;
        super.onDestroy();
        Log.i("MyNews", "lifecycle MainMenu onDestroy");
    }

    public void onDetach() {
        super.onDetach();
        Log.i("MyNews", "lifecycle MainMenu onDetach");
    }

    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        Log.i("MyNews", "lifecycle MainMenu onActivityCreated");
    }

    public void onStart() {
        super.onStart();
        Log.i("MyNews", "lifecycle MainMenu onStart");
    }

    public void onResume() {
        super.onResume();
        Log.i("MyNews", "lifecycle MainMenu  onResume");
    }

    public void onPause() {
        super.onPause();
        Log.i("MyNews", "lifecycle MainMenu  onPause");
    }

    public void onStop() {
        super.onStop();
        Log.i("MyNews", "lifecycle MainMenu onStop");
    }

    /**
     * Mirrors onCreate. If menuType is null, name() throws, the catch drops the key, and onCreate
     * later leaves menuType null.
     */
    public void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        Log.i("MyNews", "lifecycle MainMenu onSaveinstanceState");


        try {
            toSave.putString("articleId", articleId);
        } catch (Exception e) {
        }
        try {
            toSave.putString("feedId", feedId);
        } catch (Exception e) {
        }
        try {
            toSave.putString("menuType", menuType.name());
        } catch (Exception e) {
        }

    }

    /**
     * feedId drives handleState, the edit and delete buttons, and the switcher.
     */
    public String getFeedId() {
        return feedId;
    }

    /**
     * Must be called before the view is created to affect the switcher; handleState reads the new
     * value only when called again.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public MenuTypes getMenuType() {
        return menuType;
    }

    /**
     * Like setFeedId, it takes effect on the next handleState call.
     */
    public void setMenuType(MenuTypes menuType) {
        this.menuType = menuType;
    }


    /**
     * Создаем меню
     * <p/>
     * Определяем тип и заполняем его обьектом
     */
    public void handleState() {
        // Resets the views that handleState toggles, so a repeated call does not keep visibility
        // from an earlier state.
        hideAll();
        if (menuType == MenuTypes.FEED_TABS) {
            // An unknown feedId skips the whole block and leaves only the offline button.
            if (FeedComposer.getInstance().getFeedModelById(feedId) != null) {
                FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);

                boolean haveTemplate = false;
                // True only for a query with a non-empty template id; null query or null id stay
                // false.
                if (feedModel.getQuery() != null && feedModel.getQuery().getTemplateId() != null &&
                        feedModel.getQuery().getTemplateId().length() > 0
                        ) {
                    haveTemplate = true;
                }

                // Delete appears for REGULAR and CRITERIA feeds, the switcher also for ALL, and
                // edit for any found feed. For example, an ALL feed shows switcher, edit and
                // offline, but no delete.
                if (feedModel.getType() == FeedModel.Type.REGULAR || feedModel.getType() == FeedModel.Type.CRITERIA) {
                    mainMenuDeleteFeed.setVisibility(View.VISIBLE);
                }
                if (feedModel.getType() == FeedModel.Type.REGULAR || feedModel.getType() == FeedModel.Type.CRITERIA
                                                                                || feedModel.getType() == FeedModel.Type.ALL) {
                    switcherBlockHolder.setVisibility(View.VISIBLE);
                }

                mainMenuEditFeed.setVisibility(View.VISIBLE);

            }
        } else if (menuType == MenuTypes.UNDEF) {

        } else if (menuType == MenuTypes.ARTICLE_TABS) {

        }
        // Shown for every menu type, null included.
        mainMenuOfflineMode.setVisibility(View.VISIBLE);
        setOffLineModeButtonText();
    }

    /**
     * Reads the current setting each time, so the label matches the state after handleState and
     * after every toggle.
     */
    void setOffLineModeButtonText() {
        if (SettingsProvider.getInstance().isOffLineMode()) {
            mainMenuOfflineMode.setText("Сейчас в оффлайн");
        } else {
            mainMenuOfflineMode.setText("Сейчас сети");
        }
    }



    /**
     * Hides the offline button, switcher holder and delete button; handleState shows them again as
     * the state allows.
     */
    private void hideAll() {
        mainMenuOfflineMode.setVisibility(View.GONE);
        switcherBlockHolder.setVisibility(View.GONE);
        mainMenuDeleteFeed.setVisibility(View.GONE);
    }

    /**
     * In this class articleId is only stored and restored through the saved state, never read for
     * display.
     */
    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
}
