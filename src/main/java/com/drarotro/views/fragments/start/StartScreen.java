/*
 * A start screen where the user picks interests, sites or search tags from three lists, with one
 * list shown at a time. Three radio buttons switch the list and save the choice as the preferred
 * add type. On OK, each row's current selection is compared with its initial selection, which
 * sorts the rows into additions, criteria updates and deletions. FeedComposer is then asked to
 * delete and generate feeds, and bus events are posted to leave the screen or show it again. The
 * fragment is on the default EventBus from onViewCreated to onDestroyView and refreshes all three
 * lists on FeedsWasUpdatedEvent.
 */
package com.drarotro.views.fragments.start;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.events.FeedsWasUpdatedEvent;
import com.drarotro.events.RemoveStartScreenEvent;
import com.drarotro.events.ShowStartScreenEvent;
import com.drarotro.events.StartScreenSkipEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.InterestItemModel;
import com.drarotro.models.SearchItemModel;
import com.drarotro.models.StreamItemModel;
import com.drarotro.models.StreamModel;
import com.drarotro.views.blocks.InterestsList;
import com.drarotro.views.blocks.SearchList;
import com.drarotro.views.blocks.StreamsList;
import com.drarotro.views.customs.MyFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields stay null until onViewCreated looks them up, so nothing that touches them may
 * run earlier in the lifecycle.
 */
public class StartScreen extends MyFragment {
	
