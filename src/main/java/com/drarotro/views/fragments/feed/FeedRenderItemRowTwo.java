/*
 * Lays out a row of small article cards inside the holder of an inflated layout, with one card per
 * article model. Each card goes into the holder's child group of the same index. The first update
 * creates FeedRenderItemSmall views and remembers them. Later updates through updadeModels reuse
 * those views and only rebind their data, so the first call fixes the number of cards. Each
 * article's render type comes from its tags and falls back to snippet.
 */
package com.drarotro.views.fragments.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarotro.R;
import com.drarotro.enums.TagType;
import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.models.ArticleModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Representation of feed item of two small feed items
 */
public class FeedRenderItemRowTwo extends LinearLayout implements HaveFeedRenderItemModels{

    private final Context context;
    public static final TypeFeed typeFeed=TypeFeed.ROW_TWO;
    String feedId;
    int position;
    /**
     * Index-parallel with articleModels: entry i goes to the card built or rebound for article i.
     */
    LinkedList<LinkedList<String>> articleTabIds;
    List<ArticleModel> articleModels;
    /**
     * Empty until the first updateDisplayedData; its size then decides whether later calls create
     * or rebind.
     */
    List<FeedRenderItemBase> feedRenderItemBases=new ArrayList<FeedRenderItemBase>();
    LinearLayout holder;

    public FeedRenderItemRowTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initControl();
    }

    public FeedRenderItemRowTwo(Context context,List<ArticleModel> articleModels,
                                LinkedList<LinkedList<String>> articleTabIds, String feedId, int position) {
        super(context);
        this.articleTabIds=articleTabIds;
        this.feedId=feedId;
        this.articleModels=articleModels;
        this.context = context;
        this.position=position;
        setOrientation(LinearLayout.VERTICAL);
        initControl();
    }


    public void initControl()
    {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feed_item_renderer_popular, this, true);
        holder=(LinearLayout)findViewById(R.id.feedItemPopularHolders);
        updateDisplayedData();
    }

    private void clearOldViews() {
        for(int i=0;i<holder.getChildCount();i++)
        {
            ViewGroup vg=(ViewGroup)holder.getChildAt(i);
            vg.removeAllViews();
        }
    }
    
    private void updateDisplayedData() {
        // This is the build path, taken only while no cards exist yet.
        if(feedRenderItemBases.size()==0) {
            int i=0;
            for(ArticleModel articleModel:articleModels) {                
                String renderType=null;
                // With no tags, renderType stays null and the snippet default below applies.
                if(articleModel.get_tags()!=null)
                    renderType=TagType.getByTagType(articleModel.get_tags(),TagType.renderType);
                
                TypeArticle typeArticle=TypeArticle.snippet;
                // valueOf needs the tag value to match an enum constant name exactly, or it throws
                // IllegalArgumentException.
                if(renderType!=null)
                    typeArticle=TypeArticle.valueOf(renderType);
                
                FeedRenderItemSmall feedRenderItemSmall =new FeedRenderItemSmall(context,articleModel,articleTabIds.get(i),feedId,false,typeArticle,TypeFeed.SMALL,position);
                
                ViewGroup vg=(ViewGroup)holder.getChildAt(i);
                // Stops at the first missing slot: with two child groups and three articles, two
                // cards are added, the third article is dropped and feedRenderItemBases ends at
                // size two.
                if(vg!=null) {
                    vg.addView(feedRenderItemSmall);
                    feedRenderItemBases.add(feedRenderItemSmall);
                }
                else 
                    return;
                i++;
            }
        }
        else {
            // This is the rebind path. It walks the existing cards, so articleModels needs at
            // least as many entries as there are cards; extra articles are ignored.
            int i=0;
            for(FeedRenderItemBase feedRenderItemBase:feedRenderItemBases) {
                ArticleModel articleModel=articleModels.get(i);
                // A null entry skips its item only; the index still moves on.
                if(articleModel==null) { i++; continue; }
                String renderType=null;
                if(articleModel.get_tags()!=null)
                    renderType=TagType.getByTagType(articleModel.get_tags(),TagType.renderType);
                
                TypeArticle typeArticle=TypeArticle.snippet;
                if(renderType!=null)
                    typeArticle=TypeArticle.valueOf(renderType);                
                
                // Every card is rebound as SMALL with extended false, matching how it was built.
                feedRenderItemBase.updadeArticleModel(articleModel,articleTabIds.get(i),false,TypeFeed.SMALL,typeArticle,position);
                i++;
            }
        }
    }

    @Override
    public void updadeModels(List<ArticleModel> articleModels, LinkedList<LinkedList<String>> articlesTabsIds,int position) {
        // The new lists replace the old references, but the card count stays as set by the first
        // build.
        this.articleModels=articleModels;
        this.articleTabIds=articlesTabsIds;
        this.position=position;
        updateDisplayedData();
    }

    @Override
    public TypeFeed getTypeFeed() {
        return typeFeed;
    }
}
