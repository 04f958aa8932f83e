/*
 * Vertical list with one NavigatorCriteriaItemRenderer per criterion of a query, plus criteria
 * from the query's feed template. setModel stores the query and resolves its template. renderModel
 * then rebuilds every child view, so it must run after setModel and after any change to
 * immediateCommit or feedId. When a feed id is set, a trailing text row opens the right-hand
 * drawer for that feed. selectAll and unSelectAll act on the renderers recorded by the last render
 * that had a query.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.composers.CriteriasComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.events.PopBackState;
import com.drarotro.events.ShowDrawerEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.QueryModel;
import com.drarotro.views.fragments.article.Clearable;
import com.drarotro.views.fragments.feed.FeedTabs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QueryRender extends LinearLayout implements Clearable {

    /**
     * Holds the query exactly as passed to setModel, and each renderer receives this same
     * reference.
     */
    private QueryModel queryModelCloned;
    private boolean immediateCommit;
    /**
     * Cleared and refilled only by renderModel calls that have a query.
     */
    private List<NavigatorCriteriaItemRenderer> criteriaRenderers = new ArrayList<>();
    private Context context;
    private String feedId;
    private FeedTemplateModel feedTemplateModel;
    int addPadding;
    TextView addText;

    public QueryRender(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public QueryRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Neither this view nor its children have state saved or restored through the parent, so
        // the rows shown come only from renderModel.
        setSaveEnabled(false);
        setSaveFromParentEnabled(false);
        addPadding = (int) Helper.pxFromDp(15, context);


    }

    public void setModel(QueryModel queryModel) {
        queryModelCloned = queryModel;
        // The template is looked up only for a non-null query with a non-empty template id.
        // Otherwise feedTemplateModel keeps any template resolved by an earlier call.
        if (queryModel != null && queryModel.getTemplateId() != null && queryModel.getTemplateId().length() > 0) {
            feedTemplateModel = FeedTemplatesComposer.getInstance().getFeedTemplate(queryModel.getTemplateId());
        }
    }

    public void selectAll() {
        for (NavigatorCriteriaItemRenderer navigatorCriteriaItemRenderer : criteriaRenderers) {
            navigatorCriteriaItemRenderer.select();
        }
    }

    public void unSelectAll() {
        for (NavigatorCriteriaItemRenderer navigatorCriteriaItemRenderer : criteriaRenderers) {
            navigatorCriteriaItemRenderer.unSelect();
        }
    }

    /**
     * Row order: criteria embedded in the query, criteria referenced by id, then template criteria
     * not already referenced by id. For example, ids [a, b] and template ids [b, c] render a, b,
     * c. Embedded criteria are not recorded in the id list, so the template check does not skip
     * them. Each renderer receives the immediateCommit value current at render time.
     */
    public void renderModel() {
        Logger.log("pilan");
        if (queryModelCloned != null) {

            removeAllViews();
            criteriaRenderers.clear();

            List<String> criterias = new ArrayList<>();
            Logger.log("pilan queryModelCloned!=null");

            if (queryModelCloned.getCriterias() != null) {
                Logger.log("pilan getCriterias()!=null");
                for (CriteriaModel criteriaModel : queryModelCloned.getCriterias()) {
                    Logger.log("pilan criteriaModel=" + criteriaModel.getTags());
                    NavigatorCriteriaItemRenderer navigatorCriteriaItemRenderer = new NavigatorCriteriaItemRenderer(context, criteriaModel, queryModelCloned, immediateCommit);
                    addView(navigatorCriteriaItemRenderer);
                    criteriaRenderers.add(navigatorCriteriaItemRenderer);
                }
            }

            if (queryModelCloned.getCriteriaIds() != null) {
                Logger.log("pilan getCriteriaIds() != null");
                for (String criteriaId : queryModelCloned.getCriteriaIds()) {
                    CriteriaModel criteriaModel = CriteriasComposer.getInstance().getCriteria(criteriaId);
                    Logger.log("pilan criteriaModel" + criteriaModel.getName());
                    boolean selected = true;
                    Logger.log("pilan criteriaModel=" + criteriaModel.getTags());
                    NavigatorCriteriaItemRenderer navigatorCriteriaItemRenderer = new NavigatorCriteriaItemRenderer(context, criteriaModel, queryModelCloned, immediateCommit);
                    addView(navigatorCriteriaItemRenderer);
                    criteriaRenderers.add(navigatorCriteriaItemRenderer);
                    criterias.add(criteriaId);
                }
            }


            if (feedTemplateModel != null && feedTemplateModel.getCriteriaIds() != null) {
                for (String criteriaId : feedTemplateModel.getCriteriaIds()) {
                    if (!criterias.contains(criteriaId)) {
                        CriteriaModel criteriaModel = CriteriasComposer.getInstance().getCriteria(criteriaId);
                        NavigatorCriteriaItemRenderer navigatorCriteriaItemRenderer = new NavigatorCriteriaItemRenderer(context, criteriaModel, queryModelCloned, immediateCommit);
                        addView(navigatorCriteriaItemRenderer);
                        criteriaRenderers.add(navigatorCriteriaItemRenderer);
                    }
                }
            }

            // Whether the row exists depends on feedId at render time. The click handler reads the
            // field again when clicked.
            if (feedId != null) {
                addText = new TextView(context);
                addText.setText("добавить источник");
                addText.setPadding(addPadding, addPadding, addPadding, addPadding);
                addText.setTextColor(0x99ffffff);
                addView(addText);
                addText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDrawerEvent showDrawerEvent = new ShowDrawerEvent();
                        // The drawer request asks for the right-hand side with no keyboard and
                        // carries feedId as it is at click time.
                        showDrawerEvent.setGravity(Gravity.RIGHT);
                        showDrawerEvent.setDisplayKeyboard(false);
                        // pop the feed tabs back state before opening the drawer
                        PopBackState popBackState = new PopBackState();
                        popBackState.setFmId(FeedTabs.fmId);
                        EventBus.getDefault().post(popBackState);

                        if (feedId != null) {
                            showDrawerEvent.setFeedId(feedId);
                        }
                        EventBus.getDefault().post(showDrawerEvent);
                    }
                });
            }
        } else {
            // Without a query, selected template criteria come first, then the remaining ones;
            // these renderers are not stored in criteriaRenderers, so selectAll and unSelectAll do
            // not reach them. Earlier views are dropped here too.
            removeAllViews();
            List<String> criterias = new ArrayList<>();
            // Example: selected ids [x] and template ids [x, y] render x then y, each once.
            if (feedTemplateModel != null && feedTemplateModel.getSelectedCriteriaIds() != null) {
                for (String criteriaId : feedTemplateModel.getSelectedCriteriaIds()) {
                    CriteriaModel criteriaModel = CriteriasComposer.getInstance().getCriteria(criteriaId);
                    boolean selected = false;
                    NavigatorCriteriaItemRenderer navigatorCriteriaItemRenderer = new NavigatorCriteriaItemRenderer(context, criteriaModel, queryModelCloned, immediateCommit);
                    addView(navigatorCriteriaItemRenderer);
                    criterias.add(criteriaId);
                }
            }


            if (feedTemplateModel != null && feedTemplateModel.getCriteriaIds() != null) {
                for (String criteriaId : feedTemplateModel.getCriteriaIds()) {
                    if (!criterias.contains(criteriaId)) {
                        CriteriaModel criteriaModel = CriteriasComposer.getInstance().getCriteria(criteriaId);
                        NavigatorCriteriaItemRenderer renderer = new NavigatorCriteriaItemRenderer(context, criteriaModel, queryModelCloned, immediateCommit);
                        // The flag already passed to the constructor is also set explicitly on
                        // these renderers.
                        renderer.setImmediateCommit(immediateCommit);
                        addView(renderer);
                    }
                }
            }
        }
    }

    @Override
    public void clearAll() {
    }

    public boolean isImmediateCommit() {
        return immediateCommit;
    }

    /**
     * Affects only renderers created by later renderModel calls.
     */
    public void setImmediateCommit(boolean immediateCommit) {
        this.immediateCommit = immediateCommit;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
