/*
 * Renders one feed-template row: a checkbox tied to the model's user-selected flag, the template
 * name, the criteria names with the selected ones first, and a summary count. The constructor
 * registers the row on the default EventBus, so clearAll must be called to unregister it. A
 * CriteriasUpdatedEvent for this row's template replaces the selected ids and redraws the
 * criteria. The more button posts a ShowFeedCriteriasEvent carrying this template's id and
 * selection. The muteCheckerCallback flag keeps renderModel's own setChecked call from writing
 * back into the model.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.composers.CriteriasComposer;
import com.drarotro.events.CriteriasUpdatedEvent;
import com.drarotro.events.ShowFeedCriteriasEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.InterestItemModel;
import com.drarotro.views.fragments.article.Clearable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Rendrer for FeedTemplate model and its criterias
 *
 */
public class InterestsItemRenderer extends LinearLayout implements Clearable {

    CheckBox checkBox;
    TextView selectedCriterias;
    TextView templateName;
    LinearLayout criteriasHolder;
    ImageButton moreButt;
    Context context;
    private ListView listView1;

    private InterestItemModel interestItemModel;
    /**
     * Both lists come from the model's getters; onEvent clears and refills selectedCriteriaIds in
     * place.
     */
    private List<String> allCriteriaIds;
    private List<String> selectedCriteriaIds;

    public InterestsItemRenderer(Context context, InterestItemModel interestItemModel) {
        super(context);
        this.context = context;
        this.interestItemModel = interestItemModel;

        this.allCriteriaIds = interestItemModel.getAllCriteriaIds();
        this.selectedCriteriaIds = interestItemModel.getSelectedCriteriaIds();
        // Registers before init so updates can arrive as soon as the row exists; clearAll is the
        // matching unregister.
        EventBus.getDefault().register(this);

        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.interests_item_renderer, this, true);

        selectedCriterias = (TextView) findViewById(R.id.interesetItemSelectedCriterias);
        templateName = (TextView) findViewById(R.id.interesetItemFeedTemplateName);
        criteriasHolder = (LinearLayout) findViewById(R.id.interesetItemCriteriasHolder);
        moreButt = (ImageButton) findViewById(R.id.iterestItemMoreButt);
        checkBox = (CheckBox) findViewById(R.id.iterestItemCheckBox);

