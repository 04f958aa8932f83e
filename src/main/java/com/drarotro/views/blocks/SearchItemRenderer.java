/*
 * Draws one row of the search list for a SearchItemModel and keeps the row's checkbox and the
 * model's userSelected flag in step. renderModel writes the model into the views, and a mute flag
 * stops its programmatic setChecked from echoing back into the model. Tapping the row toggles the
 * checkbox, whose listener then updates the model. The preview button, visible only for a popular
 * tag that has no feed, posts a ShowFeedEvent for a one-tag criterion and sends an analytics
 * event.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.SearchItemModel;
import com.drarotro.views.customs.MyImageView;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class SearchItemRenderer extends LinearLayout {

    MyImageView searchImage;
    TextView searchName;
    CheckBox searchCheckBox;
    Context context;
    SearchItemModel searchItemModel;
    Button searchItemPreview;
    /**
     * True only while renderModel runs, so the setChecked call there does not write back into the
     * model being shown.
     */
    private boolean muteCheckerCallback = false;


    public SearchItemRenderer(Context context, SearchItemModel searchItemModel) {
        super(context);
        this.context = context;
        this.searchItemModel = searchItemModel;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.searches_item_renderer, this, true);
        searchImage = (MyImageView) findViewById(R.id.searchItemImage);
        searchName = (TextView) findViewById(R.id.searchItemName);
        searchCheckBox = (CheckBox) findViewById(R.id.searchItemCheckBox);
        searchItemPreview = (Button) findViewById(R.id.searchItemPreview);


        // Builds an enabled criterion, created now, whose name and only tag are the row's search
        // tag, and posts it as a criteria feed rooted at TAG.
        searchItemPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = TagType.newTag(TagType.search, searchItemModel.getPopularSearchTag());
                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Search feed displayed", tag, 0l);
                CriteriaModel criteriaModel = new CriteriaModel();
                criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
                criteriaModel.setCreated(new Date());
                criteriaModel.setName(tag);
                criteriaModel.getTags().add(tag);
                ShowFeedEvent showFeedEvent = new ShowFeedEvent();
                showFeedEvent.setCriteriaFeed(true);
                showFeedEvent.setFeedRoots(FeedRoots.TAG);
                showFeedEvent.getCriteriaModels().add(criteriaModel);
                EventBus.getDefault().post(showFeedEvent);
            }
        });

        searchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While muted, the checkbox still changes on screen but the model keeps its value,
                // because renderModel has just copied that value from the model.
                if (!muteCheckerCallback) {
                    Logger.log("InterestsItemRenderer onCheckedChanged isChecked=" + isChecked);
                    searchItemModel.setUserSelected(isChecked);
                }
            }
        });

        // setChecked fires the checkbox listener above, so a tap anywhere on the row changes the
        // model the same way as a tap on the box itself.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchCheckBox.isChecked()) {
                    searchCheckBox.setChecked(false);
                } else {
                    searchCheckBox.setChecked(true);
                }
            }
        });
        renderModel();
    }

    /**
     * Later checkbox changes go only to the new model; the previous model keeps whatever selection
     * it had.
     */
    public void updateModel(SearchItemModel model) {
        this.searchItemModel = model;
        renderModel();
    }

    private void renderModel() {
        muteCheckerCallback = true;
        // A model with a feed shows the feed's name and hides preview; otherwise the popular tag
        // is shown with a preview button.
        if (searchItemModel.getFeedModel() != null) {
            searchName.setText(searchItemModel.getFeedModel().getName());
            searchItemPreview.setVisibility(GONE);
        } else {
            searchName.setText(searchItemModel.getPopularSearchTag());
            searchItemPreview.setVisibility(VISIBLE);
        }
        searchCheckBox.setChecked(searchItemModel.isUserSelected());
        muteCheckerCallback = false;
    }
}
