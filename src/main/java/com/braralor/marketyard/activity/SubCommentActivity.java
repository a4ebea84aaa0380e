/*
 * Shows one comment as a fixed header, with its replies in a paged list below it, and lets the
 * user reply to it, like it or delete it. onCreate reads the comment and its parent topic from the
 * intent, binds the header in init, then calls loadComments; more pages are fetched while the user
 * scrolls up. postReply, likeComment and deleteComment each send a Retrofit request, update the
 * header or the adapter when the server returns HTTP 200, and hide the progress indicator whether
 * the call succeeds or fails. Any change to the header comment's counts or hidden flag is handed
 * back to the caller through setEngagementResult.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.TopicListResponse;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserEngagementParam;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.LangUtils;

import app.adapter.SubCommentAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubCommentActivity extends BaseActivity implements SubCommentAdapter.CommentActionListener {
    private static final String TAG = "SubCommentActivity";

    private RecyclerView commentList;
    private EditText commentInput;
    private TextView sendButton;

    private SubCommentAdapter commentAdapter;

    private ImageView profileImage;
    private TextView userNameView, commentTimeView, commentTextView, likeCountView, likeIconView, profileInitialView, optionsView;
    private RelativeLayout dividerLayout;
    private LinearLayout likeLayout;

    /**
     * Paging state: pageNumber is the next page to request, and the three counts are refreshed
     * from the layout manager on each upward scroll.
     */
    private int pageNumber = 1, visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * Gate for loading more: it is cleared as soon as a page load starts, and set again only when
     * the last response held a full page of 20.
     */
    private boolean loading = true;
    /**
     * Holds every reply loaded so far across all pages, and is passed whole to the adapter after
     * each page.
     */
    private ArrayList<TopicModel> comments = new ArrayList<>();

    /**
     * Set to the same object as engagementModel in init, so updates through either field show on
     * the header.
     */
    private TopicModel itemEngagement;
    /**
     * engagementModel is the comment shown in the header, whose replies are listed.
     * parentEngagement is the topic it belongs to, and supplies the topic id, picture flag and
     * link for notification payloads.
     */
    private TopicModel engagementModel, parentEngagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_comment);

        // Both models arrive as Serializable extras; "user_eng_model" is also the key
        // setEngagementResult uses to send the updated model back.
        engagementModel = (TopicModel) getIntent().getSerializableExtra("user_eng_model");
        parentEngagement = (TopicModel) getIntent().getSerializableExtra("parent_user_eng_model");

        commentList = findViewById(R.id.rvLayout);
        commentInput = findViewById(R.id.edtComment);
        sendButton = findViewById(R.id.btnSend);

        // init binds the header from engagementModel, so it must run after the extras are read.
        init();

        if (engagementModel == null) {
            finish();
            return;
        }

        AppLogger.debug(TAG, "mUserEngagementModel: " + engagementModel.toString());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // With reverse layout, adapter position 0 sits at the bottom and older replies stack
        // upward, so scrolling up moves toward the end of the loaded list.
        layoutManager.setReverseLayout(true);
        commentList.setLayoutManager(layoutManager);

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only upward scrolls (negative dy) can reach older replies, so other scroll
                // directions are ignored.
                if (dy < 0) //check for scroll up
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    AppLogger.debug(TAG, "onScrolled >> : visibleItemCount: " + visibleItemCount + " >> totalItemCount: " + totalItemCount + " >> pastVisiblesItems: " + pastVisibleItems + " >> loading: " + loading);

                    // Loads more when the last adapter position is on screen. For example, with 20
                    // items, 8 visible and the first visible at position 12, 8 + 12 >= 20 starts
                    // the next page, and loading is cleared first so further scroll events can't
                    // queue duplicate requests.
                    if (loading && ((visibleItemCount + pastVisibleItems) >= totalItemCount)) {
                        AppLogger.debug(TAG, "Last Item  >> : visibleItemCount: " + visibleItemCount + " >> totalItemCount: " + totalItemCount + " >> pastVisiblesItems: " + pastVisibleItems);
                        loading = false;
                        AppLogger.debug(TAG, "Last Item Wow !");
                        loadComments();
                    }
                }
            }
        });

        // First load uses pageNumber 1; later pages come from the scroll listener.
        loadComments();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment(engagementModel.getDiscussionId() + "");
            }
        });

        hideAds();
    }

    private void init() {
        View parentView = findViewById(R.id.rlParentItem);

        // These views are looked up inside the header container rlParentItem, not in the activity
        // root, so they match the item layout the adapter also uses.
        profileImage = parentView.findViewById(R.id.imgUserProfile);
        userNameView = parentView.findViewById(R.id.tvUserName);
        commentTimeView = parentView.findViewById(R.id.tvCommentTime);
        commentTextView = parentView.findViewById(R.id.tvUserComment);
        optionsView = parentView.findViewById(R.id.tvFontOptions);
        dividerLayout = parentView.findViewById(R.id.rlDivider);
        LinearLayout parentLayout  = parentView.findViewById(R.id.llParent);
        likeLayout = parentView.findViewById(R.id.llLike);
        likeCountView = parentView.findViewById(R.id.tvLike);
        likeIconView = parentView.findViewById(R.id.ftvLike);
        profileInitialView = parentView.findViewById(R.id.ftvProfile);

        itemEngagement = engagementModel;
        dividerLayout.setVisibility(View.VISIBLE);

        int[] profileColorArray = context.getResources().getIntArray(R.array.profile_colors);
        // The initials view always uses the last colour in the profile_colors array.
        profileInitialView.setTextColor(profileColorArray[profileColorArray.length - 1]);

        final String userId = String.valueOf(itemEngagement.getUserId());

        // Initials show by default and are swapped for the photo only if the Glide callback
        // reports that the image loaded.
        profileImage.setVisibility(View.GONE);
        profileInitialView.setVisibility(View.VISIBLE);
        final String profilePicUrl = ApiUrls.getDpImageUrl(userId, true);
        ImageUtils.downloadImageWithGlide(context, profilePicUrl, profileImage, R.drawable.app_logo_round, false, new ImageUtils.ResultCallback() {
            @Override
            public void onResult(boolean isImageLoaded) {
                if (isImageLoaded) {
                    profileImage.setVisibility(View.VISIBLE);
                    profileInitialView.setVisibility(View.GONE);
                } else {
                    profileImage.setVisibility(View.GONE);
                    profileInitialView.setVisibility(View.VISIBLE);
                }
            }
        });

        userNameView.setText(itemEngagement.getUserName() + " " + itemEngagement.getLastName());
        commentTimeView.setText(DateUtils.getTimeAgo(itemEngagement.getCommentTime()));
        commentTextView.setText(itemEngagement.getLatestComment() + "");

        // Chooses the singular string only for exactly one like; zero and any count above one use
        // the plural string.
        likeCountView.setText(itemEngagement.getLikeCount() == 1 ? itemEngagement.getLikeCount() + " " + context.getString(R.string.like) : itemEngagement.getLikeCount() + " " + context.getString(R.string.likes));

        // Liked state is kept locally in preferences, keyed by the comment's discussion id. Once
        // it is true the like click listener is removed, so the header can't be liked again from
        // this screen.
        boolean isLike = AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().likeKey(itemEngagement.getDiscussionId() + ""), false);
        if (isLike) {
            likeIconView.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            likeCountView.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            likeLayout.setOnClickListener(null);
        } else {
            likeIconView.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
            likeCountView.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position -1 marks the header comment in every like and delete path, as
                    // opposed to an adapter row.
                    onLikeClicked(-1, itemEngagement);
                }
            });
        }

        // Ownership is found by comparing the saved user id with the comment's user id as strings,
        // ignoring case.
        if (SavedUserDetails.getInstance().getUserId().equalsIgnoreCase(itemEngagement.getUserId()+"")) { //same user
            AppLogger.debug(TAG, "GNA >> position: -1 >> my question >> comment count: " + itemEngagement.getCommentCount());
            // An owner gets the delete menu only while the comment has no replies; once replies
            // exist the options view is hidden.
            if (itemEngagement.getCommentCount() > 0) { //comment exist
                optionsView.setVisibility(View.GONE);
                optionsView.setOnClickListener(null);
            } else { //no comments
                optionsView.setVisibility(View.VISIBLE);
                optionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View optionsView) {
                        DialogUtils.showPopupMenu(context, optionsView, new String[]{context.getString(R.string.Delete)}, new DialogUtils.ActionSheetCallback() {
                            @Override
                            public void onItemSelected(int position) {
                                // The popup has a single Delete entry, so any selected position
                                // leads to deleting the header.
                                onDeleteClicked(-1, itemEngagement.getDiscussionId());
                            }
                        });
                    }
                });
            }

        } else {
            AppLogger.debug(TAG, "GNA >> position: -1 >> other question");
            optionsView.setVisibility(View.GONE);
            optionsView.setOnClickListener(null);
        }

        // Runs after the owner branch for every viewer. Its callback treats the header as deleted
        // through removeComment(-1), which closes the screen.
        AdminUtils.bindPostActions(context, optionsView, "", itemEngagement, new AdminUtils.AdminActionCallback() {
            @Override
            public void onAction() {
                removeComment(-1);
            }
        }, true);
    }

    private void loadComments() {
        showProgress();
        AppLogger.debug(TAG, "makeRequest() called");

        UserEngagementParam userEngagementParam = new UserEngagementParam();
        // Requests page pageNumber with a page size of 20, scoped to the header comment's
        // discussion id.
        userEngagementParam.commentListParams(pageNumber, 20, null, engagementModel.getDiscussionId() + "", null);

        ApiInterface apiInterface = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class);
        Call<TopicListResponse> call = apiInterface.getComments(userEngagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // Only return code 1 appends topics. Any other code on the first page still
                    // installs an empty adapter, so the list has one to show.
                    if (response.body().getStatus().getReturnCode() == 1) {
                        AppLogger.debug(TAG, "makeRequest() value 1");
                        // a full page means more comments may follow
                        if (response.body().getTopics().size() == 20) {
                            loading = true;
                            pageNumber++;
                        } else {
                            loading = false;
                        }

                        if (response.body().getStatus().getReturnCode() != 0) {
                            // The adapter is created once and reused; each page is added to
                            // comments, and the whole list is handed to the adapter again.
                            if (commentAdapter == null) {
                                commentAdapter = new SubCommentAdapter(context, engagementModel, null, SubCommentActivity.this);
                                commentList.setAdapter(commentAdapter);
                            }
                            comments.addAll(response.body().getTopics());
                            commentAdapter.setComments(comments);
                        }
                    } else {
                        if (pageNumber == 1) {
                            commentAdapter = new SubCommentAdapter(context, engagementModel, null, SubCommentActivity.this);
                            commentList.setAdapter(commentAdapter);
                        }
                    }
                }
                // Runs for any HTTP code, so a non-200 response only hides the progress indicator
                // and leaves the list as it was.
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                // A network failure leaves loading as it was; after a scroll-triggered load it
                // stays false, so no more pages load on scroll.
                AppLogger.debug(TAG, "getSubCommentList >> " + t.getMessage());
                hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 101 is the request code submitComment gives the login-required dialog. On return,
            // the text still in the input is posted only if the session is now logged in, whatever
            // resultCode says.
            case 101:
                String enteredTitle = commentInput.getText().toString();
                if (session.isLoggedIn()) {
                    postReply(enteredTitle);
                }
                break;
        }
    }

    @Override
    public void refreshContent() {
    }

    public void setEngagementResult() {
        AppLogger.debug(TAG, engagementModel.toString() + "" );

        Intent broadIntent = new Intent();
        broadIntent.putExtra("user_eng_model", engagementModel);
        // Result code 10 carries the updated header model back under the same extra key onCreate
        // read it from.
        setResult(10, broadIntent);
    }

    private void submitComment(String id) {
        final String comment = commentInput.getText().toString();
        // Empty or whitespace-only text shows a toast and sends nothing; valid text is posted
        // straight away when logged in, or after login through request code 101.
        if (isValidComment(comment)) {
            if (session.isLoggedIn()) {
                postReply(comment);
            } else {
                DialogUtils.showLoginRequiredDialog(this, 101, TAG, false);
            }
        } else {
            Toast.makeText(SubCommentActivity.this, "Please enter comment!", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isValidComment(String comment) {
        // Trimming first means input such as three spaces counts as empty.
        return !TextUtils.isEmpty(comment.trim());
    }

    public void postReply(final String comment) {
        showProgress();

        UserEngagementParam userEngagementParam = new UserEngagementParam();

        String conversationId = LangUtils.buildAnswerReplyMessage();

        // The notification message is null-safe and cut to its first 300 characters. For example,
        // a 450-character reply sends 300 characters in the notification, while addCommentParams
        // below still receives the full comment.
        String message = comment == null ? "" : comment;
        if (message.length() > 300) {
            message = message.substring(0, 300);
        }

        String imageURL = "";
        String videoURL = "";
        // Only one of imageURL and videoURL is filled: the topic image URL when the parent has a
        // picture, otherwise the topic link; the other stays empty.
        if (parentEngagement.getHasPicture()) {
            imageURL = ApiUrls.getTpImageUrl(parentEngagement.getTopicId() + "", false);
        } else {
            videoURL = parentEngagement.getTopicLink() + "";
        }
        String redirectURL = "";
        String deepLink = "";

        ActivityLauncherModel launcherModel = new ActivityLauncherModel();
        // The deep link inside the notification points at the parent topic, not at this comment.
        launcherModel.setScreenAndPost("", parentEngagement.getTopicId() + "");

        String jsonNotificationString = CommonUtils.createNotificationMessage(conversationId,
                message, imageURL,
                videoURL, redirectURL,
                SavedUserDetails.getInstance().getUserId(),
                deepLink, CommonUtils.createDeepLink(launcherModel));

        userEngagementParam.addCommentParams(null, engagementModel.getDiscussionId() + "", comment, jsonNotificationString);

        ApiInterface apiInterface = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class);
        Call<TopicListResponse> call = apiInterface.addComment(userEngagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // The header's reply count is raised locally and sent back as the activity
                    // result before the response body is read.
                    engagementModel.setCommentCount(engagementModel.getCommentCount() + 1);

                    setEngagementResult();

                    if (!response.body().getTopics().isEmpty()) {
                        // The server's first returned topic is filled in locally with the current
                        // user's id, name, picture, the reply text, the current time and the
                        // header as parent, so it can be shown without reloading.
                        TopicModel topicModel = response.body().getTopics().get(0);
                        topicModel.setUserId(Long.parseLong(SavedUserDetails.getInstance().getUserId()));
                        topicModel.setFullName(SavedUserDetails.getInstance().getFullName());
                        topicModel.setProfileImage(SavedUserDetails.getInstance().getProfileImage());
                        topicModel.setLatestComment(comment);
                        topicModel.setCommentTime(DateUtils.getCurrentTimestamp());
                        topicModel.setParentId(engagementModel.getDiscussionId());
                        // Overwrites the raw reply text set just above with the part returned by
                        // extractMessagePart.
                        topicModel.setLatestComment(CommonUtils.extractMessagePart(topicModel.getLatestComment()));

                        // Marks locally that the user has replied under this discussion id.
                        AppPreferences.getInstance().setBoolean(TAG, AppPreferences.getInstance().commentKey(engagementModel.getDiscussionId() + ""), true);

                        commentInput.setText("");
                        if (commentAdapter == null) {
                            commentAdapter = new SubCommentAdapter(context, engagementModel, null, SubCommentActivity.this);
                            commentList.setAdapter(commentAdapter);
                        }
                        // The new reply goes to adapter position 0, and scrolling there shows it
                        // at the bottom of the reversed list.
                        commentAdapter.addComment(topicModel);
                        commentList.scrollToPosition(0);

                        CommonUtils.hideKeyboard(SubCommentActivity.this);
                    }
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                AppLogger.debug("NewsAdapter", "getStoryList:  " + t.getMessage());
                hideProgress();
            }
        });
    }

    @Override
    public void onLikeClicked(final int position, final TopicModel topicModel) {
        likeComment(position, topicModel);
    }

    @Override
    public void onDeleteClicked(int position, long commentID) {
        deleteComment(position, commentID);
    }


    /**
     * Position -1 deletes the header: it is marked hidden, returned as the result and the screen
     * finishes. Any other position is removed from the adapter's list, and the whole list is
     * redrawn.
     */
    public void removeComment(int position) {
        Toast.makeText(context, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
        if (position == -1) {
            engagementModel.setHidden(true);
            setEngagementResult();
            Toast.makeText(SubCommentActivity.this, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            commentAdapter.getComments().remove(position);
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void deleteComment(final int position, final long comId) {
        showProgress();
        UserEngagementParam userEngagementParam = new UserEngagementParam();
        // Deleting the header sends its topic id as the parent id; deleting a reply sends the
        // header's discussion id, since replies hang under it.
        String strId = (position == -1 ? engagementModel.getTopicId() + "" : engagementModel.getDiscussionId() + "");

        userEngagementParam.deleteCommentParams(strId, String.valueOf(comId));

        ApiInterface apiInterface = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class);

        Call<TopicListResponse> call = apiInterface.deleteComment(userEngagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                // Only HTTP 200 removes the comment from the screen; any other code or a failure
                // just hides the progress indicator.
                if (response.code() == HttpURLConnection.HTTP_OK) {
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

    private void likeComment(final int position, final TopicModel topicModel) {
        final long commentId = topicModel.getDiscussionId();
        showProgress();
        String latestComment = topicModel.getLatestComment();

        // The notification type depends on the target: the answer-like message for the header (-1)
        // and the reply-like message for a reply.
        String conversationId = position == -1 ? LangUtils.buildAnswerLikeMessage() : LangUtils.buildReplyLikeMessage();

        String message = latestComment == null ? "" : latestComment;
        if (message.length() > 300) {
            message = message.substring(0, 300);
        }

        String imageURL = "";
        String videoURL = "";
        if (parentEngagement.getHasPicture()) {
            imageURL = ApiUrls.getTpImageUrl(parentEngagement.getTopicId() + "", false);
        } else {
            videoURL = parentEngagement.getTopicLink() + "";
        }

        String redirectURL = "";
        String deepLink = "";

        ActivityLauncherModel launcherModel = new ActivityLauncherModel();
        launcherModel.setScreenAndPost("", parentEngagement.getTopicId() + "");

        String jsonNotificationString = CommonUtils.createNotificationMessage(conversationId,
                message, imageURL,
                videoURL, redirectURL,
                SavedUserDetails.getInstance().getUserId(),
                deepLink, CommonUtils.createDeepLink(launcherModel));

        UserEngagementParam userEngagementParam = new UserEngagementParam();
        // The like is sent for the comment's discussion id, with the comment owner's user id so
        // the notification can reach them.
        userEngagementParam.likeParamsComment(commentId, topicModel.getUserId() + "", jsonNotificationString);

        ApiInterface apiInterface = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class);

        Call<TopicListResponse> call = apiInterface.like(userEngagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {

                    // The liked flag is stored under the liked comment's id, so init finds it for
                    // the header next time, whether it was liked here or from the list.
                    AppPreferences.getInstance().setBoolean(TAG, AppPreferences.getInstance().likeKey(commentId + ""), true);

                    if (position == -1) {
                        // The header's count is raised locally and returned as the result; the
                        // text and colours are then redrawn the same way init does.
                        engagementModel.setLikeCount(engagementModel.getLikeCount() + 1);

                        setEngagementResult();

                        likeCountView.setText(engagementModel.getLikeCount() == 1 ? engagementModel.getLikeCount() + " " + context.getString(R.string.like) : engagementModel.getLikeCount() + " " + context.getString(R.string.likes));

                        // The flag was just set for this id, so the liked branch runs and the
                        // click listener is removed.
                        boolean isLike = AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().likeKey(engagementModel.getDiscussionId() + ""), false);
                        if (isLike) {
                            likeIconView.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                            likeCountView.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                            likeLayout.setOnClickListener(null);
                        } else {
                            likeIconView.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                            likeCountView.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                            likeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onLikeClicked(-1, engagementModel);
                                }
                            });
                        }
                    } else {
                        // For a reply, only the count of the adapter item at that position is
                        // raised, and just that row is refreshed.
                        TopicModel mtopicModel = commentAdapter.getComments().get(position);
                        mtopicModel.setLikeCount(mtopicModel.getLikeCount() + 1);
                        commentAdapter.notifyItemChanged(position);
                    }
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
