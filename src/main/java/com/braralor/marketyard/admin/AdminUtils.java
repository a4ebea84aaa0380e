/*
 * Gathers admin helpers. The admin check compares the saved mobile number with
 * SupportNumbers.numbers, and only admins get the admin screen entry or a visible, wired menu
 * TextView. Two password dialogs start delete requests. Both dialogs store the last non-blank
 * password in a static field and prefill it next time, so that state is shared for the whole
 * process. The activity openers prefer the given activity over the context.
 */
package com.braralor.marketyard.admin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.support.SupportNumbers;

import java.util.ArrayList;

public class AdminUtils {
    /**
     * Holds the last password accepted by either delete dialog. It starts empty, is overwritten on
     * each OK with non-blank text, and prefills later dialogs.
     */
    public static String defaultAdminPassword = "";

    public static void openAActivity(AppCompatActivity activity, Context context) {
        // A non-null activity replaces the context as the launcher, and the two openers below do
        // the same.
        context = activity != null ? activity : context;
        Intent intent = new Intent(context, AActivity.class);
        context.startActivity(intent);
    }

    public static void openATActivity(AppCompatActivity activity, Context context) {
        context = activity != null ? activity : context;
        Intent intent = new Intent(context, ATActivity.class);
        context.startActivity(intent);
    }

    public static void openABActivity(AppCompatActivity activity, Context context) {
        context = activity != null ? activity : context;
        Intent intent = new Intent(context, ABActivity.class);
        context.startActivity(intent);
    }

    /**
     * A linear scan with case-insensitive string equality that returns true on the first match. A
     * number saved in a different format, such as with a prefix, does not match.
     */
    public static boolean isAdmin() {
        String mob = SavedUserDetails.getInstance().getMobileNo();

        String[] admins = SupportNumbers.numbers;

        boolean isAdmin = false;
        for (int i = 0; i < admins.length; i++) {
            String admin = admins[i];
            if (mob.equalsIgnoreCase(admin)) {
                isAdmin = true;
                break;
            }
        }
        return isAdmin;
    }

    /**
     * All three lists are appended together so their indices stay aligned, and for non-admins they
     * are left untouched.
     */
    public static void addAdminEntry(Context context, ArrayList<String> scrNameList, ArrayList<String> scrIconList,
                                     ArrayList<String> scrTitleList) {
        if (AdminUtils.isAdmin()) {
            scrNameList.add("admin");
            scrIconList.add(context.getString(R.string.icon_farmer));
            scrTitleList.add(context.getString(R.string.admin));
        }
    }

    /**
     * For non-admins the TextView is neither shown nor given a listener. Its visibility stays
     * whatever the layout or an earlier bind set, which matters for reused views.
     */
    public static void bindItemActions(Context context, TextView tvMenu, String post_type, String postId,
                                       AdminActionCallback adminActionCallback) {
        if (!AdminUtils.isAdmin()) {
            return;
        }

        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(new ItemMenuClickListener(context, adminActionCallback, postId, post_type));
    }

    /**
     * Uses the same gate as bindItemActions, but the menu works on a TopicModel through
     * ActionMenuClickListener, and isSuper is passed through to the delete request.
     */
    public static void bindPostActions(Context context, TextView tvMenu, String itemType, TopicModel postModel,
                                       AdminActionCallback adminActionCallback, boolean isSuper) {
        if (!AdminUtils.isAdmin()) {
            return;
        }
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(new ActionMenuClickListener(itemType, postModel, context, isSuper, adminActionCallback));
    }

    static void showDeleteItemDialog(Context context, String tType,
                                     String tid, String did,
                                     boolean isSuperDelete,
                                     DtRequestHandler.DtCallback dtCallback) {
        Logger.debug("showAdminPwdDialog", "showAdminPwdDialog() >> " + "tType = [" + tType + "], tid = [" + tid +
                "], did = [" + did + "]");
        // The title is chosen from the type code: "1" News, "2" QNA, "3" Video, "4" Job, "5"
        // Scheme, "6" Event, and anything else "This Item". For example, type "2" with did "7"
        // gives "Delete QNA Comment".
        String tempTitle = "";
        if (tType.equals("1")) {
            tempTitle = "Delete " + "News";
        } else if (tType.equals("2")) {
            tempTitle = "Delete " + "QNA";
            if (did != null && did.trim().length() > 0) {
                tempTitle = tempTitle + " Comment";
            }
        } else if (tType.equals("3")) {
            tempTitle = "Delete " + "Video";
        } else if (tType.equals("4")) {
            tempTitle = "Delete " + "Job";
        } else if (tType.equals("5")) {
            tempTitle = "Delete " + "Scheme";
        } else if (tType.equals("6")) {
            tempTitle = "Delete " + "Event";
        } else {
            tempTitle = "Delete " + "This Item";
        }

        // This EditText is captured by the dialog callback, which reads its text on OK.
        EditText editText = new EditText(context);
        editText.setHint("Admin Password");
        editText.setText(AdminUtils.defaultAdminPassword);

        final String delDialogTitle = tempTitle;

        DialogUtils.buildAlertDialog(
                context, new DialogModel("", delDialogTitle, "OK", ""), editText, new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositive() {
                        String text = editText.getText().toString().trim();
                        // Blank input only shows a toast, so no request is made and the stored
                        // password is kept.
                        if (text.length() > 0) {
                            AdminUtils.defaultAdminPassword = text;
                            // Results reach the caller only through dtCallback.
                            DtRequestHandler dtHandler = new DtRequestHandler(dtCallback, tid, did, text, isSuperDelete);
                        } else {
                            Toast.makeText(context, "Please enter Password", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    /**
     * Follows the same flow as showDeleteItemDialog with a fixed "Delete Post" title. OK with
     * non-blank text stores the password and passes it, with the post id and type, to
     * DpRequestHandler.
     */
    static void showDeletePostDialog(Context context, DpRequestHandler.DpCallback dpCallback, String postId,
                                     String postType) {
        Logger.debug("AdminUtils",
                "showAdminPwdDialogForDeletePost()" + " postId = [" + postId + "], postType = [" + postType + "]");
        EditText editText = new EditText(context);
        editText.setHint("Admin Password");
        editText.setText(AdminUtils.defaultAdminPassword);

        DialogUtils.buildAlertDialog(
                context, new DialogModel("", "Delete Post", "OK", ""), editText, new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositive() {
                        String text = editText.getText().toString().trim();
                        if (text.length() > 0) {
                            AdminUtils.defaultAdminPassword = text;
                            DpRequestHandler dpHandler = new DpRequestHandler(dpCallback, text, postId, postType);
                        } else {
                            Toast.makeText(context, "Please enter Password", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    /**
     * PasswordDialogCallback and DeleteDialogCallback call this when a delete request reports a
     * message.
     */
    public interface AdminActionCallback {
        void onAction();
    }

}
