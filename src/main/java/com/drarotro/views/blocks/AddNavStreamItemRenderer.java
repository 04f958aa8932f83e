/*
 * Renders one stream result with its small image and name, and turns taps into EventBus requests.
 * The add button wraps the stream in a criteria through CriteriaModels.criteriaFromStream and
 * posts a ShowCriteriaMoveFragment with immediate commit, aimed at the current feed when a
 * FeedIdProvider was given. A row tap builds an in-memory enabled criteria from a stream-name tag
 * and posts a ShowFeedEvent to preview it. Both handlers hide the soft keyboard first, and
 * updateModel rebinds the view to another stream.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.ShowCriteriaMoveFragment;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.CriteriaModels;
import com.drarotro.models.StreamModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddNavStreamItemRenderer extends RelativeLayout {
    StreamModel streamModel;
    /**
     * Optional. When it is null, the move request is posted without a destination feed id.
     */
    private FeedIdProvider feedIdProvider;
    List<AddNavCriteriaItemRenderer> addNavCriteriaItemRenderers = new ArrayList<AddNavCriteriaItemRenderer>();
    ImageButton addNavStreamItemAdd;
    ImageView addNavStreamItemImage;
    TextView addNavStreamItemText;
    Context context;

    public AddNavStreamItemRenderer(Context context, StreamModel streamModel, FeedIdProvider feedIdProvider) {
        super(context);
        this.context = context;
        this.feedIdProvider = feedIdProvider;
        this.streamModel = streamModel;
        init();
    }


    public void init() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.add_nav_stream_item_renderer, this, true);
        addNavStreamItemImage = (ImageView) findViewById(R.id.addNavStreamItemImage);
        addNavStreamItemText = (TextView) findViewById(R.id.addNavStreamItemText);
        addNavStreamItemAdd = (ImageButton) findViewById(R.id.addNavStreamItemAdd);

        addNavStreamItemAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The keyboard is hidden against this view's window token before the event is
                // posted.
                if (context != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                List<CriteriaModel> criteriaModeList = new ArrayList<CriteriaModel>();
                CriteriaModel criteriaModel = CriteriaModels.criteriaFromStream(streamModel);
                criteriaModeList.add(criteriaModel);
                ShowCriteriaMoveFragment showCriteriaMoveFragment = new ShowCriteriaMoveFragment();
                showCriteriaMoveFragment.getCriteriaModels().addAll(criteriaModeList);
                showCriteriaMoveFragment.setFeedRoots(FeedRoots.STREAM);
                if (feedIdProvider != null) {
                    showCriteriaMoveFragment.setDestinationFeedId(feedIdProvider.getCurrentFeedId());
                }
                showCriteriaMoveFragment.setImmediateCommit(true);
                EventBus.getDefault().post(showCriteriaMoveFragment);
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("fotrla fa");
                if (context != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The tag combines the streamName type with the stream's name. The same string is
                // used as the criteria's name and as its only tag.
                String tag = TagType.newTag(TagType.streamName, streamModel.getName());
                CriteriaModel criteriaModel = new CriteriaModel();
                criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
                // This criteria is built only for the preview event and is not stored by this
                // class.
                criteriaModel.setCreated(new Date());
                criteriaModel.setName(tag);
                criteriaModel.getTags().add(tag);
                ShowFeedEvent ev = new ShowFeedEvent();
                ev.setCriteriaFeed(true);
                ev.setFeedRoots(FeedRoots.STREAM);
                ev.getCriteriaModels().add(criteriaModel);
                EventBus.getDefault().post(ev);

            }
        });
        renderModel();
    }

    private void renderModel() {
        String url = ImageUrlsProvider.getStreamImageSmall(streamModel.getImage());
        // Clears the previous image first, so a rebound view does not keep showing the old
        // stream's picture while the new one loads.
        addNavStreamItemImage.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(url, addNavStreamItemImage);
        addNavStreamItemText.setText(streamModel.getName());
    }

    /**
     * Rebinds the view to another stream. The FeedIdProvider and the click listeners are kept.
     */
    public void updateModel(StreamModel streamModel_) {
        this.streamModel = streamModel_;
        renderModel();
    }
}
