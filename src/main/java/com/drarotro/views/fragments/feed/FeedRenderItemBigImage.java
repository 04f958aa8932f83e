/*
 * Builds the big-image variant of a feed article card. It inflates its own layout into itself and
 * binds each inherited view field to the big-image IDs. The constructor passes every argument
 * straight to FeedRenderItemBase. initControls hands control to the base version only after all
 * fields are set. The image holder, GIF icon and play button all start hidden here.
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

/**
 * Representation of big image item
 */
public class FeedRenderItemBigImage extends FeedRenderItemBase {

    Display display;

    public FeedRenderItemBigImage(Context context, ArticleModel articleModel, LinkedList<String> articleTabIds, String feedId,
                                  boolean extended, TypeArticle typeArticle, TypeFeed typeFeed, int position) {
        super(context, articleModel, articleTabIds, feedId, extended, typeArticle, typeFeed, position);
    }

    public void initControls() {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attachToRoot true puts the layout's views inside this card,
        // which is why the findViewById calls on this below find them.
        inflater.inflate(R.layout.feed_item_renderer_bigimage, this, true);

        imageLoaderHandler = (ImageLoaderHandler) findViewById(R.id.imageLoaderHandlerBigImage);
        cardView = (CardView) findViewById(R.id.articleItemBigImageCardView);

        articleTitle = (TextView) findViewById(R.id.articleItemTitleBigImage);
        articleImage = (MyImageView) findViewById(R.id.articleItemImageBigImage);
        feedSource=(FeedSource) findViewById(R.id.articleItemFeedSourceBigImage);
        mainItemContainer=(LinearLayout)findViewById(R.id.mainItemContainerBigImage);
        iconsBarBase=(IconsBarBase)findViewById(R.id.articleItemIconsBarBigImage);
        articleImageHolder = (RelativeLayout)findViewById(R.id.articleItemImageHolderBigImage);
        // The holder starts hidden, and nothing in this class shows it again, so showing it is
        // left to other code.
        articleImageHolder.setVisibility(View.GONE);
        
        articleSnippet = (TextView)findViewById(R.id.articleItemDescriptionBigImage);
        socialBlock=(SocialBlock)findViewById(R.id.articleItemSocialBlockBigImage);
        gifIcon = (ImageView)findViewById(R.id.articleItemGifIconBigImage);
        gifIcon.setVisibility(View.GONE);
        videoIcon=(ImageView) findViewById(R.id.articleItemBigImagePlayButton) ;
        videoIcon.setVisibility(View.GONE);
        // Called last so every field bound above is already set when the base-class step runs.
        super.initControls();
    }
}
