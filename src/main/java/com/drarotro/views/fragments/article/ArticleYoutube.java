/*
 * Embeds a YouTube player for one article video and lets only one such player run at a time. It
 * does this through the static instances count and the static activePlayer, which all instances
 * share. onCreate restores the article and video ids from saved state; otherwise they must be set
 * before the activity is created. onActivityCreated then calls init, which claims the single slot
 * and starts asynchronous player setup. A successful setup loads the video, or resumes it after a
 * restore. onDestroy gives the slot back and releases the player, but only for the instance that
 * claimed it. Failures and refused slots go to the optional error handler.
 */
package com.drarotro.views.fragments.article;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.drarotro.common.Logger;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.models.ArticleModel;
import com.drarotro.views.customs.MyFragmentActivity;
import com.drarotro.views.fragments.YouTubeLoadErrorHandler;

public class ArticleYoutube extends YouTubePlayerSupportFragment {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String VIDEO_KEY = "videoId";
    private static final String ARTICLE_KEY = "articleId";

    static String API_KEY = "YOUR_YOUTUBE_API_KEY";
    public static final String TAG = "ArticleYoutube";
    private String articleId;
    private String videoId;
    RelativeLayout topLayoutArticleYoutube;
    MyFragmentActivity activity;
    private boolean fullScreen = false;
    private YouTubeLoadErrorHandler youTubeLoadErrorHandler;
    private ArticleModel articleModel;
    /**
     * Shared by every instance; it holds whichever player last finished initializing, and
     * getActivePlayer returns that same object from any instance.
     */
    private static YouTubePlayer activePlayer;
    /**
     * init raises it only from 0, and onDestroy lowers it only for the instance that raised it.
     */
    public static int instances = 0;
    /**
     * True once init counted this instance in instances; only then does onDestroy give the
     * place back and release the player.
     */
    private boolean counted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Saved ids replace any set through the setters before recreation.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString(ARTICLE_KEY);
            videoId = savedInstanceState.getString(VIDEO_KEY);
        }
        Logger.log("nme9");
        Logger.log("lll1 onCreate articleId=" + articleId + " videoId=" + videoId, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.log("lll1");
        // The model is looked up by articleId, so the id must already be set or restored by this
        // point.
        articleModel = ArticlesComposer.getInstance().getArticle(articleId, "Youtube");
        try {
            // The player view is stretched to fill its RelativeLayout parent; any failure here is
            // ignored.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.log("lll1");
        super.onActivityCreated(savedInstanceState);
        // Runs after super so the player fragment is attached before initialization begins.
        init();
    }

    public void setArticleModel(ArticleModel articleModel) {
        this.articleModel = articleModel;
    }

    public void init() {
        Logger.log("lll1");
        // Only one player may be initialized at a time; further instances report an error
        if (instances > 0) {
            Logger.log("lll1 instances>0 Error");
            // With no handler set, a refused instance stays silent and shows no player.
            if (youTubeLoadErrorHandler != null) {
                youTubeLoadErrorHandler.onError();
            }
        } else {
            instances++;
            counted = true;
            Logger.log("lll1 init instances=" + instances);

            // Asynchronous; one of the two callbacks below runs later, possibly after this
            // fragment is destroyed.
            initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationFailure(YouTubePlayer.Provider arg0,
                                                    YouTubeInitializationResult youTubeInitializationResult) {
                    // The slot stays claimed after a failure until onDestroy returns it.
                    Logger.log("lll1 init onInitializationFailure");
                    if (youTubeLoadErrorHandler != null) {
                        youTubeLoadErrorHandler.onError();
                    }
                }

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                                    boolean wasRestored) {
                    Logger.log("lll1 onInitializationSuccess instances=" + instances);
                    try {
                        // This overwrites the shared player reference.
                        activePlayer = player;
                        activePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                        activePlayer.setShowFullscreenButton(false);
                        // A fresh player loads videoId from the start, while a restored one only
                        // resumes playback.
                        if (!wasRestored) {
                            Logger.log("lll1 wasRestored false");
                            activePlayer.loadVideo(videoId);
                        } else {
                            Logger.log("lll1 wasRestored true");

                            activePlayer.play();
                            // Retry playback shortly after restore in case it did not start, on the
                            // main thread, where onDestroy clears a released player
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.log("lll1 Timer RUN");
                                    if (activePlayer != null && !activePlayer.isPlaying()) {
                                        try {
                                            activePlayer.play();
                                        } catch (Exception e) {
                                            Logger.log("lll1 Exception =" + e.getMessage());
                                        }
                                    }
                                }
                            }, 510);
                        }
                    } catch (Exception e) {
                        // Any exception while configuring or starting the player is reported the
                        // same way as an initialization failure.
                        if (youTubeLoadErrorHandler != null) {
                            youTubeLoadErrorHandler.onError();
                        }
                    }
                }
            });
        }

    }

    public String getArticleId() {
        Logger.log("lll1");
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        // Errors while saving, including from super, are swallowed, so the ids may be absent on
        // restore.
        try {
            toSave.putString(ARTICLE_KEY, articleId);
            toSave.putString(VIDEO_KEY, videoId);
            super.onSaveInstanceState(toSave);
        } catch (Exception e) {

        }

    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        Logger.log("lll1");
        this.videoId = videoId;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public YouTubePlayer getActivePlayer() {
        return activePlayer;
    }

    @Override
    public void onDestroy() {
        // An instance refused in init was never counted and leaves the count and the other
        // instance's player alone; the clamp keeps the count at zero or above.
        if (counted) {
            --instances;
        }
        if (instances < 0) {
            instances = 0;
        }
        // Only the counted instance releases the shared player, and nulling it makes the delayed
        // retry skip.
        if (counted && activePlayer != null) {
            activePlayer.release();
            activePlayer = null;
        }
        // Dropping the handler makes any callback that arrives after destruction skip the error
        // report.
        youTubeLoadErrorHandler = null;
        Logger.log("lll1 onDestroy instances=" + instances);
        Logger.log("lll1");
        super.onDestroy();
    }

    public YouTubeLoadErrorHandler getYouTubeLoadErrorHandler() {
        return youTubeLoadErrorHandler;
    }

    public void setYouTubeLoadErrorHandler(YouTubeLoadErrorHandler youTubeLoadErrorHandler) {
        this.youTubeLoadErrorHandler = youTubeLoadErrorHandler;
    }

}
