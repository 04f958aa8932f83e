/*
 * Lets the user add a list of criteria either to one of the existing regular feeds or to a new
 * feed built from them. setModel must supply the source query, the criteria and the flags before
 * the view is created. onViewCreated wires a two-page pager (page 0 picks an existing feed in a
 * spinner, page 1 takes a new feed name) and the OK button, then renderModel fills the spinner and
 * chooses the starting page. On OK, the current page decides whether criteria are copied into a
 * chosen feed's query or turned into a new feed. With immediateCommit the result goes through
 * FeedComposer.generateFeedsFromTemplatesAdd, and the screen is closed by posting PopBackState on
 * the EventBus once the request succeeds.
 */
package com.drarotro.views.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.PopBackState;
import com.drarotro.events.StartPeriodicallyAskingForDocsEvent;
import com.drarotro.events.UpdateQueryViewsEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.CriteriaModels;
import com.drarotro.models.FeedModel;
import com.drarotro.models.QueryModel;
import com.drarotro.views.customs.SlidingTabLayout;
import com.drarotro.views.fragments.feed.FeedTabs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MoveCriteriaToQuery extends Fragment {
    /**
     * When true, each feed returned by a successful commit gets its own
     * StartPeriodicallyAskingForDocsEvent.
     */
    private boolean doPeriodicalUpdate;
    Spinner moveCriteriaFeeds;
    SlidingTabLayout slidingTabLayout;
    PagerTabStrip moveCriteriaPagerTabStrip;
    EditText moveCriteriaNewFeedName;
    ViewPager moveCriteriaPager;
    /**
     * A non-null id makes renderModel open page 0 with this feed preselected. Null opens page 1
     * with a name built from the first criteria's tags.
     */
    private String destinationFeedId;
    /**
     * Passed straight to copyCriteriasToQuery on page 0. It has no effect on page 1.
     */
    boolean deleteFromSource;
    boolean immediateCommit; //do feed update after copying

    /**
     * feedNames and feedIds are parallel arrays filled in the same loop, so a spinner position
     * indexes both of them.
     */
    private String[] feedNames;
    private String[] feedIds;
    private ArrayAdapter<String> feedsTitlesAdapter;
    /**
     * Source query for copyCriteriasToQuery. It is only used on page 0.
     */
    private QueryModel queryModelFrom;
    /**
     * Null here means setModel was never called, and renderModel then closes the screen.
     */
    private List<CriteriaModel> criteriaModels;
    Button moveCriteriaOk;
    /**
     * Only used as the first argument of the GA feed-added event.
     */
    private FeedRoots feedRoots;
    TextView moveCriteriaCriteria;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("ghrty lifecycle");
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("ghrty lifecycle");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.move_criteria_to_query, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moveCriteriaNewFeedName = (EditText)getView().findViewById(R.id.moveCriteriaNewFeedName);
        moveCriteriaPager = (ViewPager)getView().findViewById(R.id.moveCriteriaPager);
        moveCriteriaFeeds = (Spinner)getView().findViewById(R.id.moveCriteriaFeeds);
        moveCriteriaOk = (Button)getView().findViewById(R.id.moveCriteriaOk);
        moveCriteriaCriteria = (TextView)getView().findViewById(R.id.moveCriteriaCriteria);
        slidingTabLayout = (SlidingTabLayout)getView().findViewById(R.id.moveCriteriaSlidingTabLayout);
        MoveCriteriaToQueryAdapter moveCriteriaToQueryAdapter = new MoveCriteriaToQueryAdapter(getView());
        // Keeps up to 10 pages on each side alive, so the pages are not destroyed and recreated
        // when switching tabs.
        moveCriteriaPager.setOffscreenPageLimit(10);
        moveCriteriaPager.setAdapter(moveCriteriaToQueryAdapter);
        slidingTabLayout.setTabTextColor(Color.WHITE);
        slidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        slidingTabLayout.setDistributeEvenly(true);
        // The tab strip is attached after the adapter is set, so it builds its tabs from the
        // adapter's pages.
        slidingTabLayout.setViewPager(moveCriteriaPager);
        // A touch release on the fragment's root that no child view consumed closes the screen.
        // Returning true consumes every event on the root, not only ACTION_UP.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EventBus.getDefault().post(new PopBackState());
                }
                return true;
            }
        });
        moveCriteriaOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The visible pager page chooses the action: 0 adds to an existing feed, 1 creates
                // a new one. Any other page does nothing.
                final int feedSelectorPos = moveCriteriaPager.getCurrentItem();
                if (feedSelectorPos == 0) {
                    Logger.log("folalce selected feed");
                    int pos = moveCriteriaFeeds.getSelectedItemPosition();
                    // If there are no regular feeds, feedIds is empty and no feed is selected, so
                    // there is nothing to add to.
                    if (pos < 0) {
                        return;
                    }
                    // The spinner position maps back to a feed id through the array built in
                    // renderModel.
                    String feedId = feedIds[pos];
                    FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
                    Logger.log("folalce copyTo feedModel=" + feedModel.getName());
                    // The criteria go into the feed's cloned query. With immediateCommit,
                    // updateQueryFromEdit is called right after with the feed's id.
                    FeedComposer.getInstance().copyCriteriasToQuery(queryModelFrom, feedModel.getQueryCloned(),
                            criteriaModels, deleteFromSource);
                    if (immediateCommit) {
                        FeedComposer.getInstance().updateQueryFromEdit(feedModel.get_id());
                        //GA
                        if (criteriaModels != null && criteriaModels.size() > 0) {
                            CriteriaModel criteriaModel = criteriaModels.get(0);
                            GA.getInstance().sendFeedAdded(MoveCriteriaToQuery.this.feedRoots,
                                    CriteriaModels.getReadableName(criteriaModel));
                        }
                        //GA end
                        Logger.log("folalce immediateCommit");
                        List<String> feedsListUpdate = new ArrayList<>();
                        feedsListUpdate.add(feedModel.get_id());
                        // Only the third list (ids of feeds to update) is filled, so this request
                        // updates the one chosen feed.
                        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, null, feedsListUpdate, null,
                                null, true, new FeedComposer.HaveFeedsApiResults() {
                            @Override
                            public void onApiResultOk(List<FeedModel> feedModels) {
                                // The callback runs after the request returns. Any exception
                                // thrown here, such as a missing activity for the toast, is logged
                                // and not rethrown.
                                try {
                                    Logger.log("folalce onApiResultOk");
                                    //After Api operation Move Criteria To Query
                                    PopBackState popBackState = new PopBackState();
                                    // The pop event carries FeedTabs.fmId, unlike the plain
                                    // PopBackState used on the non-commit path.
                                    popBackState.setFmId(FeedTabs.fmId);
                                    EventBus.getDefault().post(popBackState);
                                    Toast toast = Toast.makeText(getActivity(),
                                            "Фид обновлен" ,
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                    //start for tracking read
                                    if (doPeriodicalUpdate) {
                                        // Iterates over the feeds returned by the API, not over
                                        // the feed chosen in the spinner.
                                        for (FeedModel feedModel : feedModels) {
                                            StartPeriodicallyAskingForDocsEvent startPeriodicallyAskingForDocsEvent =
                                                    new StartPeriodicallyAskingForDocsEvent();
                                            startPeriodicallyAskingForDocsEvent.setFeedId(feedModel.get_id());
                                            EventBus.getDefault().post(startPeriodicallyAskingForDocsEvent);
                                        }
                                    }
                                    // start for update for tracking read end
                                } catch (Exception e) {
                                    Logger.log("folalce Exception " + e.getMessage());
                                }
                            }

                            @Override
                            public void onApiResultFail() {
                                Logger.log("folalce onApiResultFail");
                            }
                        });
                    } else {
                        Logger.log("folalce not immediateCommit");
                        // Without a commit there is no request: the screen closes at once and
                        // UpdateQueryViewsEvent lets the query views redraw with the copied
                        // criteria.
                        EventBus.getDefault().post(new PopBackState());
                        EventBus.getDefault().post(new UpdateQueryViewsEvent());
                    }
                } else if (feedSelectorPos == 1) {
                    Logger.log("folalce selected feed");
                    // Builds a feed model from all the criteria, named with whatever the user
                    // typed, which may be empty.
                    FeedModel feedModel = FeedComposer.getInstance().initCriteriaFeed(criteriaModels, null, null,
                            moveCriteriaNewFeedName.getText().toString());
                    // The model is left without an id before it is passed on in the fourth list of
                    // generateFeedsFromTemplatesAdd.
                    feedModel.set_id(null);
                    if (immediateCommit) {
                        //GA
                        if (criteriaModels != null && criteriaModels.size() > 0) {
                            CriteriaModel criteriaModel = criteriaModels.get(0);
                            GA.getInstance().sendFeedAdded(MoveCriteriaToQuery.this.feedRoots,
                                    CriteriaModels.getReadableName(criteriaModel));
                        }
                        //GA end
                        Logger.log("folalce immediateCommit");
                        List<FeedModel> tmpCriteraFeedModels = new ArrayList<FeedModel>();
                        tmpCriteraFeedModels.add(feedModel);
                        // Here only the fourth list (feed models) is filled, unlike the page-0
                        // call, which passes feed ids.
                        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, null, null, tmpCriteraFeedModels,
                                null, true, new FeedComposer.HaveFeedsApiResults() {
                            @Override
                            public void onApiResultOk(List<FeedModel> feedModels) {
                                try {
                                    Logger.log("folalce onApiResultOk");
                                    //After Api operation Move Criteria To Query
                                    PopBackState popBackState = new PopBackState();
                                    popBackState.setFmId(FeedTabs.fmId);
                                    EventBus.getDefault().post(popBackState);
                                    Toast toast = Toast.makeText(getActivity(),
                                            "Feed is added to you feed tabs" ,
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                    //start for tracking read
                                    if (doPeriodicalUpdate) {
                                        for (FeedModel feedModel : feedModels) {
                                            StartPeriodicallyAskingForDocsEvent startPeriodicallyAskingForDocsEvent =
                                                    new StartPeriodicallyAskingForDocsEvent();
                                            startPeriodicallyAskingForDocsEvent.setFeedId(feedModel.get_id());
                                            EventBus.getDefault().post(startPeriodicallyAskingForDocsEvent);
                                        }
                                    }
                                    // start for update for tracking read end
                                } catch (Exception e) {
                                    Logger.log("folalce Exception " + e.getMessage());
                                }
                            }

                            @Override
                            public void onApiResultFail() {
                                Logger.log("folalce onApiResultFail");
                            }
                        });
                    }
                }

            }
        });
        renderModel();
    }

    /**
     * Hides the soft keyboard using the window token of the fragment's view. It needs both an
     * attached activity and a created view.
     */
    public void hideKeyboard() {
        Logger.log("ftagc");
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends one feed model the same way as the page-1 commit, but without the GA event or the
     * periodic-update events.
     */
    private void sendRequest(FeedModel feedModel) {
        Logger.log("folalce");
        Logger.log("folalce immediateCommit");
        List<FeedModel> tmpCriteraFeedModels = new ArrayList<FeedModel>();
        tmpCriteraFeedModels.add(feedModel);
        FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, null, null, tmpCriteraFeedModels,
                null, true, new FeedComposer.HaveFeedsApiResults() {
            @Override
            public void onApiResultOk(List<FeedModel> feedModels) {
                try {
                    Logger.log("folalce onApiResultOk");
                    //After Api operation Move Criteria To Query
                    PopBackState popBackState = new PopBackState();
                    popBackState.setFmId(FeedTabs.fmId);
                    EventBus.getDefault().post(popBackState);
                    Toast toast = Toast.makeText(getActivity(),
                            "Feed is added to you feed tabs" ,
                            Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    Logger.log("folalce Exception " + e.getMessage());
                }
            }

            @Override
            public void onApiResultFail() {
                Logger.log("folalce onApiResultFail");
            }
        });
    }

    /**
     * Fills the criteria caption, the feed spinner and the default new-feed name from the fields
     * set by setModel, then picks the starting page.
     */
    private void renderModel() {
        // Restored by the system (process restore) without setModel: the criteria and source
        // query were objects of the screen that opened it, so this dialog closes.
        if (criteriaModels == null) {
            getFragmentManager().popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        // Only the first criteria is used for the caption and the default name. An empty list
        // throws NoSuchElementException here.
        CriteriaModel criteriaModel = criteriaModels.iterator().next();
        if (criteriaModel != null) {
            moveCriteriaCriteria.setText("Добавить " + CriteriaModels.getReadableName(criteriaModel) + " в:");
        }

        // Both arrays are sized from getOnlyRegularFids, which is read again for the loop below.
        // The sizes match only if that list does not change in between.
        feedNames = new String[FeedComposer.getInstance().getOnlyRegularFids().size()];
        feedIds = new String[FeedComposer.getInstance().getOnlyRegularFids().size()];
        feedsTitlesAdapter =
                new ArrayAdapter<String>(getActivity(), R.layout.spinner_my_item, feedNames);
        // For regular ids [a, b, c] and destinationFeedId b, the loop ends with selectedFeedPos 1.
        // If no id matches, the selection stays at 0.
        int adapterPos = 0;
        int selectedFeedPos = 0;
        for (String feedId : FeedComposer.getInstance().getOnlyRegularFids()) {
            FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
            feedNames[adapterPos] = feedModel.getName();
            feedIds[adapterPos] = feedId;
            if (feedId.equals(destinationFeedId)) {
                selectedFeedPos = adapterPos;
            }
            adapterPos++;
        }
        moveCriteriaFeeds.setAdapter(feedsTitlesAdapter);

        if (destinationFeedId != null) {
            moveCriteriaPager.setCurrentItem(0);
        } else {
            moveCriteriaPager.setCurrentItem(1);
            // With tags mapping to "x" and "y", the name field gets "x,y". Any exception, for
            // example from a null first criteria, leaves the field unchanged.
            try {
                List<String> tagValues = new ArrayList<String>();
                for (String tag : criteriaModel.getTags()) {
                    String tagValue = TagType.getValue(tag);
                    tagValues.add(tagValue);
                }
                String feedName = TextUtils.join(",", tagValues);
                moveCriteriaNewFeedName.setText(feedName);
            } catch (Exception e) {

            }
        }
        // The selection is applied after the adapter is set, so the position refers to the filled
        // arrays.
        moveCriteriaFeeds.setSelection(selectedFeedPos);
    }

    /**
     * Must run before the view is created, because onViewCreated calls renderModel. The values are
     * held only in fields and are not saved, so a restored instance finds criteriaModels null and
     * closes itself.
     */
    public void setModel(QueryModel queryModelFrom, List<CriteriaModel> criteriaModels,
                         String destinationFeedId, boolean deleteFromSource, boolean immediateCommit,
                         boolean doPeriodicalUpdate) {
        this.destinationFeedId = destinationFeedId;
        this.queryModelFrom = queryModelFrom;
        this.doPeriodicalUpdate = doPeriodicalUpdate;
        this.deleteFromSource = deleteFromSource;
        this.immediateCommit = immediateCommit;
        this.criteriaModels = criteriaModels;
    }

    public FeedRoots getFeedRoots() {
        return feedRoots;
    }

    /**
     * The value set here is what the GA feed-added events report on both commit paths.
     */
    public void setFeedRoots(FeedRoots feedRoots) {
        this.feedRoots = feedRoots;
    }
}
