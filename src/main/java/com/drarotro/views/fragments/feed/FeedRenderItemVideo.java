/*
 * Builds the feed row for video articles. It inflates the video layout into this view, binds that
 * layout's children to the fields it inherits from FeedRenderItemBase, and hides the image holder
 * and play button. It then hands over to the base class's own setup.
 */
package com.drarotro.views.fragments.feed;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;
import com.drarotro.views.blocks.FeedSource;
import com.drarotro.views.blocks.IconsBarBase;
import com.drarotro.views.blocks.ImageLoaderHandler;
import com.drarotro.views.blocks.SocialBlock;
import com.drarotro.views.customs.MyImageView;

import java.util.LinkedList;

public class FeedRenderItemVideo extends FeedRenderItemBase {

	Display display;

	/**
	 * All arguments go straight to the base constructor; this class keeps no state of its own from
	 * them.
	 */
	public FeedRenderItemVideo(Context context, ArticleModel articleModel, LinkedList<String> articleTabIds, String feedId,
			boolean extended, TypeArticle typeArticle, TypeFeed typeFeed, int position) {
		super(context, articleModel, articleTabIds, feedId, extended, typeArticle, typeFeed, position);
	}

	@Override
	public void initControls() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing true attaches the inflated layout to this view, so the findViewById calls below
		// can find its children.
		layoutInflater.inflate(R.layout.feed_item_renderer_video, this, true);
		this.imageLoaderHandler = (ImageLoaderHandler) this.findViewById(R.id.imageLoaderHandlerVideo);
		this.articleTitle = (TextView) this.findViewById(R.id.articleItemTitleVideo);
		this.articleImage = (MyImageView) this.findViewById(R.id.articleItemImageVideo);
		this.socialBlock = (SocialBlock) this.findViewById(R.id.articleItemSocialBlockVideo);
		articleImageHolder = (RelativeLayout) this.findViewById(R.id.articleItemImageHolderVideo);
		// The image holder and, further down, the play icon both start as GONE, so neither takes
		// up layout space unless other code makes it visible.
		this.articleImageHolder.setVisibility(View.GONE);
		cardView = (CardView) this.findViewById(R.id.articleItemVideoCardView);
		this.feedSource = (FeedSource) this.findViewById(R.id.articleItemFeedSourceVideo);
		this.mainItemContainer = (LinearLayout) this.findViewById(R.id.mainItemContainerVideo);
		this.iconsBarBase = (IconsBarBase) this.findViewById(R.id.articleItemIconsBarVideo);
		this.articleSnippet = (TextView) this.findViewById(R.id.articleItemDescriptionVideo);
		this.videoIcon = (ImageView) this.findViewById(R.id.articleItemVideoPlayButton);
		videoIcon.setVisibility(View.GONE);
		// The base setup runs last, after every field above has been assigned. Any base code that
		// reads these fields then gets the video layout's views instead of null.
		super.initControls();

	}

}
