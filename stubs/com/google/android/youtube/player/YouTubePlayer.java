// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API, which
// no registry serves): the player calls ArticleYoutube makes and the listener it is given.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    void loadVideo(String videoId);

    void play();

    boolean isPlaying();

    void release();

    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
