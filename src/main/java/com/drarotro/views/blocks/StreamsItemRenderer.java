/*
 * Shows one stream as a selectable row: its name, its image, a checkbox bound to the
 * StreamItemModel's user-selected flag, and a preview button. renderModel copies model values into
 * the views while muteCheckerCallback is set, so only checkbox changes the user makes are written
 * back through setUserSelected. Tapping anywhere on the row toggles the checkbox, which then runs
 * the same listener. The preview button posts a ShowFeedEvent on the default EventBus carrying one
 * enabled criteria built from the stream's name tag.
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
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.StreamItemModel;
import com.drarotro.views.customs.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class StreamsItemRenderer extends LinearLayout {

	Context context;
	StreamItemModel streamItemModel;

	MyImageView streamImage;
	TextView streamName;
	CheckBox streamCheckBox;
	Button streamItemPreview;

	public StreamsItemRenderer(Context context, StreamItemModel streamItemModel) {
		super(context);
		this.context = context;
		this.streamItemModel = streamItemModel;
		init();

	}

	public void init() {
		LayoutInflater inflater;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.streams_item_renderer, this, true);

		streamImage = (MyImageView) findViewById(R.id.streamItemImage);
		streamName = (TextView) findViewById(R.id.streamItemName);
		streamCheckBox = (CheckBox) findViewById(R.id.streamItemCheckBox);
		streamItemPreview = (Button) findViewById(R.id.streamItemPreview);

		streamItemPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag built from the stream name serves as both the criteria name and its
				// single tag, so the preview feed is filtered by this one stream.
				String streamNameTag = TagType.newTag(TagType.streamName, streamItemModel.getStreamModel()
						.getName());
				CriteriaModel cm = new CriteriaModel();
				cm.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
				cm.setCreated(new Date());
				cm.setName(streamNameTag);
				cm.getTags().add(streamNameTag);

				ShowFeedEvent sfe = new ShowFeedEvent();
				// Marked as a criteria feed with root STREAM; whatever subscribes to ShowFeedEvent
				// decides how to open it.
				sfe.setCriteriaFeed(true);

				sfe.setFeedRoots(FeedRoots.STREAM);

				sfe.getCriteriaModels().add(cm);
				EventBus.getDefault().post(sfe);

			}
		});

		streamCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// renderModel calls setChecked, which fires this listener too; the flag stops that
				// change made by code from being stored as a user choice.
				if (!muteCheckerCallback) {
					Logger.log("InterestsItemRenderer onCheckedChanged isChecked=" + isChecked);

					streamItemModel.setUserSelected(isChecked);
				}
			}
		});

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// setChecked fires the checkbox listener, so a tap on the row updates the model
				// exactly as a tap on the box does.
				if (streamCheckBox.isChecked()) {
					streamCheckBox.setChecked(false);
				} else {
					streamCheckBox.setChecked(true);
				}
			}
		});

		renderModel();
	}

	/**
	 * Rebinds the row to another model and repaints every view. The listeners read the
	 * streamItemModel field when an event happens, so they follow the new model without being
	 * attached again.
	 */
	public void updateModel(StreamItemModel streamItemModel) {
		this.streamItemModel = streamItemModel;
		renderModel();
	}

	/**
	 * True only while renderModel runs.
	 */
	private boolean muteCheckerCallback = false;

	private void renderModel() {
		muteCheckerCallback = true;
		streamName.setText(streamItemModel.getStreamModel().getName());
		streamCheckBox.setChecked(streamItemModel.isUserSelected());
		streamImage.setImageId(streamItemModel.getStreamModel().getImage());

		// The image id is set on MyImageView and also turned into a small-image URL, which
		// ImageLoader loads into the same view.
		String streamImageUrl = ImageUrlsProvider.getStreamImageSmall(streamItemModel.getStreamModel().getImage());
		ImageLoader.getInstance().displayImage(streamImageUrl, streamImage);

		muteCheckerCallback = false;
	}

}
