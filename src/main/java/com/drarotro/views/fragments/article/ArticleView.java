/*
 * Each page is set up through setters. onViewCreated then wires the back button and the
 * SocialBlock and calls render, either at once or after LATE_RENDER_DELAY. render builds a fresh
 * ArticleViewComposer and commits its items in one round, or in two rounds when needLateJsonRender
 * is set. renderItems turns each newly committed item into a view through createItemView, and
 * renderedItems records how far it has got. ForceOpenArticleEvent adds a FoldingWebView the first
 * time and shows it. onDestroyView unregisters from EventBus and clears the web view, social block
 * and composer.
 */
package com.drarotro.views.fragments.article;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.events.ForceOpenArticleEvent;
import com.drarotro.events.ShowImageViewerEvent;
import com.drarotro.events.ShowYouTubeEvent;
import com.drarotro.events.SlideTabBackEvent;
import com.drarotro.views.FoldingWebView;
import com.drarotro.views.blocks.SocialBlock;
import com.drarotro.views.blocks.WebAnimator;
import com.drarotro.views.customs.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * One article's page: the items ArticleViewComposer builds from the article (title, lead media,
 * the presented JSON body, the closing WebAnimator) laid out one under another, then the
 * SocialBlock. With onlyText only the title, paragraphs and headings are shown. A page with
 * needLateJsonRender shows its titles at once and the body 400 ms later; a page with delayRender
 * (the neighbour the pager builds ahead) starts rendering 400 ms late. The WebAnimator's button
 * opens the article's web page in a FoldingWebView over the page; its back button hides it.
 */
public class ArticleView extends Fragment {
    private static final String FEED_KEY = "feedId";
    private static final String ARTICLE_KEY = "articleId";
    private static final String ONLY_TEXT_KEY = "onlyText";
    /**
     * Milliseconds; the same delay is used for delayRender and for the late body render.
     */
    static final int LATE_RENDER_DELAY = 400;

    private String feedId;
    private String articleId;
    private boolean onlyText = false;
    /**
     * Both flags are one-shot and are cleared when first used, so a view created again for the
     * same fragment renders at once.
     */
    private boolean delayRender = false;
    private boolean needLateJsonRender = false;

