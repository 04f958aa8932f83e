/*
 * Shows one criteria as a selectable row and keeps a query in step with the row's checkbox. The
 * constructor records whether the criteria is already in the query. init() then inflates the
 * layout and sets the checkbox to that state, and only afterwards attaches the change listener, so
 * the starting state never edits the query. From then on each check or uncheck adds the criteria
 * to the query or removes it through QueryModels, whether it comes from the box, a tap on the row,
 * select() or unSelect(). The goto link and the long-press menu post EventBus events to open a
 * feed or to start a copy or move.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.ShowCriteriaMoveFragment;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.CriteriaModels;
import com.drarotro.models.QueryModel;
import com.drarotro.models.QueryModels;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class NavigatorCriteriaItemRenderer extends LinearLayout {
	TextView navigatorCriteriaItemGoto;
	TextView criteriaName;
	CheckBox checkBox;
	boolean selected;
	QueryModel queryModel;
	CriteriaModel criteriaModel;
	Context context;
	/**
	 * Mirrors the checkbox: it is set in the constructor from the query and updated on every
	 * checked change, and init() reads it to choose the starting box state.
	 */
	boolean userSelectCriteria;
	/**
	 * Passed into the copy and move events, so the setter changes what later menu actions send.
	 */
	private boolean immediateCommit;

	/**
	 * The fields are assigned before init() because init() reads userSelectCriteria, context and
	 * criteriaModel.
	 */
	public NavigatorCriteriaItemRenderer(Context context, CriteriaModel criteriaModel, QueryModel queryModel, boolean immediateCommit) {
		super(context);
		this.immediateCommit = immediateCommit;
		this.queryModel = queryModel;
		if (QueryModels.isCriteriaInQuery(criteriaModel, queryModel)) {
			userSelectCriteria = true;
			Logger.log("pilan USERSELECTED!!!!");
		}
		this.context = context;
		this.criteriaModel = criteriaModel;
		init();
	}

	/**
	 * Both go through setChecked, so after init() they fire the change listener and edit the
	 * query, unlike the starting state set inside init().
	 */
	public void unSelect() {
		checkBox.setChecked(false);
	}

	public void select() {
		checkBox.setChecked(true);
	}

	/**
	 * Builds a new enabled criteria whose name and single tag are a stream tag made from this
	 * row's criteria name, and posts it in a ShowFeedEvent rooted at STREAM.
	 */
	public void createFeed() {
		// Reads the field before the local of the same name below shadows it; the rest of the
		// method works on the new object only.
		String tag = TagType.newTag(TagType.streamName, criteriaModel.getName());
		CriteriaModel criteriaModel = new CriteriaModel();
		criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
		criteriaModel.setCreated(new Date());
		criteriaModel.setName(tag);
		criteriaModel.getTags().add(tag);
		ShowFeedEvent showFeedEvent = new ShowFeedEvent();
		showFeedEvent.setCriteriaFeed(true);
		showFeedEvent.setFeedRoots(FeedRoots.STREAM);
		showFeedEvent.getCriteriaModels().add(criteriaModel);
		EventBus.getDefault().post(showFeedEvent);
	}

	public void init() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.navigator_criteria_item_renderer, this, true);
		navigatorCriteriaItemGoto = (TextView) findViewById(R.id.navigatorCriteriaItemGoto);
		criteriaName = (TextView) findViewById(R.id.navigatorCriteriaItemName);
		checkBox = (CheckBox) findViewById(R.id.navigatorCriteriaItemCheckBox);
		setSaveEnabled(false);
		setSaveFromParentEnabled(false);
		// A long press opens a menu, and returning true consumes the press so the row's click
		// toggle does not also run.
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				PopupMenu popup = new PopupMenu(context, v);
				popup.getMenuInflater().inflate(R.menu.criteria_actions, popup.getMenu());
				popup.show();
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(final MenuItem item) {
						switch (item.getItemId()) {
						case R.id.criteriaActionCopy:
							ShowCriteriaMoveFragment copyFragment = new ShowCriteriaMoveFragment();
							copyFragment.getCriteriaModels().add(criteriaModel);
							copyFragment.setQueryModel(queryModel);
							copyFragment.setImmediateCommit(immediateCommit);
							copyFragment.setFeedRoots(FeedRoots.STREAM);
							// Copy and move differ only in removeFromSource: false keeps the
							// criteria in its source query, true marks it for removal from there.
							copyFragment.setRemoveFromSource(false);
							EventBus.getDefault().post(copyFragment);
							break;
						case R.id.criteriaActionMove:
							ShowCriteriaMoveFragment moveFragment = new ShowCriteriaMoveFragment();
							moveFragment.getCriteriaModels().add(criteriaModel);
							moveFragment.setQueryModel(queryModel);
							moveFragment.setImmediateCommit(immediateCommit);
							moveFragment.setRemoveFromSource(true);
							moveFragment.setFeedRoots(FeedRoots.STREAM);
							EventBus.getDefault().post(moveFragment);
							break;
						}
						return true;
					}
				});
				return true;
			}
		});
		Logger.log("nlaby criteriaModel.getTags()=" + criteriaModel.getTags());
		if (criteriaModel != null) {
			criteriaName.setText(CriteriaModels.getReadableName(criteriaModel));
			if (userSelectCriteria) {
				Logger.log("pilan SET CHECKED");
				checkBox.setChecked(true);
			} else {
				Logger.log("pilan SET NOT CHECKED");
				checkBox.setChecked(false);
			}
			Logger.log("pilan dff1");
			navigatorCriteriaItemGoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View view) {
					createFeed();
				}
			});
			// A tap anywhere on the row flips the checkbox, which then runs the change listener
			// below.
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
					} else {
						checkBox.setChecked(true);
					}
				}
			});
			Logger.log("pilan dff2");
			// Attached after the starting setChecked above, so setting the initial state adds
			// nothing to the query and removes nothing from it.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					Logger.log("pilan onCheckedChanged isChecked=" + isChecked);
					if (isChecked) {
						QueryModels.addCriteriaToQuery(criteriaModel, queryModel);
					} else {
						QueryModels.removeCriteriaFromQuery(criteriaModel, queryModel);
					}
					userSelectCriteria = isChecked;
				}
			});
			Logger.log("pilan dff3");
		}
	}

	public boolean isImmediateCommit() {
		return immediateCommit;
	}

	public void setImmediateCommit(boolean immediateCommit) {
		this.immediateCommit = immediateCommit;
	}
}
