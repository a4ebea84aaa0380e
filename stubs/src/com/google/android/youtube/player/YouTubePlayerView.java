/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API),
 * which no registry serves. Only the members the app calls. It plays nothing: it shows which
 * video is cued and whether it is playing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * View showing a video; it is its own player Provider.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView statusView;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Any Context is accepted here, while the library's view refuses to be created unless its
     * Activity extends YouTubeBaseActivity.
     */
    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Hands a player to the listener once this view's message queue gets to it. A blank developer
     * key fails with INVALID_APPLICATION_SIGNATURE.
     */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.trim().isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
                } else {
                    // The restored flag is always false in this stub, whereas the library passes
                    // true when the player comes back from saved state.
                    listener.onInitializationSuccess(YouTubePlayerView.this, new ViewPlayer(), false);
                }
            }
        });
    }

    private class ViewPlayer implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean released;

        @Override
        public void cueVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            playing = false;
            show();
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            checkNotReleased();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            // The argument is ignored, while the library's player switches in or out of
            // fullscreen.
            checkNotReleased();
        }

        @Override
        public void play() {
            checkNotReleased();
            playing = videoId != null;
            show();
        }

        @Override
        public void release() {
            released = true;
            playing = false;
            statusView.setText("");
        }

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        private void show() {
            statusView.setText(videoId == null ? "" : (playing ? "Playing " : "Cued ") + videoId);
        }
    }
}
