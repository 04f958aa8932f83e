/*
 * A custom LinearLayout shows the regular feeds in a drag-sort list between a header row and a
 * footer row, and lets the user reorder feeds while edit mode is on. init registers the view on
 * the default EventBus. From then on, FeedsListChangedEvent and FeedsWasUpdatedEvent rebuild the
 * item models and create a fresh NavigatorAdapter each time. Edit mode flips on every
 * NavigatorSwitchEditEvent, and the event carries the footer's listener so the footer label
 * follows the state. commitChanges saves the new order, deletes removed feeds, re-requests feeds
 * whose query was edited, and sends analytics events. clearAll unregisters from the bus and drops
 * references.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.events.DeRegisterEventBusEvent;
import com.drarotro.events.FeedsListChangedEvent;
import com.drarotro.events.FeedsWasUpdatedEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.NavigatorSwitchEditEvent;
import com.drarotro.events.UpdateFeedTemplatesDataEvent;
import com.drarotro.events.UpdateQueryViewsEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.InterestItemModel;
import com.drarotro.models.QueryModels;
import com.drarotro.models.StreamModel;
import com.drarotro.views.fragments.article.Clearable;
import com.mobeta.android.dslv.DragSortListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class Navigator extends LinearLayout implements Clearable{

    Button navigatorDoneReorder;
    Context context;


    NavigatorAdapter navigatorAdapter;
    DragSortListView navigatorList;

    /**
     * Set to true when the template load succeeds and to false when it fails in makeTemplatesCall.
     */
    boolean feedTemplatesPopulated = false;

    /**
     * Set by the drop listener only when an item lands at a different position, and cleared by
     * clearOldEditions. commitChanges reads it to decide whether to save the order and whether to
     * call commitFeedListChanges.
     */
    boolean wasReodered = false;

    boolean editMode = false;
    /**
     * Taken from the most recent NavigatorSwitchEditEvent. Until the first event it is null, so
     * setEditMode then updates only this view and the adapter.
     */
    NavigatorBottom.NavigatorEditModeListener navigatorEditModeListener;

    // здесь хранятся модели пунктов для всех фидов
    List<InterestItemModel> interestItemModels = new ArrayList<>();

    public Navigator(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public Navigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The order matters. navigatorList must be found before renderFeedTabs, which sets the adapter
     * on it. renderFeedTabs must run before controlEditMode, whose final notifyDataSetChanged is
     * not null-guarded.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.navigator, this, true);

        navigatorList = (DragSortListView) findViewById(R.id.navigatorList);
        navigatorDoneReorder = (Button) findViewById(R.id.navigatorDoneReorder);

        // From here the onEvent methods receive events posted to the default bus. clearAll undoes
        // this.
        EventBus.getDefault().register(this);

        navigatorDoneReorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the same toggle event the footer posts, so the toggle goes through onEvent
                // instead of calling setEditMode directly, and the current footer listener is
                // handed back with it.
                NavigatorSwitchEditEvent navigatorSwitchEditEvent = new NavigatorSwitchEditEvent();
                navigatorSwitchEditEvent.setNavigatorEditModeListener(navigatorEditModeListener);
                EventBus.getDefault().post(navigatorSwitchEditEvent);

            }
        });

        // The controlEditMode call at the end of init turns dragging off again, because editMode
        // starts false.
        navigatorList.setDragEnabled(true);

        navigatorList.setDragListener(new DragSortListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                Logger.log("feduau drag from="+from+" to="+to);
            }
        });

        navigatorList.setDropListener( new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                Logger.log("feduau from="+from+" to="+to);

                // A drop at its own position does not count as a reorder, but the adapter's
                // reorder still runs.
                if(from!=to) wasReodered=true;

                // from and to are list positions that include the header row at 0. The adapter
                // subtracts one to index feedsOrder.
                navigatorAdapter.reorder(from, to);
                navigatorAdapter.notifyDataSetChanged();
            }
        });


        editMode = false;

        renderFeedTabs();
        controlEditMode();

    }



    public void onEvent(UpdateQueryViewsEvent updateQueryViewsEvent) {
        navigatorAdapter.notifyDataSetChanged();
    }


    /**
     * Each event flips the state, so two posts bring it back. The stored listener is replaced with
     * whatever the event carries, which may be null.
     */
    public void onEvent(NavigatorSwitchEditEvent navigatorSwitchEditEvent) {

        navigatorEditModeListener = navigatorSwitchEditEvent.getNavigatorEditModeListener();

        setEditMode(!editMode);

    }

    /**
     * Notifies the listener first so the footer label changes. It shows a hint toast only when
     * entering edit mode, then pushes the state to the adapter and the list.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if(navigatorEditModeListener!=null) {
            navigatorEditModeListener.onEditModeChanged(this.editMode);
        }

        Logger.log("gusua this.editMode="+this.editMode);

        if(this.editMode) {
            Toast toast = Toast.makeText(getContext(), "Перетаскивайте фиды, а потом нажмите ОК!", Toast.LENGTH_SHORT);
            toast.show();
        }

        controlEditMode();
    }

    /**
     * The adapter and list checks guard against null, but the last line assumes an adapter already
     * exists.
     */
    public void controlEditMode() {
        // надо залочить или разлочить драг

        if(navigatorAdapter!=null) {
            navigatorAdapter.setEditMode(editMode);
        }

        if(navigatorList!=null) {
            if(editMode) {
                navigatorList.setDragEnabled(true);
            } else {
                navigatorList.setDragEnabled(false);
            }
        }

        // The Done button is hidden in both modes, so leaving edit mode goes through the footer's
        // edit button.
        if(editMode) {
            navigatorDoneReorder.setVisibility(View.GONE);
        } else {
            navigatorDoneReorder.setVisibility(View.GONE);
        }

        navigatorAdapter.notifyDataSetChanged();
    }



    /**
     * A rebuild creates a new adapter whose order is copied from the composer again, so a drag
     * order not yet committed is lost.
     */
    public void onEvent(FeedsListChangedEvent feedsListChangedEvent) {
        renderFeedTabs();
    }

    public void onEvent(FeedsWasUpdatedEvent feedsWasUpdatedEvent) {
        renderFeedTabs();
    }

    /**
     * Resets the reorder flag so a later commitChanges does not save the order again.
     */
    public void clearOldEditions() {
        wasReodered = false;
    }

    /**
     * When the composer has no templates and the app is not offline, the load is scheduled 1150 ms
     * later on a Handler tied to the calling thread's Looper. When templates exist, feed models
     * are attached right away. When offline with no templates, nothing happens.
     */
    private void loadFeedTemplates() {
        if(FeedTemplatesComposer.getInstance().getFeedTemplatesComposed().size()==0) {
            if(!SettingsProvider.getInstance().isOffLineMode()) { // если нет подключения к сети, не надо и звать никого
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        makeTemplatesCall();
                    }
                }, 1150);
            }

        } else {
            populateFeedTemplates();
        }
    }

    /**
     * Attaches the composer's FeedModel to each item by feed id. If the composer has no such id,
     * its null result is stored as is.
     */
    private void populateFeedTemplates() {
        // добавляем в interestItemModels FeedModel

        if(interestItemModels!=null && interestItemModels.size()>0) {
            for(InterestItemModel interestItemModel: interestItemModels) {
                FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(interestItemModel.getFeedId());

                interestItemModel.setFeedModel(feedModel);
            }

        }
    }

    /**
     * On success it sets the flag, attaches the models and posts UpdateFeedTemplatesDataEvent. On
     * error it only clears the flag, with no retry.
     */
    private void makeTemplatesCall() {

        FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler() {
            @Override
            public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplateModels) {

                feedTemplatesPopulated = true;

                populateFeedTemplates();

                EventBus.getDefault().post(new UpdateFeedTemplatesDataEvent());

            }

            @Override
            public void onError() {
                feedTemplatesPopulated = false;

            }
        }, false, SettingsProvider.getInstance().getLang(), true);

    }



    /**
     * Example: items A deleted, B with an edited query, C unchanged. This yields delete [A] and
     * update [B]. B's update is sent only after the delete succeeds, and commitFeedListChanges is
     * skipped because the delete list is not empty.
     */
    public void commitChanges() {

        // если фид был удален, то помещаем его id в список feedIdsToDelete
        // если был изменен сам запрос, то помещаем его id в список feedIdsToUpdate
        // в конце по полученным спискам организуем вызовы к контроллерам



        Logger.log("nlaby closed");

        // These lists are final because the deleteFeed callback reads feedIdsToUpdate later.
        final List<String> feedIdsToDelete = new ArrayList<>();
        final List<String> feedIdsToUpdate = new ArrayList<>();


        if(wasReodered) {
            GA.getInstance().sendEvent(GA.UI_ACTIONS, "Navigation reodered", "", 0L);

            // The order is saved before any delete or update call is made.
            SettingsProvider.getInstance().setFeedsOrder(navigatorAdapter.getFeedsOrder());
        }


        for(InterestItemModel interestItemModel: interestItemModels) {

            FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(interestItemModel.getFeedId());
            // A feed the composer no longer knows goes into neither list.
            if(feedModel==null) continue;

            Logger.log("nlaby feedModel="+feedModel.getName());

            if(interestItemModel.isWasDeleted()) {
                Logger.log("nlaby wasDELETED");
                feedIdsToDelete.add(interestItemModel.getFeedId());
                // Skipping here keeps a deleted feed out of the update list, so no id lands in
                // both.
                continue;
            } else {
                Logger.log("nlaby was NOT DELETED");
            }


            // An unchanged query adds nothing, so only feeds with edited queries get
            // updateQueryFromEdit and a refresh.
            boolean queryIdentical = QueryModels.compareQueries( feedModel.getQuery(), feedModel.getQueryCloned() );

            Logger.log("nlaby queryIdentical="+queryIdentical);

            if(!queryIdentical) {

                FeedComposer.getInstance().updateQueryFromEdit(interestItemModel.getFeedId());

                feedIdsToUpdate.add(interestItemModel.getFeedId());

            }

        }



        // Names for analytics are looked up before deleteFeed is called, while the feeds still
        // resolve.
        for(String feedId: feedIdsToDelete) {
            FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
            if(feedModel!=null) {
                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed deleted manually", feedModel.getName(), 0L);
            }
        }

        for(String feedId: feedIdsToUpdate) {
            FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
            if(feedModel!=null) {
                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed updated manually", feedModel.getName(), 0L);
            }
        }

        if(feedIdsToDelete.size()>0) {
            FeedComposer.getInstance().deleteFeed(feedIdsToDelete, new FeedComposer.HaveApiResults() {
                @Override
                public void onApiResultOk() {

                    HaveAllFreshFeedsEvent haveAllFreshFeedsEvent =new HaveAllFreshFeedsEvent();
                    // Asks listeners to reload the feed list after a successful delete.
                    haveAllFreshFeedsEvent.setNeedReloadFeedsList(true);
                    EventBus.getDefault().post(haveAllFreshFeedsEvent);

                    // Pending updates go out only after a successful delete. On failure they are
                    // dropped, because onApiResultFail does nothing.
                    if(feedIdsToUpdate.size()>0) {
                        updateFeeds(null, null, feedIdsToUpdate, null);
                    }


                }

                @Override
                public void onApiResultFail() {
                }
            });
        } else {
            if(feedIdsToUpdate.size()>0) {
                updateFeeds(null, null, feedIdsToUpdate, null);
            }
        }

        // When something was deleted, commitFeedListChanges is not called here even if the list
        // was reordered.
        if(feedIdsToDelete.size()==0 && wasReodered) { // т.е. все что не было удалено должно остаться на месте
            FeedComposer.getInstance().commitFeedListChanges();
        }



    }

    /**
     * Callers here pass only the ids to update. Both callbacks are empty, so the result is ignored
     * by this view.
     */
    private void updateFeeds(List<FeedTemplateModel> feedTemplateModelsToAdd, List<StreamModel> streamModelsSave, List<String> feedIdsToUpdate, List<String> searhes) {

        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(feedTemplateModelsToAdd, streamModelsSave, feedIdsToUpdate, null, searhes, true, new FeedComposer.HaveFeedsApiResults() {
            @Override
            public void onApiResultOk(List<FeedModel> feedModels) {

            }

            @Override
            public void onApiResultFail() {

            }
        });

    }


    /* UI */

    public void renderFeedTabs() {
        // Recreates the list if clearAll nulled it.
        if(interestItemModels==null) interestItemModels = new ArrayList<>();

        // The list is refilled in place with new items, so any deleted marks from a previous
        // session are dropped.
        interestItemModels.clear();

        List<String> feedIds = FeedComposer.getInstance().getOnlyRegularFids();

        // первичное создание interestItemModels
        if(feedIds!=null && feedIds.size()>0) {
            // Items start with only a feed id. loadFeedTemplates attaches their feed models now or
            // after the templates arrive.
            for (String feedId: feedIds) {

                FeedComposer.getInstance().getFeedModelById(feedId);


                InterestItemModel interestItemModel = new InterestItemModel();
                interestItemModel.setFeedId(feedId);

                interestItemModels.add(interestItemModel);

            }
        }

        initAdapter(interestItemModels, 4);
        loadFeedTemplates();

    }

    /**
     * clearList runs first so the old adapter and the visible rows release their references. The
     * new adapter receives the current editMode before it is set on the list.
     */
    public void initAdapter(List<InterestItemModel> interestItemModels, int pos) {

        Logger.log("gusua in");

        clearList();

        navigatorAdapter = new NavigatorAdapter(context, interestItemModels);
        navigatorAdapter.setEditMode(editMode);
        navigatorList.setAdapter(navigatorAdapter);

    }

    @Override
    public void clearAll() {
        clearList();
        navigatorAdapter = null;
        navigatorList = null;
        EventBus.getDefault().unregister(this);
        context = null;
        if(interestItemModels!=null) interestItemModels.clear();
        interestItemModels = null;
    }

    public void clearList() {

        Logger.log("gusua");

        // Posted before the adapter and rows are cleared.
        EventBus.getDefault().post(new DeRegisterEventBusEvent());

        if(navigatorAdapter!=null) navigatorAdapter.clearAll();

        if(navigatorList!=null) {
            navigatorList.getFirstVisiblePosition();
            int count = navigatorList.getChildCount();
            Logger.log("gusua in count="+count);
            // Only children currently attached to the list are visited, and each one that
            // implements Clearable is cleared.
            for(int i=0;i<count;i++) {
                if(navigatorList.getChildAt(i) instanceof Clearable) {
                    Logger.log("gusua in clearable!!");
                    Clearable clearable = (Clearable)navigatorList.getChildAt(i);
                    clearable.clearAll();
                }
            }

        }


    }


}
