/*
 * Renders a row for a free-text search tag and turns taps into EventBus requests. Both handlers
 * hide the soft keyboard and wrap the tag with TagType.search. A row tap records an analytics
 * event and posts a ShowFeedEvent carrying an in-memory enabled criteria, which previews the
 * search. The add button builds the criteria through CriteriaModels.criteriaFromTag and posts a
 * ShowCriteriaMoveFragment with immediate commit, aimed at the current feed when a provider
 * exists. updateModel swaps the tag and relabels the row.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.GA;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.ShowCriteriaMoveFragment;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.CriteriaModels;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddNavTagItemRenderer extends LinearLayout {
    String tag;
    TextView addNavTagItemText;
    ImageButton addNavTagItemAdd;
    /**
     * Optional. A null provider leaves the move request without a destination feed id.
     */
    FeedIdProvider feedIdProvider;
    Context context;

    public AddNavTagItemRenderer(Context context, String tag, FeedIdProvider feedIdProvider) {
        super(context);
        this.tag = tag;
        this.feedIdProvider = feedIdProvider;
        this.context = context;
        init();
    }

    public void init() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.add_nav_tag_item_renderer, this, true);
        addNavTagItemText = (TextView) findViewById(R.id.addNavTagItemText);
        addNavTagItemAdd = (ImageButton) findViewById(R.id.addNavTagItemAdd);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (context != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Only the criteria uses the typed form of the tag; analytics and the row label
                // receive the raw tag.
                String tag_ = TagType.newTag(TagType.search, tag);
                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Search feed displayed", tag, (long) 0);

                CriteriaModel criteriaModel = new CriteriaModel();
                criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
                criteriaModel.setCreated(new Date());
                criteriaModel.setName(tag_);
                // The criteria's name and its single tag are the same typed string, so the preview
                // feed matches exactly this search.
                criteriaModel.getTags().add(tag_);
                ShowFeedEvent ev = new ShowFeedEvent();
                ev.setCriteriaFeed(true);
                ev.setFeedRoots(FeedRoots.TAG);
                ev.getCriteriaModels().add(criteriaModel);
                EventBus.getDefault().post(ev);
            }
        });

        addNavTagItemAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (context != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                List<String> tagList = new ArrayList<String>();
                List<CriteriaModel> criteriaModeList = new ArrayList<CriteriaModel>();
                // Uses the same typed tag as a row tap, but creates the criteria through
                // CriteriaModels instead of building it by hand.
                CriteriaModel criteriaModel = CriteriaModels.criteriaFromTag(TagType.newTag(TagType.search, tag));
                criteriaModeList.add(criteriaModel);
                ShowCriteriaMoveFragment showCriteriaMoveFragment = new ShowCriteriaMoveFragment();
                showCriteriaMoveFragment.getCriteriaModels().addAll(criteriaModeList);
                showCriteriaMoveFragment.setFeedRoots(FeedRoots.TAG);
                if (feedIdProvider != null) {
                    showCriteriaMoveFragment.setDestinationFeedId(feedIdProvider.getCurrentFeedId());
                }
                showCriteriaMoveFragment.setImmediateCommit(true);
                EventBus.getDefault().post(showCriteriaMoveFragment);
            }
        });

        renderModel();
    }

    public void updateModel(String tag_) {
        this.tag = tag_;
        renderModel();
    }

    public void renderModel() {
        // Shows the raw tag, not the typed form used in the criteria.
        addNavTagItemText.setText(tag);
    }
}