		public static String TAG = "StartScreen";
		Button startScreenOk;
		private StreamsList streamsList;
		private SearchList searchList;
		private InterestsList interestsList;
		/**
		 * The three tab buttons: setInterests, setSites and setSearch each leave exactly one of
		 * them checked.
		 */
		private RadioButton interestsAddButt2;
		private RadioButton sourcesAddButt2;
		private RadioButton searchStartButt2;
		
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	    	Log.i("MyNews", "lifecycle StartScreen onCreate");
	        super.onCreate(savedInstanceState);
    		// Runs once per fragment creation, so a view rebuilt after onDestroyView does not send
    		// it again.
    		GA.getInstance().sendView("StartScreen");
	        
		
		}
		
		@Override
	    public View onCreateView(LayoutInflater inflater,
	            ViewGroup container,
	            Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View rootView = inflater.inflate(R.layout.start_screen,
	                container, false);

	        
	        return rootView;
	        
		}
		
		@Override
		public void  onViewCreated(View view, Bundle savedInstanceState) {
			Log.i("MyNews", "StartScreen  onViewCreated");
			 // getView() already returns the view from onCreateView here, so these lookups search
			 // the same tree as the view parameter.
			 startScreenOk = (Button) getView().findViewById(R.id.startScreenOk);
			 interestsAddButt2 = (RadioButton)getView().findViewById(R.id.interestsStartButt2);
			 sourcesAddButt2 = (RadioButton)getView().findViewById(R.id.sourcesStartButt2);
			 searchStartButt2 = (RadioButton)getView().findViewById(R.id.searchStartButt2);	 
			 
			 streamsList = (StreamsList)getView().findViewById(R.id.startScreenAdStreamsView);
			 searchList = (SearchList)getView().findViewById(R.id.startScreenSearchView);
			 interestsList = (InterestsList)getView().findViewById(R.id.startScreenInterestsView);
			 // Registered with each new view, as onDestroyView unregisters.
			 EventBus.getDefault().register(this);
			 
			 // Set before setInterests below, which calls initData on this list.
			 interestsList.setStartScreen(true);
			 
			 // The screen always opens on the interests tab; the saved preferable add type is not
			 // read here.
			 setInterests();
			 
			 startScreenOk.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			
		    			// Becomes true if any row in any of the three lists is selected now,
		    			// whether it was new, kept or edited.
		    			boolean isSomeSelected = false;
		    			List<FeedTemplateModel> feedTemplateModelsToAdd = new ArrayList<FeedTemplateModel>();
		    			List<String> searhes = new ArrayList<String>();
		    			List<String> feedIdsToDelete = new ArrayList<String>();
		    			List<String> feedIdsToUpdate = new ArrayList<String>();
		    			
		    			//------------InterestsList
		    			if ( interestsList != null && interestsList.getInterestItemModels()!= null ) {
		    				// A row falls into at most one of the first three branches, because
		    				// they test different pairs of the current and initial flags. For
		    				// example, a row first selected and still selected with changed
		    				// criteria goes only to the update branch. A row that was never
		    				// selected and still is not matches none of them.
		    				for (InterestItemModel interestItemModel: interestsList.getInterestItemModels()) {
		    					if ( interestItemModel.isUserSelected() && ! interestItemModel.isInitiallyUserSelected() ) {
		    						
		    						//сохранить выбранные критерии
		    						interestItemModel.getFeedTemplateModel().getSelectedCriteriaIds().clear();
		    						// Clearing before addAll replaces the template's criteria with
		    						// the row's rather than merging them.
		    						interestItemModel.getFeedTemplateModel().getSelectedCriteriaIds().addAll( interestItemModel.getSelectedCriteriaIds() );
		    						// запланировать генерацию шаблона
		    						feedTemplateModelsToAdd.add(interestItemModel.getFeedTemplateModel());
		    					}

		    					if ( interestItemModel.isInitiallyUserSelected() && interestItemModel.isUserSelected() && interestItemModel.isCriteriasWasUpdated() ) {
		    						
		    						// One template can back several feeds, so every feed built
		    						// from it gets the new criteria ids and is queued for update.
		    						List<String> updatedFeedsIds = FeedTemplatesComposer.getInstance().getFeedIdsContainingTemplate( interestItemModel.getFeedTemplateModel().getId() );
		    						//сохранить выбранные критерии
		    						for (String updateFeedId: updatedFeedsIds) {
		    							FeedComposer.getInstance().updateCriteriaIds(updateFeedId , interestItemModel.getSelectedCriteriaIds() );
		    						}
		    						
		    						feedIdsToUpdate.addAll(updatedFeedsIds);
		    					}
		    					
		    					// The template's criteria are overwritten here as well, and every
		    					// feed containing the template is queued for deletion.
		    					if ( ! interestItemModel.isUserSelected() && interestItemModel.isInitiallyUserSelected() ) {
		    						//сохранить выбранные критерии
		    						interestItemModel.getFeedTemplateModel().getSelectedCriteriaIds().clear();
		    						interestItemModel.getFeedTemplateModel().getSelectedCriteriaIds().addAll( interestItemModel.getSelectedCriteriaIds() );
		    						//отметить на удаление
		    						feedIdsToDelete.addAll( FeedTemplatesComposer.getInstance().getFeedIdsContainingTemplate(interestItemModel.getFeedTemplateModel().getId() ));
		    					}
		    					
		    					if (interestItemModel.isUserSelected()) {
		    						isSomeSelected = true;
		    					}
		    				}
		    			}
		    			//------------\InterestsList
		    			
		    			//------------SearchList
		    			if ( searchList != null && searchList.getSearchItemModels()!= null ) {
		    				for (SearchItemModel searchItemModel: searchList.getSearchItemModels()) {
		    					// A newly checked search row adds its tag only if it has no feed
		    					// yet and has a popular tag; any other newly checked row adds
		    					// nothing.
		    					if (searchItemModel.isUserSelected() && !searchItemModel.isInitiallyUserSelected() && searchItemModel.getFeedModel() == null && searchItemModel.getPopularSearchTag() != null) {
		    						searhes.add(searchItemModel.getPopularSearchTag());
		    					}
		    					
		    					// Unchecking a row that was selected at first queues its own feed
		    					// id for deletion.
		    					if (!searchItemModel.isUserSelected() && searchItemModel.isInitiallyUserSelected() ) {
		    						feedIdsToDelete.add(searchItemModel.getFeedModel().get_id());
		    					}
		    					
		    					if (searchItemModel.isUserSelected()) {
		    						isSomeSelected = true;
		    					}
		    				}
		    			}
		    			//------------\SearchList

		    			//------------StreamsList		    			
		    			List<StreamModel> streamModelsSave = new ArrayList<StreamModel>();
		    			if ( streamsList != null && streamsList.getStreamItemModels()!= null ) {
		    				for (StreamItemModel streamItemModel: streamsList.getStreamItemModels()) {
		    					
		    					// Newly checked sites are kept as StreamModels and passed to
		    					// generation below.
		    					if ( streamItemModel.isUserSelected() && !streamItemModel.isInitiallyUserSelected() ) {
		    						streamModelsSave.add(streamItemModel.getStreamModel() );
		    					}
		    					
		    					if ( ! streamItemModel.isUserSelected() && streamItemModel.isInitiallyUserSelected() ) {
		    						String deleteFeedId = FeedComposer.getInstance().getStreamFeedId(streamItemModel.getStreamModel());
		    						// A null feed id is skipped, so unchecking a site that maps to
		    						// no feed adds nothing to delete.
		    						if (deleteFeedId != null)
		    							feedIdsToDelete.add(deleteFeedId);
		    					}
		    					
		    					if (streamItemModel.isUserSelected()) {
		    						isSomeSelected = true;
		    					}
		    				}
		    			}
		    			//------------\StreamsList

		    			for (String feedId: feedIdsToDelete) {
		    				FeedModel feedModel = FeedComposer.getInstance().getFeedModelById( feedId );
		    				Logger.log("molya delete feedId=" + feedModel.getName());
		    			}
		    			
		    			for (String feedId: feedIdsToUpdate) {
		    				FeedModel feedModel = FeedComposer.getInstance().getFeedModelById( feedId );
		    				Logger.log("molya update feedId=" + feedModel.getName());
		    			}
						
		    			for (FeedTemplateModel feedTemplateModel : feedTemplateModelsToAdd) {
		    				Logger.log("molya add feedTemplateModel=" + feedTemplateModel.getName());
		    			}	
		    			
		    			for (StreamModel streamModel : streamModelsSave) {
		    				Logger.log("molya add streamModel=" + streamModel.getName());
		    			}
		    			
		    			// Unchecked subscriptions are deleted once the user goes on (something
		    			// is still selected); the feed list drops them when the server confirms.
		    			if (isSomeSelected && feedIdsToDelete.size() > 0) {
		    				// The screen does not wait for this call: both callbacks are empty,
		    				// and the code below runs at once.
		    				FeedComposer.getInstance().deleteFeed(feedIdsToDelete, new FeedComposer.HaveApiResults() {
		    					@Override
		    					public void onApiResultOk() {
		    					}
		    					@Override
		    					public void onApiResultFail() {
		    					}
		    				});
		    			}

		    			// Runs on every OK press, before either branch below.
		    			SettingsProvider.getInstance().resetSelectedFeedId();
		    			
		    			// Additions and edited subscriptions count here. If the user only unchecked
		    			// rows, the screen is skipped without any generation call.
		    			if ( searhes.size() <= 0 && feedTemplateModelsToAdd.size() <= 0 && streamModelsSave.size() <= 0 && feedIdsToUpdate.size() <= 0 ) {
		    				if ( isSomeSelected ) {
		    					EventBus.getDefault().post(new StartScreenSkipEvent());
		    				} else {
		    					// The message asks the user to select at least one interest, site
		    					// or tag.
		    					Toast toast = Toast.makeText(getActivity(), "Выберите хотябы один интерес, сайт или тег!", Toast.LENGTH_SHORT);
		    					toast.show();
		    				}
		    			} else {
		    				SettingsProvider.getInstance().setSelectedFeedId("");
		    				// Posted before the generation call, so removing the screen does not
		    				// wait for its result.
		    				EventBus.getDefault().post(new RemoveStartScreenEvent());
		    				// The skip event is posted only on success. On failure the start
		    				// screen is shown again, so the user can retry.
		    				FeedComposer.getInstance().generateFeedsFromTemplatesAdd(feedTemplateModelsToAdd, streamModelsSave, feedIdsToUpdate, null, searhes, false, new FeedComposer.HaveFeedsApiResults() {
		    					
		    					@Override
		    					public void onApiResultOk(List<FeedModel> feedModels) {
			    					EventBus.getDefault().post(new StartScreenSkipEvent());
		    					}
		    					
		    					@Override
		    					public void onApiResultFail() {
		    						EventBus.getDefault().post(new ShowStartScreenEvent());
		    					}
		    				});
		    			}
		    			
					}
		    	});
			  
			 interestsAddButt2.setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
						radioClickHandler(v);
					}
					});
					
			 sourcesAddButt2.setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
			    		radioClickHandler(v);
					}
					});
			
			 searchStartButt2.setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
			    		radioClickHandler(v);
					}
					});
			
		super.onViewCreated(view, savedInstanceState);
				
		}
		
		
		/**
		 * Acts only when the clicked button is now checked: it saves the preferred add type and
		 * switches to the matching list. A click that leaves the button unchecked does nothing.
		 * The view must be a RadioButton, or the cast fails.
		 */
		public void radioClickHandler(View view) {
			
		    boolean checked = ((RadioButton) view).isChecked();
		    // Any id other than the three tab buttons falls through the switch with no effect.
		    switch(view.getId()) {
		        case R.id.interestsStartButt2:
		            if (checked) {
		            	SettingsProvider.getInstance().setPreferableAddType( SettingsProvider.PreferableAddType.INTRESTS );
		            	setInterests();
		            }
		            
		            break;
		        case R.id.sourcesStartButt2:
		            if (checked) {
		            	SettingsProvider.getInstance().setPreferableAddType( SettingsProvider.PreferableAddType.SITES );
		            	setSites();
		            }
		            break;

		        case R.id.searchStartButt2:
		            if (checked) {
		            	SettingsProvider.getInstance().setPreferableAddType( SettingsProvider.PreferableAddType.SEARCHES );
		            	setSearch();
		            }
		            break;
		            
		    }
		}
		
		/**
		 * initData runs again on every switch to this tab, not only the first time.
		 */
		private void setInterests() {
    		interestsAddButt2.setChecked( true );
    		sourcesAddButt2.setChecked( false );
    		searchStartButt2.setChecked( false );

			interestsList.setVisibility(View.VISIBLE);
			streamsList.setVisibility(View.GONE);
			searchList.setVisibility(View.GONE);
    		interestsList.initData();
		}
		
		/**
		 * Same steps as setInterests, applied to the sites tab and streamsList.
		 */
		private void setSites() {
    		interestsAddButt2.setChecked( false );
    		sourcesAddButt2.setChecked( true );
    		searchStartButt2.setChecked( false );
			
			interestsList.setVisibility(View.GONE);
			searchList.setVisibility(View.GONE);
    		streamsList.setVisibility(View.VISIBLE);
    		streamsList.initData();
		}
		
		/**
		 * Same steps as setInterests, applied to the search tab and searchList.
		 */
		private void setSearch() {
    		interestsAddButt2.setChecked( false );
    		sourcesAddButt2.setChecked( false );
    		searchStartButt2.setChecked( true );
			
			interestsList.setVisibility(View.GONE);
			streamsList.setVisibility(View.GONE);
    		searchList.setVisibility(View.VISIBLE);
    		searchList.initData();
		}
		
		/**
		 * EventBus finds this handler by its onEvent name and calls it only while the fragment is
		 * registered. All three lists are refreshed, hidden ones included.
		 */
		public void onEvent(FeedsWasUpdatedEvent feedsWasUpdatedEvent) {
			Logger.log("njyes post FeedsWasUpdatedEvent");
			interestsList.updateData();
			streamsList.updateData();
			searchList.updateData();
		}
		
	     /**
	      * This and the remaining lifecycle overrides call super and write a log line; apart from
	      * onDestroyView, they hold no other logic.
	      */
	     public void onAttach(Activity activity) {
	          super.onAttach(activity);
	          Log.i("MyNews", "lifecycle StartScreen onAttach");
	 	}
	     
	     public void onDestroy() {
	          super.onDestroy();
	         
	          Log.i("MyNews", "lifecycle StartScreen onDestroy");
	 	}
	     
	     /**
	      * Pairs with the register in onViewCreated, so a recreated view registers again.
	      */
	     public void onDestroyView () {
	    	 Logger.log("lifecycle");
	    	 // Unregistering before super.onDestroyView stops events from reaching lists whose
	    	 // views are being torn down.
	    	 EventBus.getDefault().unregister(this);
	         super.onDestroyView() ;
	     }

	     public void onDetach() {
	          super.onDetach();
	          Log.i("MyNews", "lifecycle StartScreen onDetach");
	 	}
	     
	     public void onActivityCreated(Bundle savedInstanceState) {
	          super.onActivityCreated(savedInstanceState);
	          Log.i("MyNews", "lifecycle StartScreen onActivityCreated");
	 	}
	    
		
		public void onStart() {
	          super.onStart();
	          Log.i("MyNews", "lifecycle StartScreen onStart");
	 	}
		
		public void onResume() {
	          super.onResume();
	          Log.i("MyNews", "lifecycle StartScreen  onResume");
	 	}
		
		public void onPause() {
			 super.onPause();
	          Log.i("MyNews", "lifecycle StartScreen  onPause");
	 	}
		
		public void onStop() {
			 super.onStop();
	          Log.i("MyNews", "lifecycle StartScreen onStop");
	 	}
		
	    /**
	     * Only super's state is saved; the lists' selections are not written to the bundle here.
	     */
	    public void onSaveInstanceState(Bundle toSave) {
	     super.onSaveInstanceState(toSave);
	     Log.i("MyNews", "lifecycle StartScreen onSaveinstanceState");
	    }
	 }
