/*
 * Inflates a bar with an icon and a count label and shows "+N" for an article, where N is the
 * article's image total minus one; the holder is hidden when N is 0. The constructor parses the
 * displaySize XML attribute before initControls runs, so the size switch there sees the parsed
 * value. The article comes either directly through setArticleModel or by id through
 * ArticlesComposer in setArticleId, and both setters re-render at once.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.models.ArticleModel;
import com.drarotro.views.customs.MyImageView;

/**
 * Widget showing the count of additional article images
 * 
 */
public class IconsBarBase extends LinearLayout {


	/** 1 - small, 2 - large */
	int displaySize = 0;
	Context context;
	LinearLayout iconBarImagesHolder;
	TextView iconBarImagesCount;
    MyImageView iconBarImagesIcon;

	/** source - ArticlesComposer.getInstance().getArticle(articleId, "ss") or set directly */
    private ArticleModel articleModel;
    private String articleId;


    public IconsBarBase(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context; 
		
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.IconsBarBase);
		final int N = attributes.getIndexCount();
		// Iterates only over the attributes actually present in XML, so displaySize stays 0
		// (default sizes) when the attribute is absent.
		for (int i = 0; i < N; ++i) {
			int attr = attributes.getIndex(i);
			switch (attr) {
			case R.styleable.IconsBarBase_displaySize: // displaySize: 1 - small, 2 - large
				displaySize = attributes.getInt(attr, 0);
				break;
			default:
				break;
			}
		}
		attributes.recycle();
		
		// Must come after the attribute loop, because initControls reads displaySize to pick icon
		// width and text size.
		initControls();
	}

	public void initControls() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.icons_bar, this, true);

        iconBarImagesCount = (TextView) findViewById(R.id.iconBarImagesCount);
        iconBarImagesIcon = (MyImageView) findViewById(R.id.iconBarImagesIcon);
		iconBarImagesHolder = (LinearLayout)findViewById(R.id.iconBarImagesHolder);
		
		// Any value other than 0, 1 or 2 matches no case and keeps the layout's own sizes.
		switch (displaySize){
		case 0: break; // default sizes
		case 1:  // small
			// Only the icon width is changed, converted from 20 dp to pixels; its height is left
			// as the layout defines it.
			iconBarImagesIcon.getLayoutParams().width = (int)Helper.pxFromDp(20, context);
			iconBarImagesCount.setTextSize(12f);
			break;
		case 2: // large
			iconBarImagesIcon.getLayoutParams().width = (int)Helper.pxFromDp(40, context);
			iconBarImagesCount.setTextSize(18f);
			break;
		}

        setAlpha(0.7f);
    }
	
	// setters getters
	
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
		// Looks up the model by id and renders it straight away, replacing any model set earlier.
		this.articleModel = ArticlesComposer.getInstance().getArticle(articleId, "ss");
		populateData();
	}
	public ArticleModel getArticleModel() {
		return articleModel;
	}
	public void setArticleModel(ArticleModel articleModel) {
		this.articleModel = articleModel;
		populateData();
	}
	
	// for rendering 
	private void populateData(){
		// With a null model the bar keeps whatever it showed before.
		if (articleModel != null){
			// One image is subtracted, so a total of 3 shows "+2", and a total of 1 or 0 gives 0
			// and hides the holder.
			int imgesCount = articleModel.getImagesTotal() - 1;
			if (imgesCount < 0) imgesCount = 0;
			
			if (imgesCount == 0){
				iconBarImagesHolder.setVisibility(View.GONE);
			} else {
				iconBarImagesHolder.setVisibility(View.VISIBLE);
				iconBarImagesCount.setText("+"+imgesCount);
			}
		}
	}
}
