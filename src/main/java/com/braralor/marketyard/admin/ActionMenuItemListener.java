/*
 * Acts on the entry picked from ActionMenuClickListener's popup. Position 0 opens the password
 * dialog that deletes the topic or its discussion, and PasswordDialogCallback reports progress and
 * the result. Position 1 opens a contact dialog with a fixed message plus a deep link to the
 * topic. Any other position does nothing.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;

/**
 * Handle action bar event items for admin
 */
final class ActionMenuItemListener implements DialogUtils.ActionSheetCallback {

    final ActionMenuClickListener clickListener;

    ActionMenuItemListener(ActionMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemSelected(int itemPosition) {
        if (itemPosition == 0) {

            // For type "2", showDeleteItemDialog adds "Comment" to the title when the discussion
            // id string is not blank.
            String tid = "" + clickListener.topic.getTopicId();
            String did = "" + clickListener.topic.getDiscussionId();

            AdminUtils.showDeleteItemDialog(clickListener.context, ""+clickListener.itemType, tid, did, clickListener.isSuper, new PasswordDialogCallback(this));

        } else if (itemPosition == 1) {
            String number = clickListener.topic.getMobileNumber();
            String callMsg = clickListener.context.getString(R.string.wa_msg_qna);

            ActivityLauncherModel launcherModel = new ActivityLauncherModel();
            launcherModel.setScreenAndPost("qna", clickListener.topic.getTopicId() +  "");
            String deepActivityLink = CommonUtils.createDeepLink(launcherModel);

            // The link goes on its own line, and only when it is non-blank, so a failed link build
            // still leaves the plain message.
            if(deepActivityLink!=null && deepActivityLink.trim().length()>0)
                callMsg = callMsg + "\n" + deepActivityLink;

            DialogUtils.showContactDialog(clickListener.context, number, callMsg, "Admin QNA");
        }
    }
}
