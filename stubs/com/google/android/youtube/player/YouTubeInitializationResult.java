// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API, which no registry serves): why YouTubePlayerSupportFragment.initialize failed.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
