/*
 * Lets the user rename one feed. setModel looks up the FeedModel by id through FeedComposer, and
 * onViewCreated fills an EditText with its current name, focuses it and asks for the soft
 * keyboard. Ok writes the typed name into the model and hands that feed's id to FeedComposer. The
 * screen is closed by posting PopBackState on the default EventBus, either after a successful
 * result or on a touch of the root view. The feed id survives recreation through the saved
 * instance state.
 */
package com.drarotro.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;
import com.drarotro.events.PopBackState;
import com.drarotro.models.FeedModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RenameFeed extends Fragment {

    EditText renameFeedText;
    Button renameFeedOk;
    private FeedModel feedModel;
    String feedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("ghrty lifecycle");
        // After recreation setModel is not called again, so the feed id comes from the saved state.
        if (savedInstanceState != null) {
            setModel(savedInstanceState.getString(FEED_ID_KEY));
        }
    }

    /**
     * The same key is written in onSaveInstanceState and read back in onCreate. If setModel was
     * never called, the saved id is null and onCreate passes null to setModel.
     */
    static final String FEED_ID_KEY = "feedId";
    @Override
    public void onSaveInstanceState(Bundle toSave) {
        toSave.putString(FEED_ID_KEY, feedId);
        super.onSaveInstanceState(toSave);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        Logger.log("ghrty lifecycle");
        View view = inflater.inflate(R.layout.rename_feed, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        renameFeedText = (EditText) getView().findViewById(R.id.renameFeedText);
        renameFeedOk = (Button) getView().findViewById(R.id.renameFeedOk);

        // touching the background closes this screen
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(new PopBackState());
                // Returning false leaves the touch unconsumed, so the event is not claimed by this
                // listener.
                return false;
            }
        });
        renameFeedOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is set on the model before the composer call, so the in-memory model
                // keeps the new name even when the call fails.
                feedModel.setName(renameFeedText.getText().toString());
                List<String> feedIdsToUpdate = new ArrayList<>();
                // The list holds only this feed's id, so only the renamed feed is passed for
                // update.
                feedIdsToUpdate.add(feedModel.get_id());
                FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null,null,feedIdsToUpdate,
                    null,null,true,new FeedComposer.HaveFeedsApiResults() {
                    @Override
                    public void onApiResultOk(List<FeedModel> feedModels) {
                        EventBus.getDefault().post(new PopBackState());
                    }

                    @Override
                    public void onApiResultFail() {

                    }
                });
            }
        });
        renderModel();
        renameFeedText.requestFocus();
        // show the keypad
        if(getActivity() != null) {
            InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(renameFeedText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void renderModel() {
        String feedName = feedModel.getName();
        renameFeedText.setText(feedName);
    }

    /**
     * Must be called before the view is created (onCreate calls it again after recreation):
     * onViewCreated calls renderModel, which reads feedModel and has no null check, and Ok
     * dereferences it too.
     */
    public void setModel(String feedId) {
        this.feedId = feedId;
        feedModel = FeedComposer.getInstance().getFeedModelById(feedId);
    }
}
