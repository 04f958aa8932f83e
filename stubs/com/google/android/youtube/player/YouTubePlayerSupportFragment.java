// Stand-in for com.google.android.youtube.player.YouTubePlayerSupportFragment (YouTube Android
// Player API, which no registry serves). Its view is a dark placeholder saying "YouTube" (and the
// loaded video id); no video is played. initialize reports on the main thread after the call, as
// the player service would: a developer key not shaped like a Google API key ("AIza" + 35
// characters) fails with DEVELOPER_KEY_INVALID, any other succeeds with a placeholder player.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String KEY_PATTERN = "AIza[0-9A-Za-z_-]{35}";
    private static final String VIDEO_STATE = "YouTubePlayerSupportFragment.videoId";

    private TextView label;
    private PlaceholderPlayer player;
    private String restoredVideoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoredVideoId = savedInstanceState.getString(VIDEO_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(0xff202020);
        label = new TextView(inflater.getContext());
        label.setText("YouTube");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        frame.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || !developerKey.matches(KEY_PATTERN)) {
                    listener.onInitializationFailure(YouTubePlayerSupportFragment.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    player = new PlaceholderPlayer(restoredVideoId);
                    listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, restoredVideoId != null);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null && player.videoId != null) {
            outState.putString(VIDEO_STATE, player.videoId);
        }
    }

    @Override
    public void onDestroyView() {
        label = null;
        super.onDestroyView();
    }

    private class PlaceholderPlayer implements YouTubePlayer {
        private String videoId;
        private volatile boolean playing;

        PlaceholderPlayer(String videoId) {
            this.videoId = videoId;
            showVideoId();
        }

        // The placeholder has no controls to style or hide.
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = true;
            showVideoId();
        }

        @Override
        public void play() {
            playing = videoId != null;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void release() {
            playing = false;
        }

        private void showVideoId() {
            if (label != null && videoId != null) {
                label.setText("YouTube\n" + videoId);
            }
        }
    }
}
