/*
 * Edits the criteria of a single feed, named by feedId, which comes from setModel or from saved
 * state. After the view is created, it loads all feed templates; when they arrive, it renders the
 * feed's cloned query in a QueryRender placed inside criteriasFragmentQuery. OK pops back and,
 * only if the clone now differs from the live query, commits the edit and asks the server to
 * rebuild that feed. Tapping the holder pops back without committing. The "all" checkbox selects
 * or clears every criterion in the rendered query.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.events.PopBackState;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.QueryModels;
import com.drarotro.views.blocks.CriteriasList;
import com.drarotro.views.blocks.QueryRender;
import com.drarotro.views.customs.MyFragment;
import com.drarotro.views.fragments.feed.FeedTabs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CriteriasFragment extends MyFragment{
	public static String TAG = "CriteriasFragment";
	 
	RelativeLayout criteriasFragmentQuery;
	Button criteriaOK;

	QueryRender queryRender;
	
	TextView nameText;
	
	CriteriasList criteriasList;
	
	/**
	 * Id of the feed being edited. It is set by setModel, saved under FEED_ID_KEY and read back in
	 * onCreate.
	 */
	String feedId;

	RelativeLayout criteriasHolder;
	
	CheckBox criteriasAllCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a saved bundle holding the key overwrites feedId. Any exception while reading it is
		// ignored and leaves the field unchanged.
		if (savedInstanceState != null){
			Logger.log("pilan onCreate bundle2string = "+Helper.bundle2string(savedInstanceState));
			if (savedInstanceState.containsKey(FEED_ID_KEY)){
				try{
					feedId = savedInstanceState.getString(FEED_ID_KEY);				
				}catch(Exception e){

				}
			}
		}
		
		Logger.log("lifecycle CriteriasFragment onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		Logger.log("pilan bundle2string onCreateView = "+Helper.bundle2string(savedInstanceState));

		View view = inflater.inflate(R.layout.criterias_fragment, container, false);
		
		Log.i("MyNews", "lifecycle CriteriasFragment view="+view);
		
		criteriasList = (CriteriasList)view.findViewById(R.id.criteriasFragmentCriteriasView);
		criteriasFragmentQuery = (RelativeLayout)view.findViewById(R.id.criteriasFragmentQuery);
		nameText = (TextView)view.findViewById(R.id.criteriasFragmentName);
		criteriaOK = (Button)view.findViewById(R.id.criteriasFragmentOK);
		criteriasHolder = (RelativeLayout)view.findViewById(R.id.criteriasFragmentHolder);
		criteriasAllCheckBox = (CheckBox)view.findViewById(R.id.criteriasAllCheckBox);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.log("lifecycle");
		super.onViewCreated(view, savedInstanceState);
		criteriaOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PopBackState popBackState = new PopBackState();
				// This PopBackState carries FeedTabs.fmId, while the one posted from the holder
				// tap carries no id.
				popBackState.setFmId(FeedTabs.fmId);
				EventBus.getDefault().post(popBackState);
				FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
				// The pop is posted before the check. Example: toggling one criterion changes the
				// clone, so updateQueryFromEdit and updateFeed run; with no change, the screen
				// only closes.
				boolean queryIdentical = QueryModels.compareQueries(feedModel.getQuery(), feedModel.getQueryCloned());
				if (!queryIdentical){
					FeedComposer.getInstance().updateQueryFromEdit(feedId);
					updateFeed();
				}
			}
		});				
		criteriasHolder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PopBackState popBackState = new PopBackState();
				EventBus.getDefault().post(popBackState);
			}		
		});
		
		criteriasAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// queryRender is only created once templates load; renderCriterias applies the
				// box's state then.
				if (queryRender == null){
					return;
				}
				if (isChecked){
					queryRender.selectAll();
				}else{
					queryRender.unSelectAll();
				}
			}
		});
		

		// The template list itself is not used. Its arrival only triggers renderCriterias, so no
		// query is shown until loading succeeds.
		FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler(){
			@Override
			public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplates) {
				Logger.log("hnhn9");
				renderCriterias();
			}
			@Override
			public void onError() {
				Logger.log("hnhn9");
				// Any exception while making or showing the toast is swallowed.
				try{
					Toast toast = Toast.makeText(getActivity(), "Can't get interests list, try later", Toast.LENGTH_SHORT);
					toast.show(); 
				}catch(Exception e){}

			}
		}, false, SettingsProvider.getInstance().getLang(), false);
		
	}
	
	/**
	 * Creates a new QueryRender on the feed's cloned query, so edits change the clone and not the
	 * live query until OK commits them. A box already ticked before the render is applied right
	 * after renderModel.
	 */
	private void renderCriterias(){
		Logger.log("pilan feedId="+feedId);
		FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);	
		queryRender = new QueryRender(getActivity());
		Logger.log("pilan feedModel.getQueryCloned().getCriteriaIds()="+feedModel.getQueryCloned().getCriteriaIds());
		Logger.log("pilan feedModel.getQueryCloned().getCriterias()="+feedModel.getQueryCloned().getCriterias());
		queryRender.setModel(feedModel.getQueryCloned());
		queryRender.setImmediateCommit(true); 
		queryRender.setFeedId(feedId); 
		queryRender.renderModel();
		if (criteriasAllCheckBox.isChecked()){
			queryRender.selectAll();
		}
		// Turns off the framework's saving and restoring of this view's state.
		queryRender.setSaveEnabled(false);
		criteriasFragmentQuery.addView(queryRender);			
	}	
	
	/**
	 * Rebuilds only this one feed by passing its id as the single entry of the update list.
	 * Success shows "Feed updated"; failure is silent.
	 */
	private void updateFeed(){
		List<String> feedIds = new ArrayList<String>();
		feedIds.add(feedId);		
    	FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, null, feedIds, null, null, true, new FeedComposer.HaveFeedsApiResults(){
			@Override
			public void onApiResultOk(List<FeedModel> fmodels){
				try{
					Toast toast = Toast.makeText(getActivity(), "Feed updated", Toast.LENGTH_SHORT);
					toast.show(); 
				}catch(Exception e){}

			}
			@Override
			public void onApiResultFail(){	
			}
		});
	}	
	
	
	/**
	 * Must be called before the view is created unless the id will be restored from saved state,
	 * since renderCriterias and the OK handler look the feed up by this id.
	 */
	public void setModel(String feedId)
	{
		this.feedId = feedId;
	}
	
	static final String  FEED_ID_KEY = "feedId";
	@Override
	public void onSaveInstanceState(Bundle toSave) {
		// A null id is not written, so no key is saved in that case.
		if (feedId != null){
			toSave.putString(FEED_ID_KEY, feedId);
		}
		super.onSaveInstanceState(toSave);
	}
}
