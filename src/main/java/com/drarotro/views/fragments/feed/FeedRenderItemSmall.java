/*
 * Builds the small variant of a feed article card, which FeedRenderItemRowTwo places in each slot
 * of its row. It inflates its layout into itself, binds the inherited view fields to the small IDs
 * and hides the image holder, GIF icon and play button. It sizes the image area before the base
 * initControls runs. It also overrides getBaseImageUrl to return the middle-size image URL for an
 * image ID.
 */
package com.drarotro.views.fragments.feed;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;
import com.drarotro.views.blocks.FeedSource;
import com.drarotro.views.blocks.IconsBarBase;
import com.drarotro.views.blocks.ImageLoaderHandler;
import com.drarotro.views.customs.MyImageView;

import java.util.LinkedList;

/**
 * Representation of small feed item.
 */
public class FeedRenderItemSmall extends FeedRenderItemBase {    
    Display display;
    
    public FeedRenderItemSmall(Context context, ArticleModel articleModel, LinkedList<String> articleTabIds, String feedId,
                               boolean extended, TypeArticle typeArticle, TypeFeed typeFeed, int position) {
        super(context, articleModel, articleTabIds, feedId, extended, typeArticle, typeFeed, position);
    }

    public void initControls() {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feed_item_renderer_small_article, this, true);

        articleTitle = (TextView) findViewById(R.id.articleItemTitleSmall);
        imageLoaderHandler = (ImageLoaderHandler) findViewById(R.id.imageLoaderHandlerSmall);
        articleImage=(MyImageView)findViewById(R.id.articleItemImageSmall);
        articleImageHolder=(RelativeLayout)findViewById(R.id.articleItemImageHolderSmall);
        articleImageHolder.setVisibility(View.GONE);
        
        feedSource=(FeedSource) findViewById(R.id.articleItemFeedSourceSmall);
        iconsBarBase=(IconsBarBase)findViewById(R.id.articleItemIconsBarSmall);
        
        mainItemContainer=(LinearLayout)findViewById(R.id.articleItemContainerSmall);
        gifIcon = (ImageView)findViewById(R.id.articleItemGifIconSmall);
        gifIcon.setVisibility(View.GONE);
        videoIcon=(ImageView) findViewById(R.id.articleItemSmallPlayButton) ;
        
        // Kept local because it is needed only to give the placeholder the same height as the real
        // image.
        ImageView emptyImg=(ImageView) findViewById(R.id.articleItemEmptyImageSmall);
        videoIcon.setVisibility(View.GONE);
        
        // Both views get this one height so the real image and its empty placeholder take the same
        // space. The height is written into their existing layout params before the card is first
        // laid out.
        int height= Helper.getSmallItemHeight(context);
        articleImage.getLayoutParams().height=height;
        emptyImg.getLayoutParams().height=height;
        // Runs last, after the image heights are set and all fields are bound.
        super.initControls();
        
    }

    @Override
    protected String getBaseImageUrl(String imageId) {
        // Writes a fixed debug marker each time a URL is built.
        Logger.log("nmn5");
        return ImageUrlsProvider.getMiddleImage(imageId);
    }
}
