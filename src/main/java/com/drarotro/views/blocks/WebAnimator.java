/*
 * A footer view for an article that can show a progress bar, an open-site button or text label,
 * and a note about content left out of the in-app text. Callers set feedId and articleId, then
 * cutted and the skipped counts, and then call initModel to refresh the note, because those
 * setters do not redraw anything. Both the button and the down icon post a ForceOpenArticleEvent
 * carrying the current ids. setProgress drives the bar through its horizontal scale rather than
 * through a progress value.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.events.ForceOpenArticleEvent;

import de.greenrobot.event.EventBus;

public class WebAnimator extends LinearLayout {

	Context context;

	TextView textLabel;

	TextView webAnimatorCutText;
	ImageView webAnimatorDownIcon;

	View progressBar;
	Button buttonShowWeb;

	boolean lockShadowAnim = false;

	private String feedId;
	private String articleId;

	private boolean cutted = false;

	private int numOfSkippedParagraphas;
	private int numOfSkippedImages;

	private String progressTitle = "El progresso";
	private boolean showButton = true;
	private boolean showText = false;
	private String buttonText = "Pull to open URL";
	int shapeColor;

	/**
	 * This constructor reads no XML attributes, so showButton stays true, showText stays false and
	 * buttonText keeps its default.
	 */
	public WebAnimator(Context context) {
		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.web_animator, this, true);
		Logger.log("bmd9");

		initControl();
	}

	public WebAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.log("bmd9");
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.web_animator, this, true);

		// Any attribute left out of the XML keeps the field default set above.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WebAnimator);
		// getIndexCount counts only the attributes actually set in the XML, so the loop visits
		// nothing else.
		final int N = attributes.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = attributes.getIndex(i);
			switch (attr) {
			case R.styleable.WebAnimator_progressTitle:
				setProgressTitle(attributes.getString(attr));
				break;
			case R.styleable.WebAnimator_showButton:
				showButton = attributes.getBoolean(attr, false);
				break;
			case R.styleable.WebAnimator_buttonText:
				buttonText = attributes.getString(attr);
				break;
			case R.styleable.WebAnimator_showWebText:
				showText = attributes.getBoolean(attr, true);
				break;
			}
		}
		attributes.recycle();

		// Runs after attribute parsing so that visibility and texts use the values from the XML.
		initControl();
	}

	private void initControl() {
		Logger.log("bmd9");
		progressBar = findViewById(R.id.progressBar);
		buttonShowWeb = (Button) findViewById(R.id.buttonShowWeb);
		textLabel = (TextView) findViewById(R.id.textLabel);
		webAnimatorCutText = (TextView) findViewById(R.id.webAnimatorCutText);
		webAnimatorDownIcon = (ImageView) findViewById(R.id.webAnimatorDownIcon);

		if (showButton) {
			buttonShowWeb.setVisibility(View.VISIBLE);
		} else {
			buttonShowWeb.setVisibility(View.GONE);
		}

		if (showText) {
			textLabel.setVisibility(View.VISIBLE);
		} else {
			textLabel.setVisibility(View.GONE);
		}

		// The same buttonText feeds both the label and the button, whichever of them is visible.
		textLabel.setText(buttonText);
		buttonShowWeb.setText(buttonText);

		// The bar starts collapsed to zero width and stays that way until setProgress is called.
		progressBar.setScaleX(0);

		buttonShowWeb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forceShowClicked();
			}
		});

		webAnimatorDownIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forceShowClicked();
			}
		});

	}

	/**
	 * The ids are read at click time, so they are null if their setters were never called.
	 */
	private void forceShowClicked() {
		ForceOpenArticleEvent foae = new ForceOpenArticleEvent();
		foae.setFeedId(feedId);
		foae.setArtileId(articleId);
		EventBus.getDefault().post(foae);
	}

	/**
	 * The value is a scale factor on the bar's width: 0 hides the bar, 1 draws it at its layout
	 * width and 0.5 at half width. Nothing here clamps the value.
	 */
	public void setProgress(float progress) {
		progressBar.setScaleX(progress);
	}

	public Button getShowWebButton() {
		return buttonShowWeb;
	}

	public String getProgressTitle() {
		return progressTitle;
	}

	public void setProgressTitle(String progressTitle) {
		this.progressTitle = progressTitle;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public boolean isCutted() {
		return cutted;
	}

	/**
	 * Changes only the flag; initModel must run before the note reflects it.
	 */
	public void setCutted(boolean cutted) {
		this.cutted = cutted;Logger.log("bmd9");

	}

	/**
	 * Shows the note only when cutted is true and at least one count is nonzero. For example,
	 * cutted with 3 paragraphs and 0 images still shows the note with both counts, while 0 and 0
	 * hides it. For each count, Helper.getEnd picks the word ending from a four-entry suffix
	 * array.
	 */
	public void initModel() {
		setBackgroundColor(0xFFFFFFFF);
		Logger.log("bbv3 cutted=" + cutted);
		Logger.log("bbv3 numOfSkippedParagraphas=" + numOfSkippedParagraphas);
		Logger.log("numOfSkippedImages cutted=" + numOfSkippedImages);
		if (cutted && (numOfSkippedParagraphas != 0 || numOfSkippedImages != 0)) {
			webAnimatorCutText.setVisibility(View.VISIBLE);
			String appostfix = Helper.getEnd(numOfSkippedParagraphas, new String[] { "ов", "", "а", "ов" });
			String imgPostfix = Helper.getEnd(numOfSkippedImages, new String[] { "ок", "ка", "ки", "ок" });

			webAnimatorCutText.setText("еще " + numOfSkippedParagraphas + " параграф" + appostfix + " и " + numOfSkippedImages
					+ " картин" + imgPostfix + " на сайте");
		} else {
			webAnimatorCutText.setVisibility(View.GONE);
		}

	}

	public int getNumOfSkippedImages() {
		return numOfSkippedImages;
	}

	public void setNumOfSkippedImages(int numOfSkippedImages) {
		this.numOfSkippedImages = numOfSkippedImages;
	}

	public int getNumOfSkippedParagraphas() {
		return numOfSkippedParagraphas;
	}

	public void setNumOfSkippedParagraphas(int numOfSkippedParagraphas) {
		this.numOfSkippedParagraphas = numOfSkippedParagraphas;

	}
}
