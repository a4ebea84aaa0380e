/*
 * Builds the admin popup menu for a topic row and hands the chosen entry to
 * ActionMenuItemListener. The item type, topic, context, super flag and admin callback are kept in
 * package-visible fields, and that listener reads them back through its reference to this object.
 */
package com.braralor.marketyard.admin;

import android.content.Context;
import android.view.View;

import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;

/**
 * Handle Action bar events for admin
 */
final class ActionMenuClickListener implements View.OnClickListener {
    final String itemType;
    final TopicModel topic;
    final Context context;
    final boolean isSuper;
    final AdminUtils.AdminActionCallback callback;

    ActionMenuClickListener(
            String itemType, TopicModel topic, Context context, boolean isSuper, AdminUtils.AdminActionCallback callback
    ) {
        this.itemType = itemType;
        this.topic = topic;
        this.context = context;
        this.isSuper = isSuper;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        String fallbackItems[] = {"Super Delete"};
        // Only type "2" or an empty type gets three entries, and the third shows the topic's user
        // id with its newlines escaped. Positions 0 and 1 must stay in step with the branches in
        // ActionMenuItemListener, and picking the third entry matches no branch.
        String menuItems[] = itemType.equals("2") || itemType.equals("")
                ? new String[]{"Super Delete", "Call User", CommonUtils.escapeNewlines(String.valueOf(topic.getUserId()))} : fallbackItems;

        DialogUtils.showPopupMenu(context, v, menuItems, new ActionMenuItemListener(this));
    }
}
