/*
 * Shows the chat thread for one product and lets the user post text, post images and delete
 * messages. onCreate reads the product extras, wires the views and loads page 1. Scrolling toward
 * the top of the reversed list loads further pages through the same request. Each response either
 * creates the adapter or appends to the shared comments list. Text posts go through postComment,
 * image posts are handed to ChatImageActivity and return through onActivityResult, and deletes
 * come from the adapter through onMessageAction; each of these paths switches between the list and
 * the empty view.
 */
package com.braralor.marketyard.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatAdapter;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.TopicListResponse;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserEngagementParam;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's action listener so a row's delete request reaches onMessageAction, and
 * the click listener so the send button and the Q&A view share onClick.
 */
public class ChatActivity extends BaseActivity implements ChatAdapter.ChatMessageActionListener, View.OnClickListener {

    private static final String TAG = ChatActivity.class.getSimpleName();
    private RecyclerView commentList;
    private TextView emptyView;
    private TextView qnaView;
    private EditText commentInput;
    private TextView sendButton;

    private ArrayList<TopicModel> comments;
    private LinearLayoutManager layoutManager;
    private ChatAdapter commentAdapter;
    /**
     * currentPage is the next page to request and advances only when a full page of pageSize items
     * arrives, so a short page leaves it unchanged.
     */
    private int currentPage = 1, pageSize = 20;
    /**
     * Gates the scroll loader: it is cleared before each scroll-triggered load so further scroll
     * events cannot start a second request, and the response or failure sets it again.
     */
    private boolean hasMorePages = true;
    private String productId;
    /**
     * Counts from the layout manager, refreshed on each upward scroll and used only by the
     * load-more test.
     */
    private int visibleItemCount;
    private int pastVisibleItems;
    private int totalItemCount;
    /**
     * May hold two parts joined by "###"; the part before is used as the product in analytics and
     * notifications, and postComment uses the part after as the seller.
     */
    private String productName = "";
    private PermissionsUtils cameraHelper;
    private String fromSource = "";

    @Override
    public void refreshContent() {

    }

    private void shareComment() {
        // Passes the current draft text so the image screen opens with it; the posted message
        // comes back through onActivityResult.
        IntentUtils.goToChatImageActivity(this, null, productId, productName,commentInput.getText().toString(), fromSource);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Extras must be read before loadComments, because the page request is built from
        // productId.
        readIntentExtras();
        init();
        loadComments();
    }

