/*
 * A two-button toggle that switches a feed's sort order between votes (left button) and the
 * _dateParsed field (right button). The sort choice lives in the FeedComposer singleton, keyed by
 * feedId, and the buttons only mirror it. A click restyles the buttons, stores the new sort type,
 * posts a FeedSwitchedEvent carrying feedId, and shows a long toast. setFeedId should be called
 * before the buttons are used, because clicks store and announce the sort type under whatever
 * feedId holds at that moment.
 */
package com.drarotro.views.blocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.api.ApiPage;
import com.drarotro.events.FeedSwitchedEvent;

import de.greenrobot.event.EventBus;

public class SwitcherBlock extends RelativeLayout {

	private Button switcherBlockRightButton;
	private Button switcherBlockLeftButton;
	private Context context;
	/**
	 * Stays null until setFeedId is called, so the first updateRender in init runs before any real
	 * id is known.
	 */
	private String feedId;

	public SwitcherBlock(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SwitcherBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}

	public SwitcherBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		init();

	}

	public void init() {

		LayoutInflater inflater;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.switcher_block, this, true);

		switcherBlockRightButton = (Button) findViewById(R.id.switcherBlockRightButton);
		switcherBlockLeftButton = (Button) findViewById(R.id.switcherBlockLeftButton);

		switcherBlockRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRightSelected();
				// The sort type is stored before the event is posted, so a subscriber that calls
				// getFeedSortType for this feedId already sees the new value.
				FeedComposer.getInstance().setFeedSortType(feedId, ApiPage.SortType._dateParsed);
				FeedSwitchedEvent fse = new FeedSwitchedEvent();
				fse.setFeedId(feedId);
				EventBus.getDefault().post(fse);

				Toast t = Toast.makeText(context, "Отсортировано по дате добавления постов", Toast.LENGTH_LONG);
				t.show();
			}
		});

		switcherBlockLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLeftSelected();
				FeedComposer.getInstance().setFeedSortType(feedId, ApiPage.SortType.vote);
				FeedSwitchedEvent fse = new FeedSwitchedEvent();
				fse.setFeedId(feedId);
				EventBus.getDefault().post(fse);

				Toast t = Toast.makeText(context, "Отсортировано по популярности постов", Toast.LENGTH_LONG);
				t.show();
			}
		});

		updateRender();
	}

	/**
	 * Highlights the button that matches the stored sort type. Any value other than vote or
	 * _dateParsed leaves the current backgrounds and text colours untouched.
	 */
	public void updateRender() {
		if (FeedComposer.getInstance().getFeedSortType(feedId) == ApiPage.SortType.vote) {
			setLeftSelected();
		} else if (FeedComposer.getInstance().getFeedSortType(feedId) == ApiPage.SortType._dateParsed) {
			setRightSelected();
		}

	}

	/**
	 * setBackground exists only from API 16 (Jelly Bean), so older devices take the
	 * setBackgroundDrawable branch. The lint suppression covers the newer call, which runs only
	 * behind this version check.
	 */
	@SuppressLint("NewApi")
	public void setLeftSelected() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			switcherBlockLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_butt_left_active));
			switcherBlockRightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_butt_right_inactive));
		} else {
			switcherBlockLeftButton.setBackground(getResources().getDrawable(R.drawable.switcher_butt_left_active));
			switcherBlockRightButton.setBackground(getResources().getDrawable(R.drawable.switcher_butt_right_inactive));
		}

		// The selected button gets opaque white text and the other gets a fixed opaque colour;
		// setRightSelected applies the mirror image of this.
		switcherBlockLeftButton.setTextColor(0xFFFFFFFF);
		switcherBlockRightButton.setTextColor(0xFF464C50);
	}

	@SuppressLint("NewApi")
	public void setRightSelected() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			switcherBlockLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_butt_left_inactive));
			switcherBlockRightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_butt_right_active));
		} else {
			switcherBlockLeftButton.setBackground(getResources().getDrawable(R.drawable.switcher_butt_left_inactive));
			switcherBlockRightButton.setBackground(getResources().getDrawable(R.drawable.switcher_butt_right_active));
		}

		switcherBlockLeftButton.setTextColor(0xFF464C50);
		switcherBlockRightButton.setTextColor(0xFFFFFFFF);
	}

	public String getFeedId() {
		return feedId;
	}

	/**
	 * Re-renders so the buttons show the stored sort type for the new feed.
	 */
	public void setFeedId(String feedId) {
		this.feedId = feedId;
		updateRender();
	}

}