        // A tap anywhere on the row toggles the checkbox, which then runs the change listener
        // below.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (checkBox.isChecked()) checkBox.setChecked(false);
                else checkBox.setChecked(true);

            }
        });

        // setup interactions
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While renderModel is setting the box from the model, the flag is true and the
                // model is not written back.
                if (!muteCheckerCallback) {

                    Logger.log("InterestsItemRenderer onCheckedChanged isChecked=" + isChecked);
                    interestItemModel.setUserSelected(isChecked);
                }
            }
        });


        moreButt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Logger.log("InterestsItemRenderer more!");

                ShowFeedCriteriasEvent showFeedCriteriasEvent = new ShowFeedCriteriasEvent();
                // No feed id is sent; the receiver gets only the template id and the current
                // selection.
                showFeedCriteriasEvent.setFeedId(null);
                showFeedCriteriasEvent.setTemplateId(interestItemModel.getFeedTemplateModel().getId());
                showFeedCriteriasEvent.setSelectedCriteriaIds(interestItemModel.getSelectedCriteriaIds());

                EventBus.getDefault().post(showFeedCriteriasEvent);
            }
        });

        renderModel();
    }

    /**
     * Rebinds an existing row to another model without inflating again or registering on the bus
     * again.
     */
    public void updateModel(InterestItemModel interestItemModel) {
        this.interestItemModel = interestItemModel;

        this.allCriteriaIds = interestItemModel.getAllCriteriaIds();
        this.selectedCriteriaIds = interestItemModel.getSelectedCriteriaIds();
        renderModel();
    }

    boolean muteCheckerCallback = false;

    private void renderModel() {
        // Mutes the checkbox listener only for the duration of this render, so the setChecked call
        // below does not change the model.
        muteCheckerCallback = true;
        this.checkBox.setChecked(interestItemModel.isUserSelected());
        this.templateName.setText(interestItemModel.getFeedTemplateModel().getName());
        reRenderCriterias();
        muteCheckerCallback = false;
    }

    /**
     * Scratch list reused on each re-render; it is cleared before being refilled.
     */
    List<String> unSelectedCriteriasIds = new ArrayList<String>();

    public void reRenderCriterias() {
        // Drops the previous chips so a re-render does not add them twice.
        criteriasHolder.removeAllViews();

        // rendering selectedCriteria label-paragraphs
        Logger.log("hop9 selectedCriteriaIds=" + TextUtils.join(",", selectedCriteriaIds));
        for (String criteriaId : selectedCriteriaIds) {
            renderCriteria(criteriaId, true);
        }

        // rendering allCriteria label-paragraphs
        Logger.log("hop9 allCriteriaIds=" + TextUtils.join(",", allCriteriaIds));
        unSelectedCriteriasIds.clear();
        for (String criteriaId : allCriteriaIds) {
            // Keeps the order of the full list and skips selected ids; with all = [a, b, c] and
            // selected = [b], the row shows b with a check icon, then a and c without.
            if (!selectedCriteriaIds.contains(criteriaId)) {
                unSelectedCriteriasIds.add(criteriaId);
            }
        }
        Logger.log("hop9 unSelectedCriteriasIds=" + TextUtils.join(",", unSelectedCriteriasIds));

        for (String criteriaId : unSelectedCriteriasIds) {
            renderCriteria(criteriaId, false);
        }

        // Shows the number of selected criteria and the number of all criteria of the template.
        selectedCriterias.setText("Выбрано " + selectedCriteriaIds.size() + " источника, доступно " + allCriteriaIds.size());

    }

    // горячее обновление
    public void onEvent(CriteriasUpdatedEvent criteriasUpdatedEvent) {

        Logger.log("criteriasUpdatedEvent");

        // Events for other templates are logged and ignored.
        if (criteriasUpdatedEvent.getTemplateId().equals(interestItemModel.getFeedTemplateModel().getId())) {
            Logger.log("criteriasUpdatedEvent MY!!!");

            // trigger  for selecting and checking of some item
            checkBox.setChecked(true);
            List<String> selectedCriteriaIds = criteriasUpdatedEvent.getSelectedCriteriaIds();
            // A null selection leaves the criteria unchanged, even though the box has already been
            // checked.
            if (selectedCriteriaIds != null) {

                this.selectedCriteriaIds.clear();
                // Flags the model so its criteria are known to have changed since it was built.
                interestItemModel.setCriteriasWasUpdated(true);
                this.selectedCriteriaIds.addAll(criteriasUpdatedEvent.getSelectedCriteriaIds());

                Logger.log("bvc9 " + TextUtils.join(",", this.selectedCriteriaIds));

                reRenderCriterias();
            }

        }

    }

    private void renderCriteria(String criteriaId, boolean selected) {
        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 7 dp square check icon with a small right and top margin.
        layoutParams.width = (int) Helper.pxFromDp(7, context);
        layoutParams.height = (int) Helper.pxFromDp(7, context);
        layoutParams.rightMargin = (int) Helper.pxFromDp(4, context);
        layoutParams.topMargin = (int) Helper.pxFromDp(1, context);
        iv.setLayoutParams(layoutParams);
        iv.setAlpha(0.7f);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The icon is added only for selected criteria; for unselected ones it is built but not
        // attached.
        if (selected) {
            iv.setBackgroundResource(R.drawable.check_grey);
            criteriasHolder.addView(iv);
        }

        CriteriaModel criteriaModel = CriteriasComposer.getInstance().getCriteria(criteriaId);

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = (int) Helper.pxFromDp(20, context);

        // An id that the composer cannot resolve still renders a label, with no text.
        if (criteriaModel != null) tv.setText(criteriaModel.getName());
        tv.setTextColor(0xFFA7A7A7);

        tv.setLayoutParams(lp);

        criteriasHolder.addView(tv);
    }

    // clearing
    @Override
    public void clearAll() {
        // Stops receiving events and drops the model and the lists this row refers to.
        EventBus.getDefault().unregister(this);

        unSelectedCriteriasIds = null;
        selectedCriteriaIds = null;
        allCriteriaIds = null;

        interestItemModel = null;
    }
}
