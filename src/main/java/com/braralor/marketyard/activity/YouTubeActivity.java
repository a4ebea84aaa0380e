/*
 * Plays a single YouTube video full screen-free in portrait-locked layout using the YouTube player
 * library. onCreate reads the url and engagement type from the intent and starts player
 * initialization; on success the player cues and plays the video, and on a recoverable failure an
 * error dialog is shown whose result retries initialization through onActivityResult.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.AppConstants;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.CommonUtils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private static final String logTag = YouTubeActivity.class.getSimpleName();
    /**
     * Read from the "YouTubeEngagementType" extra, default 0; only the value 3 makes the url go
     * through getYouTubeId.
     */
    private int engagementType;
    private YouTubePlayerView playerView;
    private YouTubePlayer player;
    /**
     * Read from the "YouTubeUrl" extra; it may be a full url or, for other engagement types, an id
     * passed straight to the player.
     */
    private String videoUrl;

    private void readIntentExtras() {
        this.engagementType = getIntent().getIntExtra("YouTubeEngagementType", 0);
        this.videoUrl = getIntent().getStringExtra("YouTubeUrl");
        CommonUtils.logIntent(getIntent(), false, logTag);
    }

    // Takes the text after the first '=' of the url and cuts it at the first '&' or '%'
    private String getYouTubeId() {
        AppLogger.debug(logTag, "getYouTubeId >> " + this.videoUrl);
        // For "watch?v=abc&t=5" this gives "abc&t=5", cut to "abc" below; with no '=' indexOf
        // returns -1 and the whole string is kept.
        String videoId = this.videoUrl.substring(this.videoUrl.indexOf(61) + 1);
        if (videoId.contains("&")) {
            videoId = videoId.substring(0, videoId.indexOf(38));
        }
        if (videoId.contains("%")) {
            videoId = videoId.substring(0, videoId.indexOf(37));
        }
        AppLogger.debug(logTag, "getYouTubeId >> " + videoId);
        return videoId;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        this.player = youTubePlayer;
        // Any type other than 3 passes videoUrl to cueVideo unchanged, so it must already be a
        // video id.
        youTubePlayer.cueVideo(this.engagementType == 3 ? getYouTubeId() : this.videoUrl);
        youTubePlayer.setShowFullscreenButton(false);
        youTubePlayer.setFullscreen(false);
        youTubePlayer.play();
    }

    /**
     * The player view is the provider that onActivityResult initializes again.
     */
    protected YouTubePlayer.Provider getPlayerProvider() {
        return this.playerView;
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        // On RESULT_OK an existing player is released and not initialized again.
        if (response == RESULT_OK) {
            if (player != null) {
                player.release();
                return;
            }
        }
        // Request code 1 matches the error dialog opened in onInitializationFailure, so returning
        // from that dialog with no player yet retries initialization.
        if (request == 1) {
            getPlayerProvider().initialize(AppConstants.YOUTUBE_DEVELOPER_KEY, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_you_tube);
        readIntentExtras();
        this.playerView = findViewById(R.id.youtube_view);
        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        this.playerView.initialize(AppConstants.YOUTUBE_DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            // Request code 1 ties this dialog to the retry branch in onActivityResult.
            result.getErrorDialog(this, 1).show();
        } else {
            Toast.makeText(this, "Error Initializing Youtube Player", Toast.LENGTH_LONG).show();
        }
    }
}
