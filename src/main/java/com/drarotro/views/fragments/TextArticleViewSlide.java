/*
 * Specializes the two-page slide container to show one article as text only, with a back page at
 * index 0. The feed and article ids come either from the setters before the fragment is created or
 * from the saved state bundle on recreation. The adapter is built from those ids before control
 * passes to the parent, whose initPager needs it. The enter animation listener sets the inherited
 * animInProgress flag, so the parent's delayed pop applies here as well.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drarotro.common.ArticleIdProvider;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;
import com.drarotro.views.fragments.article.ArticleView;

public class TextArticleViewSlide extends SlideTabs implements FeedIdProvider, ArticleIdProvider {
    public static String TAG = "TextArticleViewSlide";

    private static final String FEED_KEY = "feedId";
    private static final String ARTICLE_ID = "articleId";
    private String feedId;
    private String articleId;
    private int position;
    @Override
    public void onCreate(Bundle saved) {
        // saved is null on first creation, so the ids set through the setters are kept. After
        // recreation they are read back from the keys written in onSaveInstanceState.
        if (saved != null) {
            feedId = saved.getString(FEED_KEY);
            articleId = saved.getString(ARTICLE_ID);
        }
        super.onCreate(saved);
    }
    @Override
    public void onViewCreated(View view, Bundle saved) {
        // This must run before super.onViewCreated, which calls initPager and hands pagerAdapter
        // to the pager. The child fragment manager keeps the page fragments owned by this
        // fragment.
        pagerAdapter = new TextArticlePagerAdapter(getChildFragmentManager(), feedId, articleId);
        Logger.log("nlop feedId=" + feedId);
        Logger.log("nlop FeedComposer.getInstance().getFeedModelById(feedId)=" + FeedComposer.getInstance().getFeedModelById(feedId));
        GA.getInstance().sendView("Article textview loaded");
        super.onViewCreated(view, saved);
    }

    /**
     * Supplies a back page and a text-only article page; the feed id is copied when the adapter is
     * built.
     */
    public class TextArticlePagerAdapter extends FragmentStatePagerAdapter {

        String feedId;
        public TextArticlePagerAdapter(FragmentManager fragmentManager,String feedId, String articleId) {
            super(fragmentManager);

            this.feedId = feedId;
        }

        @Override
        public int getItemPosition(Object object){
            // Reporting every page as gone makes a data-set change rebuild all pages through
            // getItem, instead of reusing the old fragments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment curFragment = null;
            // Index 0 is the back page that SlideTabs watches for. Every other index builds a
            // fresh text-only ArticleView.
            if (i == 0) {
                curFragment = new BackFragment();
            } else {
                ArticleView articleView = new ArticleView();
                articleView.setFeedId(feedId);
                articleView.setOnlyText(true);
                // This articleId is the enclosing fragment's field, read at the moment the page is
                // built.
                articleView.setArticleId(articleId);
                curFragment = articleView;
            }
            return curFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, to match the back page and content page that initPager expects at
            // indices 0 and 1.
            return 2;
        }
    }
    @Override
    public void onSaveInstanceState(Bundle toSave) {
        // These keys are the ones onCreate reads back, so both ids survive the fragment being
        // recreated.
        toSave.putString(FEED_KEY, feedId);
        toSave.putString(ARTICLE_ID, articleId);
        super.onSaveInstanceState(toSave);
    }
    public String getFeedId() {
        return feedId;
    }
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public String getCurrentArticleId() {
        return null;
    }

    @Override
    public String getCurrentFeedId() {
        return feedId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Logger.log("naofpq enter=" + enter + " nextAnim=" + nextAnim);
        Animation animation = null;
        // Only an entering transition with a nonzero resource gets the listener that sets and
        // clears the inherited animInProgress flag. Every other case, including a load failure,
        // uses the default animation.
        if (!enter || nextAnim == 0) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            try {
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animInProgress = true;
                        Logger.log("naofpq ");

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Logger.log("naofpq ");
                        animInProgress = false;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Logger.log("mmmn7 ");
                    }
                });
            } catch (Exception e) {
                animation = super.onCreateAnimation(transit, enter, nextAnim);
            }
        }
        return animation;
    }
}