    private void init() {
        context = ChatActivity.this;

        hideAds();
        commentList = findViewById(R.id.rvComment);
        emptyView = findViewById(R.id.tvNoDataFound);
        qnaView = findViewById(R.id.ftvQna);
        commentInput = findViewById(R.id.edtComment);
        sendButton = findViewById(R.id.btnSend);
        layoutManager = new LinearLayoutManager(this);
        // A reversed layout puts position 0 at the bottom, so scrolling to 0 after a post shows
        // the bottom of the thread, and items appended from later pages appear above.
        layoutManager.setReverseLayout(true);
        commentList.setHasFixedSize(true);
        commentList.setLayoutManager(layoutManager);

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Logger.debug(TAG, "recyclerViewComment: " + dy);
                // A negative dy means the user drags toward the top, which in the reversed layout
                // moves toward the highest positions, where the next page is appended.
                if (dy < 0) {
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();

                    Logger.debug(TAG, "recyclerViewComment: " + pastVisibleItems + " >> " + totalItemCount + " >> " + visibleItemCount);

                    if (hasMorePages) {
                        // Fires when the last position is on screen; for example, with 20 items,
                        // first visible 12 and 8 visible children, 12 + 8 >= 20 loads the next
                        // page.
                        if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
                            //End of the items
                            hasMorePages = false;
                            // hasMorePages was cleared just before this call, so the listener
                            // stays idle until the response decides whether more pages exist.
                            loadComments();
                        }
                    }
                }
            }
        });

        sendButton.setOnClickListener(this);
        qnaView.setOnClickListener(this);
    }

    private void submitComment() {
        String commentText = commentInput.getText().toString();
        // Trims first, so text made only of spaces gets the toast instead of a post.
        if (isNotBlank(commentText)) {
            postComment(commentText);
        } else {
            showToast(getString(R.string.please_enter_some_text));
        }
    }

    private void loadComments() {
        showProgress();
        UserEngagementParam param = new UserEngagementParam();
        param.fetchChatParams(currentPage, pageSize, productId, "2", session.getLid());
        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class)
                .getComments(param);

        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {
                    // Return code -1 marks a failure. Code 0 on page 1 means an empty thread; on
                    // later pages code 0 falls into the else branch and its topics are shown.
                    if (response.body().getStatus().getReturnCode() != -1) {
                        if (currentPage == 1 && response.body().getStatus().getReturnCode() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            commentList.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);

                            // With pageSize 20, a page of 20 topics advances currentPage and keeps
                            // loading on; a page of 13 stops further loads.
                            if (response.body().getTopics().size() == pageSize) {
                                hasMorePages = true;
                                currentPage++;
                            } else {
                                hasMorePages = false;
                            }

                            showComments(response.body().getTopics());
                        }

                    } else {
                        //handleProductFailure here
                        if (response.body() != null && response.body().getTopics() != null && response.body().getTopics().size() == 1) {
                            // A failure response with exactly one topic carries its detail in
                            // extraInfo, which is passed to the shared failure handler.
                            String extraInfo = response.body().getTopics().get(0).getExtraInfo();
                            CommonUtils.handleProductFailure(context, extraInfo);
                        }
                    }
                } else {
                    // currentPage is untouched here, so resetting the flag lets the next upward
                    // scroll retry the same page.
                    hasMorePages = true;
                }

                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                hideProgress();
                // As with a non-200 response, the flag is reset so scrolling retries the same
                // page.
                hasMorePages = true;
                Logger.debug("NewsAdapter", "getStoryList:  " + t.getMessage());
                // Only a failed first page switches to the empty view; a failed later page leaves
                // the loaded messages on screen.
                if(currentPage == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    commentList.setVisibility(View.GONE);
                }
            }
        });
    }

    private void readIntentExtras() {
        productId = getIntent().getStringExtra("user_selected_pid");
        productName = getIntent().getExtras().getString("user_selected_p_name", "");
        fromSource = getIntent().getExtras().getString("from", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 and the "ChatUserObject" extra are what ChatImageActivity's returnResult
        // sends after a successful post.
        if (requestCode == 7 && resultCode == 111 && data != null && data.getExtras() != null) {
            TopicModel topic = (TopicModel) data.getExtras().get("ChatUserObject");

            // No adapter means nothing has been shown yet (an empty thread or a failed first
            // load), so a fresh list is built around the new message.
            if (commentList.getAdapter() == null) {
                emptyView.setVisibility(View.GONE);
                commentList.setVisibility(View.VISIBLE);

                comments = new ArrayList<>();
                comments.add(topic);
                commentAdapter = new ChatAdapter(context, this, comments);
                commentList.setAdapter(commentAdapter);
            } else {
                commentAdapter.addMessage(topic);
            }

            // Position 0 is the bottom of the reversed list; the draft is cleared because it was
            // sent along with the image.
            commentList.smoothScrollToPosition(0);
            commentInput.setText("");
        }
    }

    public void onCameraClick(View view) {
        cameraHelper = new PermissionsUtils();
        // askForPermissions returns true when nothing needs asking, and shareComment then runs at
        // once; otherwise the callback below decides.
        if (!cameraHelper.askForPermissions(this, new PermissionsUtils.PermissionCallback() {
            @Override
            public void onPermissionsGranted(boolean allGranted, String[] grantedPermissions) {

                if (allGranted) {
                    shareComment();
                }
            }

            @Override
            public void onPermissionsDenied(String[] deniedPermissions, String[] permanentlyDeniedPermissions) {
                // Only permanent denials open the settings dialog, using request code 213; an
                // ordinary denial does nothing.
                if (permanentlyDeniedPermissions.length > 0) {
                    cameraHelper.showPermissionSettingsDialog(ChatActivity.this, 213);
                }
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA},
                100, false, "", "")) {
            // Permissions already granted
            shareComment();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ftvQna:
                IntentUtils.goToUserEngagementActivity(null, context, 2, "", productId);
                break;

            case R.id.btnSend:
                submitComment();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // cameraHelper is created in onCameraClick, which issues this screen's permission request,
        // so it exists by the time results arrive.
        cameraHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showComments(ArrayList<TopicModel> comments) {
        // The adapter is set only once, so the "click" analytics event is logged once per screen,
        // on the first page that has messages.
        if (commentList.getAdapter() == null) {
            this.comments = comments;
            commentAdapter = new ChatAdapter(context, this, comments);
            commentList.setAdapter(commentAdapter);

            String productname = "";
            if (productName != null) {
                productname = productName;
                if (productName.contains("###")) {
                    // For example, "Onion###Yard" gives "Onion"; a name without the separator is
                    // used whole.
                    productname = productName.split("###")[0];
                }
            }

            AnalyticsTracker.logChatEvent("click",
                    productId + "|" + productname + "|from-" + fromSource);
        } else {
            // Later pages are added at the end of the list, at the highest positions, and the
            // whole list is handed back to the adapter.
            this.comments.addAll(comments);
            commentAdapter.setMessages(this.comments);
        }
    }

    private boolean isNotBlank(String string) {
        return !TextUtils.isEmpty(string.trim());
    }

    /**
     * Posts a text comment along with a notification payload.
     */
    public void postComment(final String comment) {
        showProgress();

        String product = "";
        String seller = "";
        if (productName != null) {
            product = productName;
            seller = productName;
            if (productName.contains("###")) {
                // For "Onion###Yard", product is "Onion" and the seller text is "Yard".
                product = productName.split("###", -1)[0];
                // Index [1] is the text after "###". A name ending in the separator yields an
                // empty seller.
                seller = productName.split("###", -1)[1];
            }
        }

        String notificationMessage = LangUtils.buildGroupPostMessage(product, seller);

        String notificationBody = "";
        if (comment != null) {
            int length = comment.length();
            // A 450-character comment puts only its first 300 characters in the notification body;
            // the full comment is still sent to the server.
            if (length > 300) {
                notificationBody = comment.substring(0, 300);
            } else {
                notificationBody = comment;
            }
        }

        ActivityLauncherModel model = new ActivityLauncherModel();
        model.setScreenAndProduct("chat", productId);
        // The notification combines the title, the shortened body, the poster's uid and a deep
        // link that opens the chat screen for this product.
        notificationMessage = CommonUtils.createNotificationMessage(notificationMessage,
                notificationBody,
                "",
                "",
                "",
                SavedUserDetails.getInstance().getUid(),
                "",
                CommonUtils.createDeepLink(model));

        UserEngagementParam param = new UserEngagementParam();
        param.addChatParams(productId, comment, notificationMessage);

        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class)
                .addComment(param);

        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {

                    Logger.debug(TAG, "Comment: " + response.body().getTopics().toString());
                    if (response.body().getTopics().size() > 0) {
                        TopicModel model = response.body().getTopics().get(0);
                        // The server's topic is filled with the local user's details and the
                        // current time, so it shows as the user's own message without another
                        // fetch.
                        model.setUserId(Long.parseLong(SavedUserDetails.getInstance().getUid()));
                        model.setUserName(SavedUserDetails.getInstance().getUserName());
                        model.setLastName(SavedUserDetails.getInstance().getLastName());
                        model.setMobileNumber(SavedUserDetails.getInstance().getMobileNo());
                        // The text is read from the input field before it is cleared below.
                        model.setLatestComment(commentInput.getText().toString());
                        model.setCommentTime(DateUtils.getCurrentTimestamp());
                        model.setTopicId(CommonUtils.parseStringToLong(productId));
                        // The discussion id comes from the extraInfo value in the response.
                        model.setDiscussionId(CommonUtils.parseStringToLong(model.getExtraInfo()));

                        commentInput.setText("");
                        String productname = "";
                        if (productName != null) {
                            productname = productName;
                            if (productName.contains("###")) {
                                productname = productName.split("###")[0];
                            }
                        }

                        AnalyticsTracker.logChatEvent("post",
                                productId + "|" + productname + "|img-no" + "|" + "from-" + fromSource);

                        if (commentList.getAdapter() == null) {
                            emptyView.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);

                            comments = new ArrayList<>();
                            comments.add(model);
                            commentAdapter = new ChatAdapter(context, ChatActivity.this, comments);
                            commentList.setAdapter(commentAdapter);
                        } else {
                            commentAdapter.addMessage(model);
                        }
                    }

                    // Scrolling and hiding the keyboard run on any 200 response, even one with no
                    // topic.
                    commentList.smoothScrollToPosition(0);
                    CommonUtils.hideKeyboard(ChatActivity.this);
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                Logger.debug("NewsAdapter", "getStoryList:  " + t.getMessage());
                hideProgress();
            }
        });
    }

    private void deleteComment(final int position, long eid) {
        showProgress();
        UserEngagementParam param = new UserEngagementParam();
        param.deleteCommentParams(productId, String.valueOf(eid));

        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class)
                .deleteComment(param);

        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {
                    // Any 200 response removes the row; the body is not checked.
                    removeCommentAt(position);
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                hideProgress();
            }
        });
    }

    @Override
    public void onMessageAction(int position, long eid) {
        // Rows report their position and message id; the id goes to the server and the position is
        // used to remove the row after it succeeds.
        deleteComment(position, eid);
    }

    public void removeCommentAt(int position) {
        Toast.makeText(this, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();

        String productname = "";
        if (productName != null) {
            productname = productName;
            if (productName.contains("###")) {
                productname = productName.split("###")[0];
            }
        }

        AnalyticsTracker.logChatEvent("delete",
                productId + "|" + productname + "|" + "from-" + fromSource);

        // Removes by the position the row reported, so that index must match the row's place in
        // comments.
        comments.remove(position);
        commentAdapter.notifyDataSetChanged();
        // Deleting the last message switches back to the empty view.
        if (comments.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        }
    }
}
