/*
 * Holds a post's id and type with the context and admin callback, and on click shows a two-entry
 * popup. ItemMenuItemListener handles the choice through these package-visible fields.
 */
package com.braralor.marketyard.admin;

import android.content.Context;
import android.view.View;

import com.braralor.marketyard.utils.DialogUtils;

/**
 * Admin action bar menu event handler
 */
final class ItemMenuClickListener implements View.OnClickListener {
    final Context context;
    final AdminUtils.AdminActionCallback callback;
    final String postId;
    final String postType;

    ItemMenuClickListener(Context context, AdminUtils.AdminActionCallback callback, String postId, String postType) {
        this.context = context;
        this.callback = callback;
        this.postId = postId;
        this.postType = postType;
    }

    @Override
    public void onClick(View v) {
        // Entry order matters, because ItemMenuItemListener treats position 0 as delete and
        // position 1 as the call history screen.
        String menuItems[] = {"Super Delete", "Interested People"};

        DialogUtils.showPopupMenu(context, v, menuItems, new ItemMenuItemListener(this));
    }
}
