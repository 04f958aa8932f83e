/*
 * Shows a horizontal footer with a load-more label, a tap hint and an end label, and lets a tap
 * toggle the app-wide offline mode held by SettingsProvider. The constructor inflates the layout,
 * starts in the load-more state and labels the hint from the current mode. setEndReached and
 * setLoadMore swap which labels are visible and set endReached, which decides whether taps do
 * anything. Going online posts a NeedNextDataEvent carrying feedId, so setFeedId should be called
 * before the first tap; going offline posts a CancelAllRequestsEvent.
 */
package com.drarotro.views.blocks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.SettingsProvider;
import com.drarotro.events.CancelAllRequestsEvent;
import com.drarotro.events.NeedNextDataEvent;

import de.greenrobot.event.EventBus;

public class LoadMoreHorizontal extends LinearLayout {

    TextView loadMoreHorizontal;
    TextView loadMoreHorizontalTap;
    TextView loadMoreHorizontalEnd;
    private String feedId;
    /**
     * Set only by setEndReached and cleared by setLoadMore; while it is true the click listener
     * does nothing, so the mode cannot be toggled from the end state.
     */
    boolean endReached = false;

    public LoadMoreHorizontal(Activity context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.load_more_horizontal, this, true);

        loadMoreHorizontal = findViewById(R.id.loadMoreHorizontal);
        loadMoreHorizontalTap = findViewById(R.id.loadMoreHorizontalTap);
        loadMoreHorizontalEnd = findViewById(R.id.loadMoreHorizontalEnd);
        setLoadMore();

        setOffLineModeButtonText();

        setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if (!endReached) {

                    Log.d("MyNews","LoadMoreHorizontal bug229 onClick");

                    // toggle offline/online mode
                    if(SettingsProvider.getInstance().isOffLineMode()){
                        // The setting is switched to online before the event is posted, so a
                        // subscriber handling the event on the posting thread already sees online
                        // mode; the event carries null if setFeedId was never called.
                        SettingsProvider.getInstance().setOffLineMode(false);
                        NeedNextDataEvent needNextDataEvent=new NeedNextDataEvent();
                        needNextDataEvent.setFeedId(feedId);
                        EventBus.getDefault().post(needNextDataEvent);
                    }else{
                        // Pending requests are cancelled first, and only then does the setting
                        // flip to offline.
                        EventBus.getDefault().post(new CancelAllRequestsEvent());
                        SettingsProvider.getInstance().setOffLineMode(true);
                    }

                    // Relabels the hint from the updated setting, so after going offline it reads
                    // "Tap to set online".
                    setOffLineModeButtonText();
                }
            }
        });
    }

    void setOffLineModeButtonText(){
        if(SettingsProvider.getInstance().isOffLineMode()){
            loadMoreHorizontalTap.setText("Tap to set online");
        }else{
            loadMoreHorizontalTap.setText("Tap to set offline");
        }
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setEndReached() {
        this.endReached = true;
        loadMoreHorizontal.setVisibility(View.GONE);
        loadMoreHorizontalTap.setVisibility(View.GONE);
        loadMoreHorizontalEnd.setVisibility(View.VISIBLE);
    }

    public void setLoadMore() {
        this.endReached = false;
        loadMoreHorizontal.setVisibility(View.VISIBLE);
        loadMoreHorizontalTap.setVisibility(View.VISIBLE);
        loadMoreHorizontalEnd.setVisibility(View.GONE);
    }

}
