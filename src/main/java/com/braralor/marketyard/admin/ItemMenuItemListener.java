/*
 * Acts on the entry chosen in ItemMenuClickListener's popup. Position 0 opens the delete post
 * password dialog with DeleteDialogCallback, and position 1 starts CallHistoryActivity with the
 * post id.
 */
package com.braralor.marketyard.admin;

import android.content.Intent;

import com.braralor.marketyard.utils.DialogUtils;

/**
 * Admin action bar items click handler
 */
final class ItemMenuItemListener implements DialogUtils.ActionSheetCallback {

    final ItemMenuClickListener clickListener;

    ItemMenuItemListener(ItemMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemSelected(int itemPosition) {
        if (itemPosition == 0) {


            AdminUtils.showDeletePostDialog(clickListener.context, new DeleteDialogCallback(this), clickListener.postId, clickListener.postType);
        }else if (itemPosition == 1) {
            Intent allCallIntent = new Intent(clickListener.context, CallHistoryActivity.class);
            // CallHistoryActivity reads this "postId" extra to load its list, so the key must
            // match there.
            allCallIntent.putExtra("postId", clickListener.postId);
            clickListener.context.startActivity(allCallIntent);
        }
    }
}