    ArticleViewComposer articleViewComposer;
    LinearLayout articleViewItems;
    SocialBlock socialBlock;
    Button articleViewBackButt;
    RelativeLayout articleViewWebHolder;
    FoldingWebView foldingWebView;
    /**
     * How many of the composer's committed items already have a view.
     */
    int renderedItems = 0;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // A recreated page renders at once and whole.
        if (saved != null) {
            feedId = saved.getString(FEED_KEY);
            articleId = saved.getString(ARTICLE_KEY);
            onlyText = saved.getBoolean(ONLY_TEXT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.article_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        articleViewItems = (LinearLayout) view.findViewById(R.id.articleViewItems);
        socialBlock = (SocialBlock) view.findViewById(R.id.articleViewSocialBlock);
        articleViewBackButt = (Button) view.findViewById(R.id.articleViewBackButt);
        articleViewWebHolder = (RelativeLayout) view.findViewById(R.id.articleViewWebHolder);
        // Registered before render, so a ForceOpenArticleEvent is received once the view exists;
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);

        articleViewBackButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the pager holding this page scrolls to its back page, which pops it
                if (getParentFragment() != null) {
                    SlideTabBackEvent slideTabBackEvent = new SlideTabBackEvent();
                    // The hash is sent as a decimal string, matching the "" + hashCode()
                    // comparison in ArticleTabs.
                    slideTabBackEvent.setWhosHash("" + getParentFragment().hashCode());
                    EventBus.getDefault().post(slideTabBackEvent);
                }
            }
        });
        // The SocialBlock is set before render, so it is ready even while the body is delayed.
        socialBlock.setModel(articleId, null, null, feedId, false);

        if (delayRender) {
            delayRender = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the view was destroyed during the 400 ms wait, nothing is rendered.
                    if (getView() != null) {
                        render();
                    }
                }
            }, LATE_RENDER_DELAY);
        } else {
            render();
        }
    }

    private void render() {
        Logger.log("rot9 ArticleView render articleId=" + articleId + " needLateJsonRender=" + needLateJsonRender);
        // A new composer is made on each render; resetComposedItems and renderedItems = 0 together
        // keep the composer's list and the added views in step.
        articleViewComposer = new ArticleViewComposer(articleId, feedId, getActivity());
        articleViewComposer.resetComposedItems();
        renderedItems = 0;
        articleViewComposer.renderTitles();
        if (!needLateJsonRender) {
            articleViewComposer.renderPresentedJson();
            articleViewComposer.commitArticles();
            renderItems();
        } else {
            needLateJsonRender = false;
            // The first commit holds only the title items and the delayed run adds the body. Since
            // renderItems resumes at renderedItems, titles are not added twice. For example, 1
            // title item gives renderedItems 1; if the body brings the total to 6, only indices 1
            // to 5 get new views.
            articleViewComposer.commitArticles();
            renderItems();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The composer is nulled in onDestroyView, so a late run after the view is
                    // gone does nothing.
                    if (getView() != null && articleViewComposer != null) {
                        articleViewComposer.renderPresentedJson();
                        articleViewComposer.commitArticles();
                        renderItems();
                    }
                }
            }, LATE_RENDER_DELAY);
        }
    }

    private void renderItems() {
        List<ArticleViewItemModel> items = articleViewComposer.getArticletemModels();
        // The loop counter is the field itself, so its value carries over to the next call.
        for (; renderedItems < items.size(); renderedItems++) {
            View itemView = createItemView(items.get(renderedItems));
            // Null views (items filtered by onlyText, or types with no view) are still counted, so
            // they are not tried again later.
            if (itemView != null) {
                articleViewItems.addView(itemView);
            }
        }
    }

    private View createItemView(final ArticleViewItemModel item) {
        if (onlyText && item.getType() != ArticleViewItemModel.Type.TITLE
                && item.getType() != ArticleViewItemModel.Type.TEXT
                && item.getType() != ArticleViewItemModel.Type.H1_TEXT) {
            return null;
        }
        switch (item.getType()) {
            case TITLE:
                return createText(item.getTitle(), 22, true);
            case TEXT:
                // TEXT and H1_TEXT are parsed as HTML, while the title is set as plain text.
                return createText(Html.fromHtml(item.getText()), 16, false);
            case H1_TEXT:
                return createText(Html.fromHtml(item.getText()), 19, true);
            case IMG:
                return createImage(item.getImageId(), ImageUrlsProvider.getBigImage(item.getImageId()));
            case GIF:
                return createImage(item.getGifId(), ImageUrlsProvider.getGifImage(item.getGifId()));
            case VIDEO_YOUTUBE:
                return createYoutube(item);
            case WEBANIMATOR:
                WebAnimator webAnimator = new WebAnimator(getActivity());
                webAnimator.setFeedId(feedId);
                webAnimator.setArticleId(articleId);
                webAnimator.setCutted(item.isCutted());
                webAnimator.setNumOfSkippedImages(item.getNumOfSkippedImages());
                webAnimator.setNumOfSkippedParagraphas(item.getNumOfSkippedParagraphs());
                // initModel is called after all setters so that it sees every value.
                webAnimator.initModel();
                return webAnimator;
            case BROWSER_GAP:
            case RASPORKA:
                View gap = new View(getActivity());
                // Both gap types become a blank full-width View. The height comes from a different
                // getter for each type and is used as raw pixels.
                gap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        item.getType() == ArticleViewItemModel.Type.BROWSER_GAP ? item.getGapHeight() : item.getResporkaHeight()));
                return gap;
            default:
                // no ad is served inside an article
                return null;
        }
    }

    private TextView createText(CharSequence text, int sizeSp, boolean bold) {
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(0xFF222222);
        if (bold) {
            textView.setTypeface(null, android.graphics.Typeface.BOLD);
        }
        // With density 2.0, dp(12) is 24, so the text gets 24 px on the left and right and 12 px
        // above and below.
        int pad = dp(12);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        textView.setText(text);
        return textView;
    }

    private MyImageView createImage(final String imageId, String url) {
        MyImageView imageView = new MyImageView(getActivity());
        imageView.setAdjustViewBounds(true);
        // The minimum height and grey background hold the image's place until the loader fills it
        // in.
        imageView.setMinimumHeight(dp(120));
        imageView.setBackgroundColor(0xFFE0E0E0);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageId(imageId);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImageViewerEvent showImageViewerEvent = new ShowImageViewerEvent();
                showImageViewerEvent.setArticleId(articleId);
                showImageViewerEvent.setImageId(imageId);
                showImageViewerEvent.setFeedId(feedId);
                showImageViewerEvent.setOverArticle(true);
                EventBus.getDefault().post(showImageViewerEvent);
            }
        });
        // displayImage loads asynchronously; the view is returned and added before the bitmap
        // arrives.
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }

    private View createYoutube(final ArticleViewItemModel item) {
        LinearLayout block = new LinearLayout(getActivity());
        block.setOrientation(LinearLayout.VERTICAL);
        // A preview is added only for a non-empty image id; otherwise the block holds just the
        // play button.
        if (item.getImageId() != null && item.getImageId().length() > 0) {
            MyImageView preview = new MyImageView(getActivity());
            preview.setAdjustViewBounds(true);
            preview.setImageId(item.getImageId());
            ImageLoader.getInstance().displayImage(ImageUrlsProvider.getBigImage(item.getImageId()), preview);
            block.addView(preview);
        }
        Button play = new Button(getActivity());
        play.setText("\u25B6 YouTube");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowYouTubeEvent showYouTubeEvent = new ShowYouTubeEvent();
                // No player is embedded in the page; the tap posts ShowYouTubeEvent with the video
                // id, article and feed.
                showYouTubeEvent.setYoutubeVideoId(item.getYouTubeVideo());
                showYouTubeEvent.setArticleId(articleId);
                showYouTubeEvent.setFeedId(feedId);
                EventBus.getDefault().post(showYouTubeEvent);
            }
        });
        block.addView(play);
        return block;
    }

    private int dp(int dp) {
        // The cast truncates the result; 120 dp at density 1.33 gives 159.6, which becomes 159 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void onEvent(ForceOpenArticleEvent forceOpenArticleEvent) {
        // Every live page is registered, so only the page whose articleId matches and whose view
        // exists reacts.
        if (articleId == null || !articleId.equals(forceOpenArticleEvent.getArtileId()) || getView() == null) {
            return;
        }
        // The web view is created once per view and reused; later events only show it again.
        if (foldingWebView == null) {
            String url = ArticlesComposer.getInstance().getArticle(articleId, "ArticleView").getUrl();
            foldingWebView = new FoldingWebView(getActivity(), null, false, url, articleId);
            foldingWebView.setArticleView(this);
            articleViewWebHolder.addView(foldingWebView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // forceHideWeb only hides the holder, so a loaded page is still there when it is shown
        // again.
        articleViewWebHolder.setVisibility(View.VISIBLE);
        // fully unfolded: starts the page load on first opening
        foldingWebView.setFoldFactor(0);
    }

    /**
     * Called by the FoldingWebView's back button: hides the web page again.
     */
    public void forceHideWeb() {
        // The holder is null before onViewCreated has run.
        if (articleViewWebHolder != null) {
            articleViewWebHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        toSave.putString(FEED_KEY, feedId);
        toSave.putString(ARTICLE_KEY, articleId);
        toSave.putBoolean(ONLY_TEXT_KEY, onlyText);
        super.onSaveInstanceState(toSave);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (foldingWebView != null) {
            foldingWebView.clearAll();
            // The field is set to null so that a later view for this fragment builds a new
            // FoldingWebView.
            foldingWebView = null;
        }
        if (socialBlock != null) {
            socialBlock.clearAll();
        }
        if (articleViewComposer != null) {
            articleViewComposer.clearAll();
            articleViewComposer = null;
        }
        super.onDestroyView();
    }

    /**
     * The setters must run before onViewCreated, since the fields are read there and in render.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setOnlyText(boolean onlyText) {
        this.onlyText = onlyText;
    }

    public void setDelayRender(boolean delayRender) {
        this.delayRender = delayRender;
    }

    public void setNeedLateJsonRender(boolean needLateJsonRender) {
        this.needLateJsonRender = needLateJsonRender;
    }
}
