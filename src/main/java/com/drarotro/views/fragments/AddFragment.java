/*
 * Lets the user add or remove feeds by ticking items in one of three lists: interests built from
 * feed templates, streams and searches. Radio buttons pick the visible list, and SettingsProvider
 * remembers the choice for the next visit. On OK, each item's current selection is compared with
 * its initial one to sort items into adds, criteria updates and deletions. Deletions are sent
 * first, and everything else is sent only once they succeed. While the view exists, EventBus
 * feed-update events refresh all three lists.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.drarotro.R;
import com.drarotro.common.ActionBarComposer;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.events.FeedsWasUpdatedEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.InterestItemModel;
import com.drarotro.models.SearchItemModel;
import com.drarotro.models.StreamItemModel;
import com.drarotro.models.StreamModel;
import com.drarotro.views.blocks.InterestsList;
import com.drarotro.views.blocks.MyActionBar;
import com.drarotro.views.blocks.SearchList;
import com.drarotro.views.blocks.StreamsList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddFragment extends Fragment{
	/**
	 * Each of the three lists shares one screen area; setInterests, setSites or setSearches makes
	 * exactly one visible and leaves the other two gone.
	 */
	private InterestsList interestsList;
	private StreamsList streamsList;
	private SearchList searchList;
	/**
	 * Radio buttons for the three lists. Their checked state is set in code by the set* methods as
	 * well as by taps, so they stay mutually exclusive.
	 */
	private RadioButton interestsAddButt2;
	private RadioButton sourcesAddButt2;
	private RadioButton searchesAddButt2;
	private Button addOk;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("ghrty lifecycle");
	}

	/**
	 * Dereferences all three lists; the fragment is registered only from onViewCreated to
	 * onDestroyView, while they exist.
	 */
	public void onEvent(FeedsWasUpdatedEvent feedsWasUpdatedEvent){
		Logger.log("njyes post FeedsWasUpdatedEvent");
		interestsList.updateData();
		streamsList.updateData();
		searchList.updateData();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log("ghrty lifecycle");
		View view = inflater.inflate(R.layout.add_fragment, container, false);
		// The action bar is fetched only to read its top padding for the HOME_FEEDS_SCREEN state,
		// so the content starts below it.
		MyActionBar myActionBar = ActionBarComposer.getInstance().getActionBar("FeedTabsFm", null, null);
		int paddingToSet = myActionBar.getPaddingFor(MyActionBar.State.HOME_FEEDS_SCREEN);
		view.setPadding(0, paddingToSet, 0, 0);
		return view;
	}


	/**
	 * Acts only on a tap that leaves the button checked: it stores the matching preferred add
	 * type, then switches the list. Views with any other id fall through the switch and change
	 * nothing.
	 */
	public void radioClickHandler(View view){
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.interestsAddButt2:
                if (checked){
					SettingsProvider.getInstance().setPreferableAddType(SettingsProvider.PreferableAddType.INTRESTS);
					setInterests();
				}
                break;
            case R.id.sourcesAddButt2:
            	if (checked){
            		SettingsProvider.getInstance().setPreferableAddType(SettingsProvider.PreferableAddType.SITES);
					setSites();
				}
                break;
            case R.id.searchesAddButt2:
				if (checked){
					SettingsProvider.getInstance().setPreferableAddType(SettingsProvider.PreferableAddType.SEARCHES);
					setSearches();
				}
				break;
        }	
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.log("xxx");
		interestsAddButt2 = (RadioButton)getView().findViewById(R.id.interestsAddButt2);
		sourcesAddButt2 = (RadioButton)getView().findViewById(R.id.sourcesAddButt2);
		searchesAddButt2 = (RadioButton)getView().findViewById(R.id.searchesAddButt2);

		interestsList = (InterestsList)getView().findViewById(R.id.addInterestsView);
		streamsList = (StreamsList)getView().findViewById(R.id.addStreamsView);
		searchList = (SearchList)getView().findViewById(R.id.addSearchView);
		addOk = (Button)getView().findViewById(R.id.addOk);
		addOk.setVisibility(View.VISIBLE);
		// Registered with each new view, as onDestroyView unregisters, so a view recreated from the
		// back stack still gets the feed updates.
		EventBus.getDefault().register(this);
		
		Logger.log("xxx 1");
		// Set before any set* call below, so it is in place before interestsList.initData can run.
		interestsList.setStartScreen(false);
		// Restores the last chosen list. Any other value, including null, falls back to the
		// interests list.
		SettingsProvider.PreferableAddType preferableAddType = SettingsProvider.getInstance().getPreferableAddType();
		if (preferableAddType == SettingsProvider.PreferableAddType.INTRESTS){
			setInterests();
		}else if (preferableAddType == SettingsProvider.PreferableAddType.SITES){
			setSites();
		}else if (preferableAddType == SettingsProvider.PreferableAddType.SEARCHES){
			setSearches();
		}else{
			setInterests();
		}
		Logger.log("xxx 3");
		
		addOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Logger.log("onClick");
				// Collects the changes from all three lists before any API call. searhes and
				// streamModelsSave are filled further down.
				List<FeedTemplateModel> feedTemplateModelsToAdd = new ArrayList<FeedTemplateModel>();
				List<StreamModel> streamModelsToAdd = new ArrayList<StreamModel>();
				List<String> feedIdsToUpdate = new ArrayList<String>();
				List<String> feedIdsToDelete = new ArrayList<String>();
				if (interestsList != null && interestsList.getInterestItemModels() != null){
					for (InterestItemModel interestItemModel : interestsList.getInterestItemModels()){
						// Each interest is one of three transitions: newly selected is an add,
						// kept with changed criteria is an update, deselected is a delete. An item
						// selected before and after with unchanged criteria matches none of them
						// and is skipped.
						if (interestItemModel.isUserSelected() && !interestItemModel.isInitiallyUserSelected()){
							// The item's chosen criteria replace the template's, so the queued
							// template carries the user's selection.
							interestItemModel.getFeedTemplateModel().getSelectedCriteriaIds().clear();
							interestItemModel.getFeedTemplateModel().getSelectedCriteriaIds().addAll(interestItemModel.getSelectedCriteriaIds());
							feedTemplateModelsToAdd.add(interestItemModel.getFeedTemplateModel());
						}
						if (interestItemModel.isInitiallyUserSelected() && interestItemModel.isUserSelected()
								&& interestItemModel.isCriteriasWasUpdated()){
							
							// Every feed built from this template gets the new criteria ids
							// locally, and each of those ids is queued for the server-side update.
							List<String> feedIds = FeedTemplatesComposer.getInstance().getFeedIdsContainingTemplate(interestItemModel.getFeedTemplateModel().getId());
							for (String feedId : feedIds){
								FeedComposer.getInstance().updateCriteriaIds(feedId, interestItemModel.getSelectedCriteriaIds());
							}
							feedIdsToUpdate.addAll(feedIds); 
						}
						// Criteria are copied as for an add, and every feed built from this
						// template is queued for deletion.
						if (!interestItemModel.isUserSelected() && interestItemModel.isInitiallyUserSelected()){
							interestItemModel.getFeedTemplateModel().getSelectedCriteriaIds().clear();
							interestItemModel.getFeedTemplateModel().getSelectedCriteriaIds().addAll(interestItemModel.getSelectedCriteriaIds());
							feedIdsToDelete.addAll(FeedTemplatesComposer.getInstance().getFeedIdsContainingTemplate(interestItemModel.getFeedTemplateModel().getId()));
						}
					}					
				}
				
				List<String> searhes = new ArrayList<String>();
				if (searchList != null && searchList.getSearchItemModels() != null){
					for (SearchItemModel searchItemModel : searchList.getSearchItemModels()){
						// A new search is queued by its tag string only when it has no feed yet
						// and the tag is non-null.
						if (searchItemModel.isUserSelected() && !searchItemModel.isInitiallyUserSelected() && searchItemModel.getFeedModel() == null
								&& searchItemModel.getPopularSearchTag() != null){
							searhes.add(searchItemModel.getPopularSearchTag());
						}
						// A deselected search is removed by deleting the feed it carries.
						if (!searchItemModel.isUserSelected() && searchItemModel.isInitiallyUserSelected()){
							feedIdsToDelete.add(searchItemModel.getFeedModel().get_id());
						}
					}
				}
				
				List<StreamModel> streamModelsSave = new ArrayList<StreamModel>();
				if (streamsList != null && streamsList.getStreamItemModels() != null){
					for (StreamItemModel streamItemModel : streamsList.getStreamItemModels()){
						// New streams are queued as models. A deselected stream deletes its feed
						// only if FeedComposer returns an id for it; a null id is skipped.
						if (streamItemModel.isUserSelected() && !streamItemModel.isInitiallyUserSelected()){
							streamModelsSave.add(streamItemModel.getStreamModel());
						}
						if (!streamItemModel.isUserSelected() && streamItemModel.isInitiallyUserSelected()){
							String feedId = FeedComposer.getInstance().getStreamFeedId(streamItemModel.getStreamModel());
							if (feedId != null){
								feedIdsToDelete.add(feedId);
							}
						}
					}
				}
				
				// These loops only log and send analytics for the collected changes; they leave
				// the lists unchanged.
				for (String feedId : feedIdsToDelete){
					FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
					Logger.log("molya delete feedId="+feedModel.getName());
					GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed deleted manually", feedModel.getName(), 0L);
				}
				
				for (String feedId : feedIdsToUpdate){
					FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
					Logger.log("molya update feedId="+feedModel.getName());
					GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed updated manually", feedModel.getName(), 0L);
				}
				
				for (FeedTemplateModel feedTemplateModel : feedTemplateModelsToAdd){
					Logger.log("molya add feedTemplateModel="+feedTemplateModel.getName());
					GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed from template added", feedTemplateModel.getName(), 0L);
				}
				
				for (StreamModel streamModel : streamModelsSave){
					Logger.log("molya add streamModel="+streamModel.getName());
					GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed from stream added", streamModel.getName(), 0L);
				}
				
				for (String search : searhes){
					Logger.log("molya search feedId="+search);
				}
				
				
				// Deletion runs first, and adds and updates start only from its success callback,
				// so they are never sent if deletion fails. Example: one deselected and one new
				// interest give a delete call, then a HaveAllFreshFeedsEvent with reload, then
				// updateFeeds with the one template.
				if (feedIdsToDelete.size() > 0){
					FeedComposer.getInstance().deleteFeed(feedIdsToDelete, new FeedComposer.HaveApiResults(){
						@Override
						public void onApiResultOk() {
							HaveAllFreshFeedsEvent haveAllFreshFeedsEvent = new HaveAllFreshFeedsEvent();
							haveAllFreshFeedsEvent.setNeedReloadFeedsList(true);
							EventBus.getDefault().post(haveAllFreshFeedsEvent);
							if (feedIdsToUpdate.size() > 0 || feedTemplateModelsToAdd.size() > 0 || streamModelsSave.size() > 0 || searhes.size() > 0){
								updateFeeds(feedTemplateModelsToAdd, streamModelsSave, feedIdsToUpdate, searhes);
								
							}
						}
						@Override
						public void onApiResultFail() {
						}
					});
				}else{
					// With nothing to delete, updateFeeds runs directly if any list is non-empty.
					// When all are empty, OK makes no API call.
					if (feedIdsToUpdate.size() > 0 || feedTemplateModelsToAdd.size() > 0 || streamModelsSave.size() > 0 || searhes.size() > 0){
						updateFeeds(feedTemplateModelsToAdd, streamModelsSave, feedIdsToUpdate, searhes);
					}
				}
			}
		});
		Logger.log("xxx 4");
		interestsAddButt2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				radioClickHandler(view);
			}		
		});
		sourcesAddButt2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				radioClickHandler(view);
			}		
		});
		searchesAddButt2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				radioClickHandler(view);
			}		
		});		
	}
	
	/**
	 * Passes the queued templates, streams, feed ids and search tags to
	 * generateFeedsFromTemplatesAdd in one call. Both result callbacks are empty.
	 */
	private void updateFeeds(List<FeedTemplateModel> feedTemplateModelsToAdd, List<StreamModel> streamModelsSave, List<String> feedIdsToUpdate, List<String> searhes){
		FeedComposer.getInstance().generateFeedsFromTemplatesAdd(feedTemplateModelsToAdd,  streamModelsSave, feedIdsToUpdate, null, searhes, true, new FeedComposer.HaveFeedsApiResults(){
			@Override
			public void onApiResultOk(List<FeedModel> fmodels) {
			}

			@Override
			public void onApiResultFail() {
			}
			
		});
	}
	
	/**
	 * Checks the interests button, unchecks the other two, shows only interestsList and loads its
	 * data. It is used both at start and on a radio tap.
	 */
	private void setInterests(){
		interestsAddButt2.setChecked(true);
		sourcesAddButt2.setChecked(false);
		searchesAddButt2.setChecked(false);
		interestsList.setVisibility(View.VISIBLE);
		streamsList.setVisibility(View.GONE);
		searchList.setVisibility(View.GONE);
		interestsList.initData();
	}
	
	/**
	 * Same as setInterests, but for the streams list.
	 */
	private void setSites(){
		interestsAddButt2.setChecked(false);
		sourcesAddButt2.setChecked(true);
		searchesAddButt2.setChecked(false);
		interestsList.setVisibility(View.GONE);
		streamsList.setVisibility(View.VISIBLE);
		searchList.setVisibility(View.GONE);
		streamsList.initData();		
	}
	
	/**
	 * Same as setInterests, but for the search list.
	 */
	private void setSearches(){
		interestsAddButt2.setChecked(false);
		sourcesAddButt2.setChecked(false);
		searchesAddButt2.setChecked(true);
		interestsList.setVisibility(View.GONE);
		streamsList.setVisibility(View.GONE);
		searchList.setVisibility(View.VISIBLE);
		searchList.initData();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("MyNews", "lifecycle AddFragment onDestroy");
	}

	@Override
	public void onDestroyView() {
		Logger.log("lifecycle");
		// Pairs with the register in onViewCreated.
		EventBus.getDefault().unregister(this);
		// Only interestsList is cleared here; the other two lists are left as they are.
		interestsList.clearAll();
		super.onDestroyView();
	}

	
}
