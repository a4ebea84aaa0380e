/*
 * Shows the comments on one topic taken from the launching intent, pages them in from the server,
 * and lets the user post, like, delete and open comments. Comments load twenty at a time into a
 * reversed list. Scrolling up toward the last loaded entry fetches the next page, and the scroll
 * listener and the load callback share hasMore and page. Posting, deleting and liking each send
 * one request and, on an HTTP 200, update the local list and adapter. Post and delete also change
 * the topic's comment count and put the updated model into the activity result. The engagement
 * model must be read before any request, since each request uses its topic id.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.TopicListResponse;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserEngagementParam;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.adapter.CommentAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentActivity extends BaseActivity implements CommentAdapter.CommentActionListener {
    private RecyclerView commentList;
    private TextView sendButton;
    private CommentAdapter adapter;
    private EditText commentInput;
    private TextView emptyView;
    /**
     * Topic whose comments are shown. It is read from the intent in onCreate and sent back as the
     * result with its updated comment count.
     */
    private TopicModel engagement;
    private ArrayList<TopicModel> comments;
    /**
     * Paging gate: cleared before each page load so further scroll events cannot start a second
     * request. It is set again when a full page arrives or a request fails.
     */
    private boolean hasMore = true;
    /**
     * Next page to request, starting at 1. It advances only when a response fills a whole page.
     */
    private int page = 1;
    private int pageSize = 20;
    private LinearLayoutManager layoutManager;
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    public void refreshContent() {

    }

    private void setupToolbar() {
        setToolbarTitle("Comment");
    }

    /**
     * Stores the engagement under result code 8 without finishing, so the caller gets the latest
     * comment count whenever the activity later closes. Each call overwrites the previous result.
     */
    private void returnEngagementResult() {
        Intent intent = new Intent();
        intent.putExtra("user_eng_model", engagement);
        setResult(8, intent);
    }

    private void init() {
        context = this;
        commentList = findViewById(R.id.rvComment);
        emptyView = findViewById(R.id.tvNoDataFound);
        commentInput = findViewById(R.id.edtComment);
        sendButton = findViewById(R.id.btnSend);

        layoutManager = new LinearLayoutManager(this);
        // A reversed layout puts item 0 at the bottom, so the list grows upward and scrolling up
        // (negative dy) moves toward higher positions.
        layoutManager.setReverseLayout(true);


        commentList.setHasFixedSize(true);
        commentList.setLayoutManager(layoutManager);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // load the next page once the end of the list comes into view
                if (dy < 0) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();
                    // Example: with 20 items loaded, first visible position 12 and 8 children on
                    // screen, 12 + 8 >= 20, so the next page is requested.
                    if (hasMore && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        // Cleared before the request so repeated scroll events while it is in
                        // flight do not load the same page twice.
                        hasMore = false;
                        loadComments();
                    }
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    private void submitComment() {
        String comment = commentInput.getText().toString();
        if (isCommentValid(comment)) {
            if (session.isLoggedIn()) {
                postComment(comment);
            } else {
                // Request code 101 brings the user back to onActivityResult, which posts the text
                // still in the input if the user is now logged in.
                DialogUtils.showLoginRequiredDialog(this, 101, "CommentActivity", false);
            }
        } else {
            Toast.makeText(this, "Please enter comment!", Toast.LENGTH_SHORT).show();

        }
    }

    private void readEngagementFromIntent() {
        engagement = (TopicModel) getIntent().getSerializableExtra("user_eng_model");
    }

    private void loadComments() {
        showProgress();
        UserEngagementParam engagementParam = new UserEngagementParam();
        engagementParam.commentListParams(page, pageSize, null, engagement.getTopicId() + "", null);
        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class).getComments(engagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {
                    // A return code of 0 on the first page means the topic has no comments. On
                    // later pages it leaves the list unchanged, because nothing is appended.
                    if (page == 1 && response.body().getStatus().getReturnCode() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        commentList.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                        // A full page (20 of 20) means more may follow, so page advances. A short
                        // page, for example 13 items, ends paging.
                        if (response.body().getTopics().size() == pageSize) {
                            hasMore = true;
                            page++;
                        } else {
                            hasMore = false;
                        }
                        if (response.body().getStatus().getReturnCode() != 0) {
                            // The first successful page creates the adapter around the response
                            // list. Later pages are appended to that same list, and the combined
                            // list is handed back to the adapter.
                            if (commentList.getAdapter() == null) {
                                comments = response.body().getTopics();
                                adapter = new CommentAdapter(context, CommentActivity.this, comments);
                                commentList.setAdapter(adapter);
                            } else {
                                comments.addAll(response.body().getTopics());
                                adapter.setComments(comments);
                            }
                        }
                    }
                } else {
                    // A non-200 reply reopens paging without advancing page, so the next scroll
                    // asks for the same page again.
                    hasMore = true;
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                hideProgress();
                hasMore = true;
                Logger.log("NewsAdapter", "getStoryList:  " + t.getMessage());
                // Only a failed first page shows the empty view; a failed later page is asked
                // for again on the next scroll.
                if (page == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    commentList.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 9 with result 10 comes back from the sub-comment screen with an updated comment
        // model.
        if (requestCode == 9 && resultCode == 10) {
            TopicModel subComment = (TopicModel) data.getSerializableExtra("user_eng_model");
            // A hidden comment is removed from the list and the whole adapter is redrawn.
            // Otherwise the entry located by getVoteType is replaced and a single row is
            // refreshed.
            if (subComment.getHidden()) {
                comments.remove(subComment.getVoteType());
                adapter.notifyDataSetChanged();
            } else {
                comments.set(subComment.getVoteType(), subComment);
                adapter.notifyItemChanged(subComment.getReactionType());
            }
        } else if (requestCode == 101) {

            // After the login dialog the text is read from the input again and posted only if the
            // session is now logged in.
            String comment = commentInput.getText().toString();
            if (session.isLoggedIn()) {
                postComment(comment);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The engagement must be read before loadComments, which needs its topic id. init must run
        // before loadComments too, because the load callback updates the views it finds.
        readEngagementFromIntent();
        setupToolbar();
        init();
        loadComments();
        hideAds();
    }

    private boolean isCommentValid(String comment) {
        // Example: "  " trims to an empty string and is rejected, while " ok " passes and is
        // posted untrimmed.
        return !TextUtils.isEmpty(comment.trim());
    }


    @Override
    public void onShareRequested(int position) {
        // Opens the sub-comment screen for the tapped comment together with its parent topic.
        IntentUtils.goToSubCommentActivity(this, context, adapter.getComment(position), engagement);
    }

    @Override
    public void onLikeRequested(int position, TopicModel comment) {
        likeComment(position, comment);
    }

    @Override
    public void onDeleteRequested(int position, long mCommentID) {
        deleteComment(position, mCommentID);
    }


    public void postComment(String comment) {
        showProgress();
        UserEngagementParam engagementParam = new UserEngagementParam();
        String answerMessage = LangUtils.buildAnswerMessage();
        String notificationText = comment;
        // Only the push-notification text is cut to 300 characters. A 450-character comment
        // notifies with its first 300 but is still sent in full as the comment through
        // addCommentParams.
        if (notificationText == null) {
            notificationText = "";
        } else if (notificationText.length() > 300) {
            notificationText = notificationText.substring(0, 300);
        }
        String image = "";
        String postId = "";
        // Topics with a picture attach their image URL to the notification. Other topics send the
        // post id prefixed with "m_" instead.
        if (engagement.getHasPicture()) {
            image = ApiUrls.getTpImageUrl(engagement.getTopicId() + "", false);
        } else {
            postId = "m_" + engagement.getPostId();
        }
        ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
        activityLauncherModel.setScreenAndPost("qna", engagement.getTopicId() + "");
        // The notification carries a deep link that opens the qna screen for this topic.
        String message = CommonUtils.createNotificationMessage(answerMessage, notificationText, image, postId, "", SavedUserDetails.getInstance().getUid(), "",
                CommonUtils.createDeepLink(activityLauncherModel));
        engagementParam.addCommentParams(engagement.getTopicId() + "", null, comment, message);
        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class).addComment(engagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {
                    Logger.log("CommentActivity", "Comment: " + response.body().getTopics().toString());
                    // The count is raised on any 200 reply, even when no comment model comes back.
                    engagement.setCommentCount(engagement.getCommentCount() + 1);
                    returnEngagementResult();
                    if (response.body().getTopics().size() > 0) {
                        TopicModel topicModel = response.body().getTopics().get(0);
                        // The server's model is filled with the current user's details, so the new
                        // row shows the poster's name and text.
                        topicModel.setUserId(Long.parseLong(SavedUserDetails.getInstance().getUid()));
                        topicModel.setUserName(SavedUserDetails.getInstance().getUserName());
                        topicModel.setLastName(SavedUserDetails.getInstance().getLastName());
                        // Reads the input before it is cleared a few steps below. Swapping these
                        // steps would store an empty comment text.
                        topicModel.setLatestComment(commentInput.getText().toString());
                        topicModel.setCommentTime(DateUtils.getCurrentTimestamp());
                        topicModel.setTopicId(CommonUtils.parseStringToLong(engagement.getTopicId() + ""));
                        // The server's extra info becomes the discussion id, which likeComment
                        // later sends as the comment id.
                        topicModel.setDiscussionId(CommonUtils.parseStringToLong(topicModel.getExtraInfo()));
                        // Records in preferences that the user has commented on this topic.
                        AppPreferences.getInstance().setBoolean("CommentActivity", AppPreferences.getInstance().commentKey(engagement.getTopicId() + ""), true);
                        commentInput.setText("");
                        // With no adapter yet, for example after an empty first page, the empty
                        // view is hidden and a one-item list is created.
                        if (commentList.getAdapter() == null) {
                            emptyView.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);
                            comments = new ArrayList<>();
                            comments.add(topicModel);
                            adapter = new CommentAdapter(context, CommentActivity.this, comments);
                            commentList.setAdapter(adapter);
                        } else {
                            adapter.addComment(topicModel);
                        }
                        // Position 0 sits at the bottom edge of the reversed list.
                        commentList.scrollToPosition(0);
                        CommonUtils.hideKeyboard(CommentActivity.this);
                    }
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                Logger.log("CommentActivity", "onFailure >>  " + t.getMessage());
                hideProgress();
            }
        });
    }

    public void removeComment(int position) {
        // Runs only after the server confirmed the delete. The count drops and the result is
        // refreshed before the row is removed.
        engagement.setCommentCount(engagement.getCommentCount() - 1);
        returnEngagementResult();
        Toast.makeText(this, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
        comments.remove(position);
        adapter.notifyDataSetChanged();
        // Deleting the last comment switches back to the empty view.
        if (comments.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        }
    }

    private void deleteComment(int position, long CommentID) {
        showProgress();
        UserEngagementParam engagementParam = new UserEngagementParam();
        engagementParam.deleteCommentParams(engagement.getTopicId() + "", String.valueOf(CommentID));
        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class).deleteComment(engagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                // The row is removed only on HTTP 200. Any other reply or a failure leaves the
                // list unchanged.
                if (response.code() == 200) {
                    removeComment(position);
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                hideProgress();
            }
        });

    }

    private void likeComment(int position, TopicModel model) {
        // The comment is liked by its discussion id, and its author's user id goes with the
        // request.
        long commentId = model.getDiscussionId();
        showProgress();

        String comment = model.getLatestComment();
        String answerMessage = LangUtils.buildAnswerLikeMessage();
        // Uses the same 300-character cut as postComment, applied to the liked comment's text for
        // the notification.
        if (comment == null) {
            comment = "";
        } else if (comment.length() > 300) {
            comment = comment.substring(0, 300);
        }
        String image = "";
        String postId = "";
        if (engagement.getHasPicture()) {
            image = ApiUrls.getTpImageUrl(engagement.getTopicId() + "", false);
        } else {
            postId = "m_" + engagement.getPostId();
        }
        ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
        activityLauncherModel.setScreenAndPost("qna", engagement.getTopicId() + "");
        String message = CommonUtils.createNotificationMessage(answerMessage, comment, image, postId, "", SavedUserDetails.getInstance().getUid(), "",
                CommonUtils.createDeepLink(activityLauncherModel));
        UserEngagementParam engagementParam = new UserEngagementParam();
        engagementParam.likeParamsComment(commentId, model.getUserId() + "", message);
        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class).like(engagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {
                    // Marks this comment as liked in preferences, keyed by its id.
                    AppPreferences.getInstance().setBoolean("CommentActivity", AppPreferences.getInstance().likeKey(commentId + ""), true);
                    TopicModel selectedComment = comments.get(position);
                    // The like count of the item at the tapped position is raised by one locally
                    // instead of being fetched again.
                    selectedComment.setLikeCount(selectedComment.getLikeCount() + 1);
                    adapter.notifyItemChanged(selectedComment.getReactionType());
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                hideProgress();
            }
        });
    }


}
