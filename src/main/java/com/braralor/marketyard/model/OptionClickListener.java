/*
 * Callbacks a list adapter calls for item actions. Every method except onOptionCancel takes the
 * item's position, and only onOptionViewClick also receives the view to capture.
 */
package com.braralor.marketyard.model;

import android.view.View;

/**
 * Actions on one item of an engagement list (stories, videos, jobs, news...): open it, play it,
 * like it, share it with a picture of its view, or delete it.
 */
public interface OptionClickListener {

    void onOptionCancel();

    void onOptionDelete(int position);

    /**
     * Likes the item.
     */
    void onOptionEdit(int position);

    /**
     * Opens the item (its link or its comments) and records the view.
     */
    void onOptionLongPress(int position);

    /**
     * Plays the item's video.
     */
    void onOptionItemClick(int position);

    /**
     * Shares the item with a picture of the given view.
     */
    void onOptionViewClick(int position, View view);
}
