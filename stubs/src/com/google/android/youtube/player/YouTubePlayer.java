/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API),
 * which no registry serves. Only the members the app calls.
 */
package com.google.android.youtube.player;

/**
 * Controls the playback of one video in a YouTubePlayerView.
 */
public interface YouTubePlayer {

    /**
     * Loads the video with the given id without starting it.
     */
    void cueVideo(String videoId);

    void setShowFullscreenButton(boolean show);

    void setFullscreen(boolean fullscreen);

    void play();

    /**
     * Stops playback and frees the player; it can't be used afterwards.
     */
    void release();

    /**
     * Something that can hand out a player, such as a YouTubePlayerView.
     */
    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Told whether a Provider could make a player.
     */
    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
