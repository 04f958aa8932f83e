/*
 * Builds the gallery variant of a feed article card the same way as the other FeedRenderItemBase
 * subclasses shown. It inflates its layout into itself, binds the inherited view fields to gallery
 * IDs, hides the image holder, GIF icon and play button, and then runs the base initControls.
 * Unlike the big-image and snippet variants it also binds galleryThumbs from the gallery layout.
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
import com.drarotro.common.Logger;
import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;
import com.drarotro.views.blocks.FeedSource;
import com.drarotro.views.blocks.GalleryThumbs;
import com.drarotro.views.blocks.IconsBarBase;
import com.drarotro.views.blocks.ImageLoaderHandler;
import com.drarotro.views.blocks.SocialBlock;
import com.drarotro.views.customs.MyImageView;

import java.util.LinkedList;

/**
 * Representation of gallery feed item 
 */
public class FeedRenderItemGallery extends FeedRenderItemBase {
    Display display;

    public FeedRenderItemGallery(Context context, ArticleModel articleModel, LinkedList<String> articleTabIds, String feedId,
                                 boolean extended, TypeArticle typeArticle, TypeFeed typeFeed, int position) {
        super(context, articleModel, articleTabIds, feedId, extended, typeArticle, typeFeed, position);
    }

    public void initControls() {
        // LayoutInflater.from(context) yields the same inflater service that the sibling classes
        // fetch through getSystemService.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this makes the inflated views children of the card, so the lookups below
        // search that layout.
        inflater.inflate(R.layout.feed_item_renderer_gallery, this, true);

        articleTitle = (TextView) findViewById(R.id.articleItemTitleGallery);
        articleImage = (MyImageView) findViewById(R.id.articleItemImageGallery);
        socialBlock = (SocialBlock)findViewById(R.id.articleItemSocialBlockGallery);

        articleImageHolder = (RelativeLayout)findViewById(R.id.articleItemImageHolderGallery);
        articleImageHolder.setVisibility(View.GONE);

        cardView = (CardView) findViewById(R.id.articleItemGalleryCardView);
        imageLoaderHandler = (ImageLoaderHandler) findViewById(R.id.imageLoaderHandlerGallery);
        feedSource=(FeedSource) findViewById(R.id.articleItemFeedSourceGallery);
        mainItemContainer=(LinearLayout)findViewById(R.id.mainItemContainerGallery);
        iconsBarBase=(IconsBarBase)findViewById(R.id.articleItemIconsBarGallery);
        articleSnippet = (TextView)findViewById(R.id.articleItemDescriptionGallery);
        gifIcon = (ImageView)findViewById(R.id.articleItemGifIconGallery);
        // Only this variant sets galleryThumbs, and it is bound before super.initControls runs.
        galleryThumbs=(GalleryThumbs)findViewById(R.id.articleItemGalleryThumbs);
        gifIcon.setVisibility(View.GONE);
        videoIcon=(ImageView) findViewById(R.id.articleItemGalleryPlayButton) ;
        videoIcon.setVisibility(View.GONE);
        // Prints null if the gallery layout has no view with that ID, since casting a null lookup
        // result does not throw.
        Logger.log("articleImage="+articleImage);
        // Runs after every field above is assigned, so the base step sees them set.
        super.initControls();
    }
}
