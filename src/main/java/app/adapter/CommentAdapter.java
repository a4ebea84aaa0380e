/*
 * Shows TopicModel comments as cards and sends taps on a card to the host's CommentActionListener.
 * While binding, it reads per-discussion flags from AppPreferences to color the like and comment
 * counters and to decide whether a like can still be sent. SavedUserDetails decides whether the
 * viewer owns a comment and so may get the delete menu. A delete passes from
 * CommentDeleteClickListener's popup to DeleteConfirmListener, which calls onDeleteRequested. Each
 * list change calls notifyDataSetChanged, so every row rebinds with fresh positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.CommentActivity;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
	private static final String TAG = CommentViewHolder.class.getSimpleName();
	private List<TopicModel> comments;
	/**
	 * Palette loaded once from R.array.profile_colors; rows pick from it by position, so it must
	 * hold at least one color or the modulo in bindComment divides by zero.
	 */
	private int[] colors;
	Context context;
	CommentActionListener listener;

	public CommentAdapter(Context context, CommentActionListener listener, List<TopicModel> commentList) {
		this.listener = listener;
		this.comments = commentList;
		this.context = context;
		this.colors = context.getResources().getIntArray(R.array.profile_colors);
	}

	@Override
	public int getItemCount() {
		if (comments == null) {
			return 0;
		}
		return comments.size();
	}

	/**
	 * Returns the live element; fails when the list is null or the position is out of range.
	 */
	public TopicModel getComment(int position) {
		return comments.get(position);
	}

	public void setComments(List<TopicModel> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	/**
	 * Inserts at index 0 so the newest comment is shown first, creating the list on first use when
	 * none was set.
	 */
	public void addComment(TopicModel model) {
		if (this.comments == null) {
			this.comments = new ArrayList<>();
		}
		this.comments.add(0, model);
		notifyDataSetChanged();
	}

	@Override
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cardview_topic, parent, false);
		return new CommentViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final CommentViewHolder holder, final int position) {
		bindComment(holder, comments.get(position), position);
	}

	private void bindComment(final CommentViewHolder holder, final TopicModel model, final int position) {
		model.setVoteType(position);
		model.setReactionType(position);

		// Cycles through the palette by position, e.g. with five colors row 7 uses colors[2].
		holder.profileText.setTextColor(colors[position % colors.length]);
		// Resets to the text placeholder before the download, since a recycled holder may still
		// show the previous row's avatar; the callback below swaps to the image only on success.
		holder.avatar.setVisibility(View.GONE);
		holder.profileText.setVisibility(View.VISIBLE);

		ImageUtils.downloadImageWithGlide(context, ApiUrls.getDpImageUrl(String.valueOf(model.getUserId()), true),
				holder.avatar, R.drawable.app_logo_round, false,
				new ImageUtils.ResultCallback() {
					@Override
					public void onResult(boolean isSuccess) {
						if (isSuccess) {
							holder.avatar.setVisibility(View.VISIBLE);
							holder.profileText.setVisibility(View.GONE);
						} else {
							holder.avatar.setVisibility(View.GONE);
							holder.profileText.setVisibility(View.VISIBLE);
						}

					}
				});

		holder.nameText.setText(model.getUserName() + " " + model.getLastName());
		holder.timeText.setText(DateUtils.getTimeAgo(model.getCommentTime()));
		holder.contentText.setText("" + model.getLatestComment());

		// Picks the singular string only for exactly one, so 0 and 3 both use the plural form.
		holder.likeText.setText(model.getLikeCount() == 1 ?
				model.getLikeCount() + " " + context.getString(R.string.like) :
				model.getLikeCount() + " " + context.getString(R.string.likes));

		// A stored like flag for this discussion id means the viewer has already liked it: the
		// counter turns accent-colored and the click is removed so no second like is sent.
		if (AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().likeKey("" + model.getDiscussionId()), false)) {
			holder.likeIcon.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
			holder.likeText.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));

			holder.likeLayout.setOnClickListener(null);
		} else {
			holder.likeIcon.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
			holder.likeText.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));

			// Otherwise the counter stays low-emphasis and a tap forwards the bound position and
			// model to the listener.
			holder.likeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLikeRequested(position, model);
				}
			});
		}

		// The share slot is reused to show the comment icon and comment count, colored by the
		// stored comment flag for the discussion.
		holder.shareIcon.setText(context.getString(R.string.icon_comment));
		holder.shareText.setText(model.getCommentCount() == 1 ?
				model.getCommentCount() + " " + context.getString(R.string.comment) :
				model.getCommentCount() + " " + context.getString(R.string.comments));

		if (AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().commentKey("" + model.getDiscussionId()), false)) {
			holder.shareIcon.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
			holder.shareText.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
		} else {
			holder.shareIcon.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
			holder.shareText.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
		}

		// The options menu is offered only when the comment's user id matches the saved user id,
		// compared as text ignoring case, and only while the comment has no comments of its own.
		if (SavedUserDetails.getInstance().getUid().equalsIgnoreCase("" + model.getUserId())) {
			Logger.log(TAG, "GNA >> position: " + position + " >> my question >> comment count: " + model.getCommentCount());
			if (model.getCommentCount() > 0) {
				holder.optionsText.setVisibility(View.GONE);
				holder.optionsText.setOnClickListener(null);
			} else {
				holder.optionsText.setVisibility(View.VISIBLE);
				holder.optionsText.setOnClickListener(new CommentDeleteClickListener(this, position, model));
			}
		} else {
			Logger.log(TAG, "GNA >> position: " + position + " >> other question");
			holder.optionsText.setVisibility(View.GONE);
			holder.optionsText.setOnClickListener(null);
		}

		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShareRequested(position);
			}
		});

		// Runs after the owner check, so whatever it binds on optionsText is applied last; its
		// callback casts context to CommentActivity, so the adapter must be created with that
		// activity as context.
		AdminUtils.bindPostActions(context, holder.optionsText, "", model, new AdminUtils.AdminActionCallback() {
			@Override
			public void onAction() {
				((CommentActivity) context).removeComment(position);
			}
		}, true);

	}

	/**
	 * Looks up the card's views once per holder and hides the views and comment blocks with their
	 * dividers, which bindComment never makes visible again.
	 */
	static class CommentViewHolder extends RecyclerView.ViewHolder {
		private ImageView avatar;
		private TextView nameText, timeText, contentText, likeText, shareText;
		private TextView optionsText, profileText, likeIcon, shareIcon;
		private LinearLayout likeLayout, commentLayout, viewsLayout, shareLayout;
		private View commentDivider, viewsDivider;

		public CommentViewHolder(View itemView) {
			super(itemView);
			avatar = itemView.findViewById(R.id.imgUserProfile);
			nameText = itemView.findViewById(R.id.tvUserName);
			timeText = itemView.findViewById(R.id.tvCommentTime);
			contentText = itemView.findViewById(R.id.tvUserComment);
			profileText = itemView.findViewById(R.id.ftvProfile);
			optionsText = itemView.findViewById(R.id.tvFontOptions);
			likeLayout = itemView.findViewById(R.id.llLike);
			commentLayout = itemView.findViewById(R.id.llComment);
			viewsLayout = itemView.findViewById(R.id.llViews);
			shareLayout = itemView.findViewById(R.id.llShare);
			CommonUtils.resizeViewByRatio(avatar.getContext(), avatar, 5.5f, 1f);

			likeIcon = itemView.findViewById(R.id.ftvLike);
			shareIcon = itemView.findViewById(R.id.ftvShare);
			likeText = itemView.findViewById(R.id.tvLike);
			shareText = itemView.findViewById(R.id.tvShare);
			commentDivider = itemView.findViewById(R.id.viewComment);
			viewsDivider = itemView.findViewById(R.id.viewViews);

			viewsLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			viewsDivider.setVisibility(View.GONE);
			commentDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Implemented by the host; onDeleteRequested receives the discussion id of the chosen comment.
	 */
	public interface CommentActionListener {
		void onDeleteRequested(int position, long id);

		void onLikeRequested(int position, TopicModel model);

		void onShareRequested(int position);
	}
}
