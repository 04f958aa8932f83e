package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.common.SettingsProvider;
import com.drarotro.events.SetNewArticlesCountEvent;

import de.greenrobot.event.EventBus;

/**
 * One tab of the feed tab strip: the feed name, its unread count and a coloured pointer bar under
 * it whose height (0..1 of full) follows the pager while it is dragged. The ADD tab shows a "+".
 * While attached it follows SetNewArticlesCountEvent for its feed.
 */
public class CustomTab extends LinearLayout {

    public enum Type {
        FEED, ADD
    }

    private static final int POINTER_HEIGHT_DP = 4;

    Context context;
    Type type;
    int position;
    String feedId;

    TextView customTabText;
    TextView customTabCount;
    View customTabPointer;
    int pointerMaxHeight;

    public CustomTab(Context context, Type type) {
        super(context);
        this.context = context;
        // init must run before setType, because setType writes into the text and count views that
        // init inflates.
        init();
        setType(type);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_tab, this, true);

        customTabText = (TextView) findViewById(R.id.customTabText);
        customTabCount = (TextView) findViewById(R.id.customTabCount);
        customTabPointer = findViewById(R.id.customTabPointer);
        // Cached once. setPointerHeight scales this maximum by the given fraction.
        pointerMaxHeight = (int) Helper.pxFromDp(POINTER_HEIGHT_DP, context);
    }

    public void setType(Type type) {
        this.type = type;
        // Only ADD changes the views. Setting FEED afterwards leaves the text and the count's
        // visibility as they are.
        if (type == Type.ADD) {
            customTabText.setText("+");
            customTabCount.setVisibility(View.GONE);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(String text) {
        customTabText.setText(text);
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /** fraction of the full pointer height, 0 = hidden, 1 = full (the selected tab) */
    public void setPointerHeight(float fraction) {
        // Out-of-range fractions are pinned to 0..1. With an 8 px maximum, 0.4 gives round(3.2) =
        // 3 px and 1.7 gives 8 px.
        float clamped = Math.max(0f, Math.min(1f, fraction));
        int height = Math.round(pointerMaxHeight * clamped);
        // Layout is requested only when the pixel height changes, so repeated calls with the same
        // result cost no layout pass.
        if (customTabPointer.getLayoutParams().height != height) {
            customTabPointer.getLayoutParams().height = height;
            customTabPointer.requestLayout();
        }
    }

    public void setPointerColor(int color) {
        customTabPointer.setBackgroundColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister on detach, so a tab off screen gets no count events and is
        // not held by the bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * A null feed id means the counts changed for all feeds; otherwise only the tab of that feed
     * re-renders its count.
     */
    public void onEvent(SetNewArticlesCountEvent setNewArticlesCountEvent) {
        if (setNewArticlesCountEvent.getFeedId() == null || setNewArticlesCountEvent.getFeedId().equals(feedId)) {
            // Event-driven updates never animate, and they hide a zero count.
            renderCount(false, true);
        }
    }

    /**
     * Shows the feed's unread count (SettingsProvider); with animate the badge pops in, with
     * hideIfNone a count below 1 hides the badge.
     */
    public void renderCount(boolean animate, boolean hideIfNone) {
        // The add tab and a tab without a feed id never show a count.
        if (type == Type.ADD || feedId == null) {
            customTabCount.setVisibility(View.GONE);
            return;
        }
        int count = SettingsProvider.getInstance().getFeedCount(feedId);
        customTabCount.setText("" + count);
        // Without hideIfNone, a zero or negative count is still shown.
        if (count < 1 && hideIfNone) {
            customTabCount.setVisibility(View.GONE);
        } else {
            customTabCount.setVisibility(View.VISIBLE);
            if (animate) {
                // Grows from nothing to full size about the badge centre over 250 ms.
                ScaleAnimation pop = new ScaleAnimation(0f, 1f, 0f, 1f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                pop.setDuration(250);
                customTabCount.startAnimation(pop);
            }
        }
    }
}
