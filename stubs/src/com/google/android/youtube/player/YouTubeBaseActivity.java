/*
 * Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (YouTube Android Player
 * API), which no registry serves. The app's player screen extends it and uses only Activity's
 * own members.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Activity that may hold YouTubePlayerViews.
 */
public class YouTubeBaseActivity extends Activity {
}
