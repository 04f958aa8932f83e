/*
 * Renders one feed entry of the navigation drawer and keeps it current through EventBus. init()
 * inflates the layout, wires the taps, registers this view on the default bus and calls
 * renderModel(). renderModel() draws the name, unread count, position color, edit-mode controls,
 * criteria panel and deleted dimming from the InterestItemModel. Bus events switch edit mode and
 * refresh the count, and updateModel() rebinds the same view to another model. Tapping the row
 * opens the feed, the color block or more button folds the criteria panel, and delete only toggles
 * a flag on the model that dims the row; the registration lasts until a DeRegisterEventBusEvent
 * arrives or clearAll() is called.
 */
package com.drarotro.views.blocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.ColorsPalette;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.events.DeRegisterEventBusEvent;
import com.drarotro.events.GoToFeedEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.HideDrawerEvent;
import com.drarotro.events.NavigatorEditFeedsEvent;
import com.drarotro.events.NavigatorSwitchEditEvent;
import com.drarotro.events.RenameFeedEvent;
import com.drarotro.events.SetNewArticlesCountEvent;
import com.drarotro.events.UpdateFeedTemplatesDataEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.models.InterestItemModel;
import com.drarotro.views.fragments.article.Clearable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NavigatorItemRenderer extends RelativeLayout implements Clearable {
	TextView navigatorCount;
	Button navigatorItemButt;
	Button navigatorItemOk;
	ImageButton navigatorItemdDel;
	TextView navigatorItemText;
	TextView navigatorItemCriteriasText;
	/**
	 * Built lazily by renderCriterias() and reset to null in renderModel(), so a rebind builds a
	 * new one for the new model.
	 */
	QueryRender queryRender;
	boolean passed450;
	ImageButton moreNavigatorItemButt;
	LinearLayout navigatorCriteriasHolder;
	RelativeLayout navigatorLongPressHandler;
	RelativeLayout navigatorColorHolder;
	RelativeLayout drag_handle;
	InterestItemModel interestItemModel;
	CheckBox streamCheckBox;
	GestureDetector gestureDetector;
	boolean wasUpped = false;
	Context context;
	List<NavigatorCriteriaItemRenderer> navigatorCriteriaItemRenderers = new ArrayList<NavigatorCriteriaItemRenderer>();
	/**
	 * Updated by NavigatorEditFeedsEvent and by updateModel(); renderEditMode() reads it.
	 */
	boolean editMode;

	/**
	 * The row fills the parent's width and wraps its height; init() runs last because it reads
	 * context, editMode and interestItemModel.
	 */
	public NavigatorItemRenderer(final Context context, final InterestItemModel interestItemModel, final boolean editMode) {
		super(context);
		this.context = context;
		this.editMode = editMode;
		this.interestItemModel = interestItemModel;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);
		init();
	}

	public void init() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.navigator_item_renderer, this, true);
		Logger.log("topaldv IM RERISING!");
		streamCheckBox = (CheckBox) findViewById(R.id.streamItemCheckBox);
		navigatorItemText = (TextView) findViewById(R.id.navigatorItemText);
		navigatorItemCriteriasText = (TextView) findViewById(R.id.navigatorItemCriteriasText);
		navigatorItemOk = (Button) findViewById(R.id.navigatorItemOk);
		navigatorItemdDel = (ImageButton) findViewById(R.id.navigatorItemdDel);
		moreNavigatorItemButt = (ImageButton) findViewById(R.id.moreNavigatorItemButt);
		navigatorCriteriasHolder = (LinearLayout) findViewById(R.id.navigatorCriteriasHolder);
		navigatorLongPressHandler = (RelativeLayout) findViewById(R.id.navigatorLongPressHandler);
		drag_handle = (RelativeLayout) findViewById(R.id.drag_handle);
		navigatorCount = (TextView) findViewById(R.id.navigatorCount);
		navigatorColorHolder = (RelativeLayout) findViewById(R.id.navigatorColorHolder);
		// From here the onEvent methods below receive posts; EventBus delivers plain onEvent
		// methods on the posting thread, so their view changes run on whatever thread posted.
		EventBus.getDefault().register(this);
		// Child views cannot take focus, so focus stays with the row itself.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// An empty listener makes the criteria panel clickable, so taps inside it are consumed
		// there instead of passing to the parent.
		navigatorCriteriasHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {

			}
		});
		navigatorItemOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				NavigatorSwitchEditEvent navigatorSwitchEditEvent = new NavigatorSwitchEditEvent();
				EventBus.getDefault().post(navigatorSwitchEditEvent);
			}
		});
		// The deleted state lives on the model, so renderModel() redraws the same dimming after a
		// rebind, and nothing is removed here. The long-press Delete item repeats this toggle.
		navigatorItemdDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				if (!interestItemModel.isWasDeleted()) {
					interestItemModel.setWasDeleted(true);
					renderDeleted();
				} else {
					interestItemModel.setWasDeleted(false);
					renderNotDeleted();
				}
			}
		});
		// The color block and the more button do the same thing: they flip criteriasDisplay and
		// redraw the panel.
		navigatorColorHolder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				if (interestItemModel.isCriteriasDisplay())
					interestItemModel.setCriteriasDisplay(false);
				else
					interestItemModel.setCriteriasDisplay(true);
				renderCriterias();
			}
		});
		moreNavigatorItemButt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				if (interestItemModel.isCriteriasDisplay())
					interestItemModel.setCriteriasDisplay(false);
				else
					interestItemModel.setCriteriasDisplay(true);
				renderCriterias();
			}
		});
		// This area is GONE in edit mode, so opening a feed by tap, and the long-press menu, are
		// available only in normal mode.
		navigatorLongPressHandler.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// short delay before hiding the drawer and opening the feed
				Handler handler = new Handler();
				// The Handler binds to the looper of the thread that handles the click, the UI
				// thread, and runs the runnable after 100 ms.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						GA.getInstance().sendEvent(GA.UI_ACTIONS, "Navigation feed clicked", "", 0L);
						EventBus.getDefault().post(new HideDrawerEvent());
						GoToFeedEvent goToFeedEvent = new GoToFeedEvent();
						goToFeedEvent.setFeedId(interestItemModel.getFeedId());
						EventBus.getDefault().post(goToFeedEvent);
					}
				}, 100L);
			}
		});
		navigatorLongPressHandler.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				PopupMenu popup = new PopupMenu(context, v);
				popup.getMenuInflater().inflate(R.menu.feed_actions, popup.getMenu());
				popup.show();
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(final MenuItem item) {
						switch (item.getItemId()) {
						case R.id.feedActionDelete:
							if (!interestItemModel.isWasDeleted()) {
								interestItemModel.setWasDeleted(true);
								renderDeleted();
							} else {
								interestItemModel.setWasDeleted(false);
								renderNotDeleted();
							}
							break;
						case R.id.feedActionRename:
							RenameFeedEvent renameFeedEvent = new RenameFeedEvent();
							// Rename identifies the feed by the FeedModel's _id, while the other
							// actions use the item's feed id.
							renameFeedEvent.setFeedId(interestItemModel.getFeedModel().get_id());
							EventBus.getDefault().post(renameFeedEvent);
							break;
						case R.id.feedActionReorder:
							GA.getInstance().sendEvent(GA.UI_ACTIONS, "Navigation edit clicked", "", 0L);
							NavigatorSwitchEditEvent navigatorSwitchEditEvent = new NavigatorSwitchEditEvent();
							EventBus.getDefault().post(navigatorSwitchEditEvent);
							break;
						}
						return true;
					}
				});
				// Returning true consumes the long press so the tap listener does not also open
				// the feed.
				return true;
			}
		});
		Logger.log("topaldv IM RERISING! 2");
		renderModel();
	}

	/**
	 * The same edit-mode event reaches every registered row; the row keeps the flag so a later
	 * renderModel() redraws the same mode.
	 */
	public void onEvent(final NavigatorEditFeedsEvent navigatorEditFeedsEvent) {
		Logger.log("gusua navigatorEditFeedsEvent.isEdit()=" + navigatorEditFeedsEvent.isEdit());
		editMode = navigatorEditFeedsEvent.isEdit();
		renderEditMode();
	}

	/**
	 * After this the row no longer reacts to edit, count or template events, since only init()
	 * registers it; clearAll() does the same.
	 */
	public void onEvent(final DeRegisterEventBusEvent deRegisterEventBusEvent) {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Edit mode swaps the tap and long-press area for the Ok and delete buttons and hides the
	 * count with INVISIBLE, so the count keeps its space; normal mode restores the area and lets
	 * renderCount() decide the badge. In both branches the drag handle gets one color for pressed,
	 * focused and default, so it does not change on touch. setBackground exists only from
	 * JELLY_BEAN, so older versions use setBackgroundDrawable, and the NewApi lint warning is
	 * suppressed.
	 */
	@SuppressLint("NewApi")
	private void renderEditMode() {
		final int sdk = android.os.Build.VERSION.SDK_INT;
		if (editMode) {
			Logger.log("gusua do editmode");
			navigatorLongPressHandler.setVisibility(View.GONE);
			navigatorItemOk.setVisibility(View.VISIBLE);
			navigatorItemdDel.setVisibility(View.VISIBLE);
			navigatorCount.setVisibility(View.INVISIBLE);
			final ColorDrawable cdPressedWh = new ColorDrawable(0xFFFDFAD3);
			final ColorDrawable cdNormalWh = new ColorDrawable(0xFFFDFAD3);
			final StateListDrawable statesWh = new StateListDrawable();
			statesWh.addState(new int[] { android.R.attr.state_pressed }, cdPressedWh);
			statesWh.addState(new int[] { android.R.attr.state_focused }, cdPressedWh);
			statesWh.addState(new int[] {}, cdNormalWh);
			if (sdk < Build.VERSION_CODES.JELLY_BEAN)
				drag_handle.setBackgroundDrawable(statesWh);
			else
				drag_handle.setBackground(statesWh);
		} else {
			Logger.log("gusua do normal mode");
			navigatorLongPressHandler.setVisibility(View.VISIBLE);
			navigatorItemOk.setVisibility(View.GONE);
			navigatorItemdDel.setVisibility(View.GONE);
			renderCount();
			final ColorDrawable cdPressedWh = new ColorDrawable(0x00FFFFFF);
			final ColorDrawable cdNormalWh = new ColorDrawable(0x00FFFFFF);
			final StateListDrawable statesWh = new StateListDrawable();
			statesWh.addState(new int[] { android.R.attr.state_pressed }, cdPressedWh);
			statesWh.addState(new int[] { android.R.attr.state_focused }, cdPressedWh);
			statesWh.addState(new int[] {}, cdNormalWh);
			if (sdk < Build.VERSION_CODES.JELLY_BEAN)
				drag_handle.setBackgroundDrawable(statesWh);
			else
				drag_handle.setBackground(statesWh);
		}
	}

	public void onEvent(final UpdateFeedTemplatesDataEvent updateFeedTemplatesDataEvent) {
		renderCriteriasCount();
	}

	/**
	 * Shows the more button whenever a model is bound; INVISIBLE rather than GONE keeps the layout
	 * from shifting.
	 */
	public void renderCriteriasCount() {
		Logger.log("thapd updateFeedTemplatesDataEvent");
		if (interestItemModel != null) {
			Logger.log("thapd have some criterias");
			moreNavigatorItemButt.setVisibility(View.VISIBLE);
		} else {
			moreNavigatorItemButt.setVisibility(View.INVISIBLE);
		}
	}

	public void onEvent(final HaveAllFreshFeedsEvent event) {
		renderCount();
	}

	/**
	 * A null feed id refreshes every row; otherwise only the matching row refreshes. For example,
	 * an event for feed 7 updates the row whose item feed id is 7 and leaves the others alone.
	 */
	public void onEvent(final SetNewArticlesCountEvent setNewArticlesCountEvent) {
		if (setNewArticlesCountEvent.getFeedId() == null) {
			renderCount();
		} else if (setNewArticlesCountEvent.getFeedId().equals(interestItemModel.getFeedId())) {
			renderCount();
		}
	}

	/**
	 * Rebinds this existing view without inflating or registering again; renderModel() clears the
	 * old criteria views.
	 */
	public void updateModel(final InterestItemModel interestItemModel, final boolean editMode) {
		this.interestItemModel = interestItemModel;
		this.editMode = editMode;
		renderModel();
	}

	/**
	 * Order matters here. The count is drawn before renderEditMode(), which hides it again in edit
	 * mode. queryRender is cleared before renderCriterias() so that, after removeAllViews(), the
	 * panel is rebuilt from the new model.
	 */
	@SuppressLint("NewApi")
	private void renderModel() {
		Logger.log("topald");
		FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(interestItemModel.getFeedId());
		navigatorItemText.setText(feedModel.getName());
		navigatorCriteriasHolder.removeAllViews();
		navigatorCriteriaItemRenderers.clear();
		if (interestItemModel != null) {
			renderCount();
			renderCriteriasCount();
			// Colors come from the item's position plus one, so position 0 uses palette entry 1;
			// pressed and focused use that int value with 2000 added, and default uses it
			// unchanged.
			final ColorDrawable cdPressed = new ColorDrawable(ColorsPalette.getColorForPosition(interestItemModel.getCurrentPosition() + 1) + 2000);
			final ColorDrawable cdNormal = new ColorDrawable(ColorsPalette.getColorForPosition(interestItemModel.getCurrentPosition() + 1));
			final StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, cdPressed);
			states.addState(new int[] { android.R.attr.state_focused }, cdPressed);
			states.addState(new int[] {}, cdNormal);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
				navigatorColorHolder.setBackgroundDrawable(states);
			else
				navigatorColorHolder.setBackground(states);
			renderEditMode();
			queryRender = null;
			renderCriterias();
			if (interestItemModel.isWasDeleted())
				renderDeleted();
			else
				renderNotDeleted();
		}
	}

	/**
	 * The QueryRender is created, filled and added only the first time the panel is shown after a
	 * renderModel(); later toggles only change the holder's visibility, so the rendered criteria
	 * are not rebuilt.
	 */
	public void renderCriterias() {
		Logger.log("topald");
		if (interestItemModel.isCriteriasDisplay()) {
			renderShowCriterias();
			Logger.log("topald interestItemModel.isCriteriasDisplay()=true");
			if (queryRender == null) {
				queryRender = new QueryRender(context);
				queryRender.setModel(interestItemModel.getFeedModel().getQueryCloned());
				queryRender.setFeedId(interestItemModel.getFeedId());
				navigatorCriteriasHolder.addView(queryRender);
				queryRender.renderModel();
			}
		} else {
			Logger.log("nlaby interestItemModel.isCriteriasDisplay()=false");
			renderHideCriterias();
		}
	}

	/**
	 * Reads the per-feed count from SettingsProvider; counts below 1 hide the badge, so 0 shows
	 * nothing and 3 shows "3".
	 */
	public void renderCount() {
		int myCount = SettingsProvider.getInstance().getFeedCount(interestItemModel.getFeedId());
		FeedComposer.getInstance().getFeedModelById(interestItemModel.getFeedId());
		navigatorCount.setText("" + myCount);
		if (myCount < 1)
			navigatorCount.setVisibility(View.GONE);
		else
			navigatorCount.setVisibility(View.VISIBLE);
	}

	/**
	 * VISIBLE here and GONE below expand and collapse the criteria panel, and GONE also frees its
	 * space in the row.
	 */
	@SuppressLint("NewApi")
	private void renderShowCriterias() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		}
		navigatorCriteriasHolder.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	private void renderHideCriterias() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		}
		navigatorCriteriasHolder.setVisibility(View.GONE);
	}

	/**
	 * Half alpha marks a feed flagged for deletion while it stays in the drawer;
	 * renderNotDeleted() restores full opacity.
	 */
	private void renderDeleted() {
		this.setAlpha(0.5f);
	}

	private void renderNotDeleted() {
		this.setAlpha(1f);
	}

	/**
	 * The Clearable hook unregisters the same way as DeRegisterEventBusEvent, so the bus stops
	 * delivering events to this view.
	 */
	@Override
	public void clearAll() {
		Logger.log("gusua");
		EventBus.getDefault().unregister(this);
	}
}
