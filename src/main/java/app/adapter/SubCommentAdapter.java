/*
 * Shows the comments under a question in a RecyclerView, inflating item_sub_comment rows and
 * binding each TopicModel to its avatar, full name, relative time, text and like count. Like state
 * is read from AppPreferences under a key built from the discussion id: liked rows are tinted
 * accent and ignore taps, and other rows report taps through CommentActionListener.onLikeClicked.
 * Rows written by the signed-in user that have no replies show a one-item Delete popup, which
 * reports back through onDeleteClicked. The list can be replaced with setComments or added to at
 * the top with addComment, and both redraw every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.SubCommentActivity;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;
import java.util.List;

public class SubCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives like and delete taps. It is called without a null check, so those taps need a
     * non-null listener from the constructor.
     */
    CommentActionListener listener;
    Context context;
    /**
     * Loaded once from R.array.profile_colors. The text color of each row's initial cycles through
     * these by position.
     */
    private int[] profileColors;
    private List<TopicModel> comments;
    /**
     * Bound in place of a list entry only when onBindViewHolder receives position -1.
     */
    private TopicModel question;

    public interface CommentActionListener {
        void onLikeClicked(int position, TopicModel comment);

        void onDeleteClicked(int position, long discussionId);
    }

    public List<TopicModel> getComments() {
        return comments;
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later changes the caller
     * makes appear at the next bind. Every row is then redrawn.
     */
    public void setComments(List<TopicModel> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public SubCommentAdapter(Context context, TopicModel question, List<TopicModel> comments, CommentActionListener listener) {
        this.context = context;
        this.comments = comments;
        this.question = question;
        this.listener = listener;
        this.profileColors = context.getResources().getIntArray(R.array.profile_colors);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested before comments arrive.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_sub_comment, parent, false);
        return new CommentViewHolder(view);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView profileImage;
        private TextView userName, commentTime, commentText, optionsText;
        private TextView profileInitial;
        LinearLayout parentLayout, likeLayout;
        RelativeLayout divider;
        private TextView likeCountText, likeIcon;

        public CommentViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.imgUserProfile);
            userName = itemView.findViewById(R.id.tvUserName);
            commentTime = itemView.findViewById(R.id.tvCommentTime);
            commentText = itemView.findViewById(R.id.tvUserComment);
            optionsText = itemView.findViewById(R.id.tvFontOptions);
            divider = itemView.findViewById(R.id.rlDivider);
            parentLayout = itemView.findViewById(R.id.llParent);
            likeLayout = itemView.findViewById(R.id.llLike);
            likeCountText = itemView.findViewById(R.id.tvLike);
            likeIcon = itemView.findViewById(R.id.ftvLike);
            profileInitial = itemView.findViewById(R.id.ftvProfile);

            // Runs once per holder when it is created, not on every bind, so the avatar size is
            // fixed for the holder's lifetime.
            CommonUtils.resizeViewByRatio(profileImage.getContext(), profileImage, 5.5f, 1.0f);
        }
    }

    /**
     * Creates the list on first use. The new comment goes in at index 0, so it shows at the top
     * and every existing comment moves down one position.
     */
    public void addComment(TopicModel comment) {
        if (this.comments == null)
            this.comments = new ArrayList<>();

        this.comments.add(0, comment);
        // A full refresh rebinds all rows, which also updates the positions captured by the click
        // listeners below.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        TopicModel comment;

        // position -1 binds the question itself, without indentation
        if (position == -1) {
            comment = question;
            comment.setVoteType(position);
            comment.setReactionType(position);
            commentHolder.parentLayout.setPadding(0, 0, 0, 0);
        } else {
            comment = comments.get(position);
            comment.setVoteType(position);
            comment.setReactionType(position);
            // Replies are indented by 25 dp, converted by CommonUtils.dpToPixels and truncated to
            // int. The question row gets no padding.
            int padLeft = (int) CommonUtils.dpToPixels(25.0f, context);
            commentHolder.parentLayout.setPadding(padLeft, 0, 0, 0);

        }

        // Colors repeat in a cycle. For example, with 8 colors, position 10 uses index 10 % 8 = 2.
        commentHolder.profileInitial.setTextColor(profileColors[position % profileColors.length]);
        // Every bound list position is below getItemCount(), so in practice the divider shows
        // whenever there is more than one comment and is hidden when there is exactly one.
        if (getItemCount() != 1 && position < getItemCount()) {
            commentHolder.divider.setVisibility(View.VISIBLE);
        } else {
            commentHolder.divider.setVisibility(View.GONE);
        }

        String userId = "" + comment.getUserId();
        // Each bind starts by showing the initial and hiding the photo, so a recycled holder never
        // shows the previous row's photo. The Glide callback swaps the two only if the image
        // loads.
        commentHolder.profileImage.setVisibility(View.GONE);
        commentHolder.profileInitial.setVisibility(View.VISIBLE);
        ImageUtils.downloadImageWithGlide(context, ApiUrls.getDpImageUrl(userId, true), commentHolder.profileImage, R.drawable.app_logo_round, false, new ImageUtils.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    commentHolder.profileImage.setVisibility(View.VISIBLE);
                    commentHolder.profileInitial.setVisibility(View.GONE);
                } else {
                    commentHolder.profileImage.setVisibility(View.GONE);
                    commentHolder.profileInitial.setVisibility(View.VISIBLE);
                }
            }
        });

        commentHolder.userName.setText(comment.getUserName() + " " + comment.getLastName());
        commentHolder.commentTime.setText(DateUtils.getTimeAgo(comment.getCommentTime()));
        commentHolder.commentText.setText("" + comment.getLatestComment());
        // Uses the singular string only for exactly one like. For example, 1 gives "1 like", while
        // 0 or 3 give "0 likes" and "3 likes".
        commentHolder.likeCountText.setText("" + (comment.getLikeCount() == 1 ? comment.getLikeCount() + " " + context.getString(R.string.like) : comment.getLikeCount() + " " + context.getString(R.string.likes)));

        if (AppPreferences.getInstance().getBoolean("SubCommentAdapter", AppPreferences.getInstance().likeKey("" + comment.getDiscussionId()), false)) {
            commentHolder.likeIcon.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            commentHolder.likeCountText.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            // Clearing the listener matters because holders are recycled: a row that was once
            // unliked would otherwise keep its old like handler.
            commentHolder.likeLayout.setOnClickListener(null);
        } else {
            commentHolder.likeIcon.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
            commentHolder.likeCountText.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
            commentHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position and model captured at bind time. They stay current only
                    // because every list change calls notifyDataSetChanged.
                    listener.onLikeClicked(position, comment);
                }
            });
        }

        //otherUserComment/myComment/myQuestion
        if (SavedUserDetails.getInstance().getUid().equalsIgnoreCase("" + comment.getUserId())) {
            Logger.log("SubCommentAdapter", "GNA >> position: " + position + " >> my question >> comment count: " + comment.getCommentCount());
            // Delete is offered only while the comment has no replies. The listener is cleared
            // otherwise, so a recycled holder cannot delete the wrong row.
            if (comment.getCommentCount() > 0) {
                commentHolder.optionsText.setVisibility(View.GONE);
                commentHolder.optionsText.setOnClickListener(null);
            } else {
                commentHolder.optionsText.setVisibility(View.VISIBLE);
                commentHolder.optionsText.setOnClickListener(new DeleteClickListener(this, position, comment));
            }
        } else {
            // other Users Questions
            Logger.log("SubCommentAdapter", "GNA >> position: " + position + " >> other question");
            commentHolder.optionsText.setVisibility(View.GONE);
            commentHolder.optionsText.setOnClickListener(null);
        }

        // Runs after the ownership branch on the same options view, so anything it sets there
        // applies last. Its callback casts context to SubCommentActivity, so that must be the
        // hosting context, and it asks the activity to remove the bound position.
        AdminUtils.bindPostActions(context, commentHolder.optionsText, "", comment, new AdminUtils.AdminActionCallback() {
            @Override
            public void onAction() {
                ((SubCommentActivity) context).removeComment(position);
            }
        }, true);
    }


    /**
     * A static class that holds the adapter, position and comment explicitly instead of capturing
     * them, and builds the one-item Delete popup on tap.
     */
    static class DeleteClickListener implements View.OnClickListener {

        final SubCommentAdapter adapter;
        final int position;
        final TopicModel comment;

        DeleteClickListener(SubCommentAdapter adapter, int position, TopicModel comment) {
            this.adapter = adapter;
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            DialogUtils.showPopupMenu(adapter.context, v, new String[]{
                    adapter.context.getString(R.string.Delete)}, new DeleteCallback(this));
        }

        static class DeleteCallback implements DialogUtils.ActionSheetCallback {

            final DeleteClickListener clickListener;

            DeleteCallback(DeleteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onItemSelected(int optionPosition) {
                // Any selected index leads to delete, which matches the popup having a single
                // entry. Only the discussion id is passed up, along with the bound position.
                clickListener.adapter.listener.onDeleteClicked(clickListener.position, clickListener.comment.getDiscussionId());
            }
        }
    }
}
