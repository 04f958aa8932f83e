/*
 * Builds the snippet variant of a feed article card, which shows a text snippet under the title.
 * It inflates its layout into itself, binds the inherited view fields including the snippet text
 * view and social block, and hides the image holder, GIF icon and play button. Unlike its siblings
 * it sets hideImageIfEmpty before calling the base initControls. Like the small card, it overrides
 * getBaseImageUrl to return the middle-size image URL.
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
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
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
 * Representation of snippet feed item. Snippet additionally has snippet of article under title
 */
public class FeedRenderItemSnippet extends FeedRenderItemBase {

    Display display;

    public FeedRenderItemSnippet(Context context, ArticleModel articleModel, LinkedList<String> articleTabIds, String feedId,
                                 boolean extended, TypeArticle typeArticle, TypeFeed typeFeed, int position) {
        super(context, articleModel, articleTabIds, feedId, extended, typeArticle, typeFeed, position);
    }

    public void initControls() {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views become children of this card, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.feed_item_renderer_snippet, this, true);

        imageLoaderHandler = (ImageLoaderHandler) findViewById(R.id.imageLoaderHandlerSnippet);
        
        articleTitle = (TextView) findViewById(R.id.articleItemTitleSnippet);
        cardView = (CardView) findViewById(R.id.articleItemSnippetCardView);
        articleImage = (MyImageView) findViewById(R.id.articleItemImageSnippet);
        socialBlock=(SocialBlock)findViewById(R.id.articleItemSocialBlockSnippet);
        articleImageHolder = (RelativeLayout)findViewById(R.id.articleItemImageHolderSnippet);
        // Starts hidden; only the holder is toggled here, not the image view inside it.
        articleImageHolder.setVisibility(View.GONE);

        feedSource=(FeedSource) findViewById(R.id.articleItemFeedSourceSnippet);
        mainItemContainer=(LinearLayout)findViewById(R.id.mainItemContainerSnippet);
        iconsBarBase=(IconsBarBase)findViewById(R.id.articleItemIconsBarSnippet);
        articleSnippet = (TextView)findViewById(R.id.articleItemDescriptionSnippet);

        gifIcon = (ImageView)findViewById(R.id.articleItemGifIconSnippet);
        gifIcon.setVisibility(View.GONE);
        videoIcon=(ImageView) findViewById(R.id.articleItemSnippetPlayButton);
        videoIcon.setVisibility(View.GONE);
        // Set before super.initControls so the inherited flag already holds true when the base
        // step runs; none of the sibling variants set it.
        hideImageIfEmpty=true;
        super.initControls();
    }


    @Override
    protected String getBaseImageUrl(String imageId) {
        Logger.log("nmn5");
        return ImageUrlsProvider.getMiddleImage(imageId);
    }
}
