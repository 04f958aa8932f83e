/*
 * Renders one feed-template row in the add-navigation list. The row shows the template name, a
 * short preview of its criteria and an expandable query editor, and it posts EventBus events when
 * the user acts on it. The constructor stores the item model and its QueryModel, then init
 * inflates the layout, registers the view on the default EventBus, wires three click listeners and
 * calls renderModel. Tapping the preview strip toggles the model's display flag and rebuilds the
 * editor area, the add button asks FeedComposer to create a feed from the template, and a row tap
 * posts a ShowFeedEvent. The view stays registered until a DeRegisterEventBusAddNavEvent arrives
 * or clearAll runs.
 */
package com.drarotro.views.blocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.ColorsPalette;
import com.drarotro.common.GA;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.composers.CriteriasComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.enums.FeedRoots;
import com.drarotro.events.DeRegisterEventBusAddNavEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.events.UpdateAddNavCriteriasEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.QueryModel;
import com.drarotro.models.QueryModels;
import com.drarotro.views.fragments.article.Clearable;
import com.drarotro.views.fragments.feed.FeedTabs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddNavFeedTemplateItemRenderer extends RelativeLayout implements Clearable {
    List<AddNavCriteriaItemRenderer> addNavCriteriaItemRenderers = new ArrayList<AddNavCriteriaItemRenderer>();
    /**
     * Holds all displayed state. It is set to null when the deregistration event arrives, after
     * which renderModel skips the content and only paints the background colours.
     */
    AddNavItemModel addNavItemModel;
    LinearLayout addNavMainHolder;
    LinearLayout addNavCriteriasPreHolder;
    LinearLayout addNavCriteriasHolder;
    /**
     * This query is edited in the expanded QueryRender and committed into the template on add. It
     * is taken from addNavItemModel at construction and on each updateModel.
     */
    QueryModel queryModel;
    ImageButton addNavItemAdd;
    Context context;
    TextView addNavItemText;
    /**
     * Row index passed to ColorsPalette to pick this row's dark and light background colours.
     */
    private int position;

    /**
     * The model and query must be assigned before init, because init ends with renderModel, which
     * reads both.
     */
    public AddNavFeedTemplateItemRenderer(Context context, AddNavItemModel navItemModel, int position) {
        super(context);
        this.context = context;
        this.position = position;
        this.addNavItemModel = navItemModel;
        queryModel = addNavItemModel.getQueryModel();
        init();
    }

    public void init() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.add_nav_feed_template_item_renderer, this, true);
        addNavItemText = (TextView) findViewById(R.id.addNavItemText);
        addNavCriteriasPreHolder = (LinearLayout) findViewById(R.id.addNavCriteriasPreHolder);
        addNavMainHolder = (LinearLayout) findViewById(R.id.addNavMainHolder);
        addNavItemAdd = (ImageButton) findViewById(R.id.addNavItemAdd);
        addNavCriteriasHolder = (LinearLayout) findViewById(R.id.addNavCriteriasHolder);

        // Registers the view for the two onEvent handlers below. The matching unregister calls are
        // in the deregistration handler and in clearAll.
        EventBus.getDefault().register(this);

        addNavCriteriasPreHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The display flag lives on the item model rather than in this view, so the
                // expanded or collapsed choice is restored whenever updateModel passes that model
                // back in.
                if (addNavItemModel.isCriteriasDisplay()) {
                    addNavItemModel.setCriteriasDisplay(false);
                } else {
                    addNavItemModel.setCriteriasDisplay(true);
                }
                renderCriterias();
            }
        });

        addNavItemAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                List<FeedTemplateModel> feedTemplateModelsToAdd = new ArrayList<>();
                FeedTemplateModel feedTemplateModel = addNavItemModel.getFeedTemplateModel();
                // Writes the current query into the template object before it is sent, so the
                // created feed uses the criteria edited in the expanded panel.
                QueryModels.commitQueryToFeedTemplate(feedTemplateModel, queryModel);
                feedTemplateModelsToAdd.add(feedTemplateModel);
                // Sends a one-element template list. On success the callback records an analytics
                // event, posts a PopBackState tagged with FeedTabs.fmId and shows a toast.
                FeedComposer.getInstance().generateFeedsFromTemplatesAdd(feedTemplateModelsToAdd, null, null, null, null, true, new FeedComposer.HaveFeedsApiResults() {
                    @Override
                    public void onApiResultOk(List<FeedModel> feedModelList) {
                        // Any exception in the success path is caught and only logged, so a
                        // failure in analytics or the toast does not escape into the FeedComposer
                        // callback.
                        try {
                            GA.getInstance().sendEvent(GA.UI_ACTIONS, "Feed from template added", addNavItemModel.getFeedTemplateModel().getName(), (long) 0);
                            Logger.log("biaoa onApiResultOk");
                            PopBackState popBackState = new PopBackState();
                            popBackState.setFmId(FeedTabs.fmId);
                            EventBus.getDefault().post(popBackState);
                            Toast toast = Toast.makeText(context, "Feed is added to you feed tabs", Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                            Logger.log("biaoa Exception " + e.getMessage());
                        }
                    }

                    @Override
                    public void onApiResultFail() {
                        Logger.log("biaoa onApiResultFail");

                    }
                });
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("fotrla fa");
                // Rows whose model has no template ignore taps.
                if (addNavItemModel.getFeedTemplateModel() != null) {
                    Logger.log("fotrla fa getFeedTemplateModel()!=null");
                    ShowFeedEvent ev = new ShowFeedEvent();
                    ev.setCriteriaFeed(true);
                    // Builds the event's criteria list by looking up each of the query's ids, in
                    // their stored order, through CriteriasComposer.
                    for (String criteriaId : queryModel.getCriteriaIds()) {
                        CriteriaModel criteriaModel = CriteriasComposer.getInstance().getCriteria(criteriaId);
                        ev.getCriteriaModels().add(criteriaModel);
                    }

                    // Replaces rather than merges: the template's selected ids become exactly the
                    // item's current selection before the feed is shown.
                    addNavItemModel.getFeedTemplateModel().getSelectedCriteriaIds().clear();
                    addNavItemModel.getFeedTemplateModel().getSelectedCriteriaIds().addAll(addNavItemModel.getSelectedCriteriaIds());
                    ev.setTemplateId(addNavItemModel.getFeedTemplateModel().getId());
                    ev.setFeedRoots(FeedRoots.TEMPLATE);
                    EventBus.getDefault().post(ev);
                }
            }
        });
        renderModel();
    }

    /**
     * Unregisters the view and drops the model. A later updateModel can bind a new model, but the
     * view will no longer receive events.
     */
    public void onEvent(DeRegisterEventBusAddNavEvent ev) {
        Logger.log("fotrla gh deRegisterEventBusAddNavEvent MY");
        EventBus.getDefault().unregister(this);
        addNavItemModel = null;

    }

    /**
     * Updates for other templates are ignored by comparing template ids. Only the preview and the
     * total are refreshed; the expanded editor is left as it is.
     */
    public void onEvent(UpdateAddNavCriteriasEvent ev) {
        if (addNavItemModel.getFeedTemplateModel() != null) {
            if (addNavItemModel.getFeedTemplateModel().getId().equals(ev.getFeedTemplateId())) {
                Logger.log("fotrla gh updateAddNavCriteriasEvent MY");
                renderCriteriasPreview();
                setTotal();
            }
        }
    }

    /**
     * Rebinds the view to another item and row position, then redraws everything. EventBus
     * registration is left unchanged.
     */
    public void updateModel(AddNavItemModel addNavItemModel, int position) {
        this.addNavItemModel = addNavItemModel;
        this.queryModel = addNavItemModel.getQueryModel();
        this.position = position;
        renderModel();
    }

    @SuppressLint("NewApi")
    private void renderModel() {
        Logger.log("fotrla");
        // The model is null after deregistration, yet the background colours below are still
        // applied.
        if (addNavItemModel != null) {
            Logger.log("fotrla addNavItemModel != null");
            FeedTemplateModel feedTemplateModel = addNavItemModel.getFeedTemplateModel();
            // Requires a non-null template model, since its name is read directly.
            addNavItemText.setText(feedTemplateModel.getName());
            renderCriterias();
            renderCriteriasPreview();
            setTotal();
        }
        addNavCriteriasPreHolder.setBackgroundColor(ColorsPalette.getColorForAddNavDark(position));
        addNavMainHolder.setBackgroundColor(ColorsPalette.getColorForAddNavLight(position));
    }

    public void setTotal() {

    }

    // Shows at most four criteria, the selected ones first.
    public void renderCriteriasPreview() {
        // Example: with five selected ids, four ticked labels are drawn and the method returns
        // when the counter reaches 4. With two selected ids out of six, two ticked labels are
        // drawn, then two unselected ones. Selected ids are skipped in the second loop, so no
        // label appears twice.
        addNavCriteriasPreHolder.removeAllViews();
        addNavCriteriaItemRenderers.clear();
        int quantityTotal = 0;
        for (String criteriaId : addNavItemModel.getSelectedCriteriaIds()) {
            renderOneCriteriaPreview(criteriaId, true);
            quantityTotal = quantityTotal + 1;
            if (quantityTotal > 3) {
                return;
            }
        }
        for (String criteriaId : addNavItemModel.getAllCriteriaIds()) {
            if (!addNavItemModel.getSelectedCriteriaIds().contains(criteriaId)) {
                renderOneCriteriaPreview(criteriaId, false);
                quantityTotal = quantityTotal + 1;
                if (quantityTotal > 3) {
                    return;
                }
            }

        }
    }

    private void renderOneCriteriaPreview(String criteriaId, boolean isSelected) {
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        CriteriaModel criteriaModel = CriteriasComposer.getInstance().getCriteria(criteriaId);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 20 dp right margin, converted to pixels for the device density, separates the preview
        // labels.
        lparams.rightMargin = (int) Helper.pxFromDp(20, context);
        // An id that cannot be resolved still adds an empty TextView, which counts toward the
        // four-label limit.
        if (criteriaModel != null) {
            if (isSelected) {
                // Selected criteria get a check-mark character in front of the name.
                tv.setText("\u2714" + criteriaModel.getName());
            } else {
                tv.setText(criteriaModel.getName());
            }

        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(lparams);
        tv.setSingleLine();
        addNavCriteriasPreHolder.addView(tv);
    }

    /**
     * Rebuilds the expandable area from scratch on each call. When collapsed the holder is only
     * hidden. When expanded, a new QueryRender bound to queryModel is added, but only if a
     * template exists.
     */
    public void renderCriterias() {
        addNavCriteriaItemRenderers.clear();
        addNavCriteriasHolder.removeAllViews();
        Logger.log("fotrla");
        if (addNavItemModel.isCriteriasDisplay()) {
            renderShowCriterias();
            Logger.log("fotrla 2");
            if (addNavItemModel.getFeedTemplateModel() != null) {
                QueryRender queryRender = new QueryRender(context);
                queryRender.setImmediateCommit(true);
                Logger.log("opntac queryModel.getCriteriaIds" + queryModel.getCriteriaIds());
                Logger.log("opntac queryModel.getTemplateId" + queryModel.getTemplateId());
                queryRender.setModel(queryModel);
                queryRender.renderModel();
                addNavCriteriasHolder.addView(queryRender);
            }

        } else {
            renderHideCriterias();
        }
    }

    @SuppressLint("NewApi")
    private void renderShowCriterias() {
        Logger.log("bobvoad");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

        }
        addNavCriteriasHolder.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    private void renderHideCriterias() {
        Logger.log("bobvoad");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

        }
        addNavCriteriasHolder.setVisibility(View.GONE);
    }

    /**
     * Unregisters without clearing the model, so the view can still render but gets no further
     * update or deregistration events.
     */
    @Override
    public void clearAll() {
        Logger.log("gusua");
        EventBus.getDefault().unregister(this);
    }
}
