/*
 * Feeds a RecyclerView with topic rows and inserts a banner row at every fifth position when the
 * app-wide banner list is present. getItemCount, getItemViewType and onBindViewHolder share the
 * same slot arithmetic: view type 13 marks banner slots and 12 marks topic rows. The binder turns
 * an adapter position back into a list row by subtracting the banners before it. JobViewHolder
 * fixes which icons show once per listType in its constructor, and bind fills the text; the
 * adapter then attaches click handlers that pass the list row to the OptionClickListener.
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
import com.braralor.marketyard.activity.UserEngagementActivity;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.model.OptionClickListener;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.ImageUtils;

import java.util.ArrayList;

public class JobListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "JobListAdapter";
    private Context context;
    private ArrayList<TopicModel> jobs;
    private OptionClickListener listener;
    /**
     * Set by the caller; it picks which icons and fields the holders show and which source tag
     * banner rows pass on (4 jobs, 5 subsidy, 6 events).
     */
    private int listType = 0;
    /**
     * Read once from AppController at construction; when null, no banner slots are counted or
     * typed.
     */
    private ArrayList<AdsBannerModel> banners;

    public JobListAdapter(int listType, Context context, ArrayList<TopicModel> jobs) {
        this.listType = listType;
        this.jobs = jobs;
        this.context = context;
        banners = AppController.getInstance().getAdsBanners();
    }

    /**
     * Returns null instead of throwing when no list is set; the index is a list row, not an
     * adapter position.
     */
    private TopicModel jobAt(int position) {
        if (jobs != null) {
            return jobs.get(position);
        } else return null;
    }

    @Override
    public int getItemCount() {
        // Adds one banner slot per four topics when banners exist, e.g. 8 topics give 10 items,
        // with banners at positions 4 and 9.
        return jobs != null ? jobs.size() + (banners != null ? jobs.size() / 4 : 0) : 0;
    }

    public void setListener(OptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every fifth position (4, 9, 14, ...) is a banner slot, matching the count above.
        if (banners != null && (position + 1) % 5 == 0)
            return 13;
        else
            return 12;
    }

    /**
     * Replaces the whole list and redraws every row; the banners are not read again here.
     */
    public void setJobs(ArrayList<TopicModel> jobs) {
        this.jobs = jobs;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 13) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_add_banner_in_cv, parent, false);
            // Banner rows reuse the holder type from ProductListAdapter2.
            viewHolder = new ProductListAdapter2.BannerHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_job_list_item, parent, false);
            viewHolder = new JobViewHolder(v, listType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mainHolder, int position) {
        int bannerCount = 0;
        if (banners != null) {
            // Number of banner slots before this position: position 7 gives 1, so it shows list
            // row 6, and banner position 9 gives 1, so it picks the second banner.
            bannerCount = position / 5;
        }
        if (mainHolder instanceof ProductListAdapter2.BannerHolder) {
            ProductListAdapter2.BannerHolder holder = (ProductListAdapter2.BannerHolder) mainHolder;
            String from = "";
            if (listType == 4) {
                from = "jobs";
            } else if (listType == 5) {
                from = "subsidy";
            } else if (listType == 6) {
                from = "events";
            }
            // The modulo cycles through the banners when there are more slots than banners.
            CommonUtils.buildBannerView(context, banners.get(bannerCount % banners.size()), holder.bannerImage, from);
        } else {
            final JobViewHolder holder = (JobViewHolder) mainHolder;
            final int row = position - bannerCount;
            final TopicModel job = jobAt(row);
            // The list row and the adapter position are stored on the model before it is bound.
            job.setVoteType(row);
            job.setReactionType(position);
            if (job == null) return;
            holder.bind(context, job, listType);
            // Tapping the card or the comment button reports the list row, not the adapter
            // position, so the listener can index its own list directly; setListener must have
            // been called before any row is tapped.
            View.OnClickListener onListClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionLongPress(row);
                }
            };
            // add listeners
            holder.parent.setOnClickListener(onListClick);
            holder.commentButton.setOnClickListener(onListClick);

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionViewClick(row, holder.parent);
                }
            });

            // The like state is kept in local preferences under this adapter's tag, keyed by topic
            // id.
            boolean like = AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().likeKey("" + job.getTopicId()), false);
            // A row shows as liked only when the saved flag is set and the count is above zero;
            // the listener is cleared because the holder may be recycled from a row that had one.
            if (job.getLikeCount() > 0 && like) {
                holder.fontLike.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                holder.likeCount.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                holder.likeButton.setOnClickListener(null);
            } else {
                holder.fontLike.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                holder.likeCount.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                // Unliked rows pass the tap to onOptionEdit with the list row.
                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOptionEdit(row);
                    }
                });
            }
            holder.commentCount.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            // Admin actions get the list type as text; the removal callback casts the context, so
            // this adapter must be hosted by UserEngagementActivity whenever an admin action
            // fires.
            AdminUtils.bindPostActions(context, holder.fontOptions, "" + listType, job, new AdminUtils.AdminActionCallback() {
                @Override
                public void onAction() {
                    ((UserEngagementActivity) context).removeItem(row);
                }
            }, false);
        }
    }

    /**
     * Holds the views of one topic card; which icons show is fixed per listType when the holder is
     * created, and bind only sets the text and the field layout for that type.
     */
    static class JobViewHolder extends RecyclerView.ViewHolder {
        TextView schemePosition, experience, qualification, companyName, postedDate, address, description;
        ImageView logo;
        LinearLayout parent;
        TextView fontOptions, fontExperience, fontEducation, fontLocation, fontDate;
        private TextView fontLike, fontComment, likeCount, commentCount;
        private View viewsContainer;
        private LinearLayout likeButton, commentButton, viewsButton, shareButton;

        JobViewHolder(View itemView, int listType) {
            super(itemView);
            logo = itemView.findViewById(R.id.imgLogo);
            schemePosition = itemView.findViewById(R.id.tvSchemePosition);
            companyName = itemView.findViewById(R.id.tvCmpName);
            experience = itemView.findViewById(R.id.tvExperience);
            postedDate = itemView.findViewById(R.id.tvPostedDate);
            qualification = itemView.findViewById(R.id.tvQualification);
            address = itemView.findViewById(R.id.tvAddress);
            description = itemView.findViewById(R.id.tvDescription);
            parent = itemView.findViewById(R.id.llParent);
            fontOptions = itemView.findViewById(R.id.tvFontOptions);
            fontExperience = itemView.findViewById(R.id.ftvExperience);
            fontEducation = itemView.findViewById(R.id.ftvEducation);
            fontLocation = itemView.findViewById(R.id.ftvLocation);
            fontDate = itemView.findViewById(R.id.ftvDate);
            likeButton = itemView.findViewById(R.id.llLike);
            commentButton = itemView.findViewById(R.id.llComment);
            viewsButton = itemView.findViewById(R.id.llViews);
            shareButton = itemView.findViewById(R.id.llShare);
            fontLike = itemView.findViewById(R.id.ftvLike);
            fontComment = itemView.findViewById(R.id.ftvComment);
            TextView fontViews = itemView.findViewById(R.id.ftvViews);
            TextView fontShare = itemView.findViewById(R.id.ftvShare);

            // view holder like & comment
            likeCount = itemView.findViewById(R.id.tvLike);
            commentCount = itemView.findViewById(R.id.tvComment);
            TextView viewsCount = itemView.findViewById(R.id.tvViews);
            TextView shareCount = itemView.findViewById(R.id.tvShare);
            View viewLike = itemView.findViewById(R.id.viewLike);
            View viewComment = itemView.findViewById(R.id.viewComment);
            viewsContainer = itemView.findViewById(R.id.viewViews);

            // The views counter and the comment icon are hidden for every list type.
            viewsButton.setVisibility(View.GONE);
            viewsContainer.setVisibility(View.GONE);
            fontComment.setVisibility(View.GONE);
            // Type 4 shows all four detail icons and type 6 only location and date; other types
            // keep the layout's default visibility.
            if (listType == 4) {
                fontExperience.setVisibility(View.VISIBLE);
                fontEducation.setVisibility(View.VISIBLE);
                fontLocation.setVisibility(View.VISIBLE);
                fontDate.setVisibility(View.VISIBLE);
            } else if (listType == 6) {
                fontLocation.setVisibility(View.VISIBLE);
                fontDate.setVisibility(View.VISIBLE);
            }
        }

        void bind(Context context, TopicModel job, int listType) {
            schemePosition.setText(CommonUtils.extractMessagePart(job.getTopicName()));
            // Uses the singular label only for exactly one like, e.g. 1 gives "1 " plus the like
            // string and 3 gives "3 " plus the likes string.
            likeCount.setText(job.getLikeCount() == 1 ? job.getLikeCount() + " " + context.getString(R.string.like) :
                    job.getLikeCount() + " " + context.getString(R.string.likes));
            postedDate.setText(DateUtils.formatEngagementDate(job.getTopicTime()));
            // The description is split into parts by CommonUtils.splitHashValues, and the branches
            // below read them by index, so types 4 and 6 need at least four parts.
            String[] arr = CommonUtils.splitHashValues(job.getTopicDesc());
            // The logo is resized to a 3:1 ratio before the image for this topic id loads, with a
            // default drawable as placeholder.
            CommonUtils.resizeViewByRatio(context, logo, 3.0F, 1.0F);
            ImageUtils.downloadImageWithGlide(context, ApiUrls.getTpImageUrl("" + job.getTopicId(), true), logo,
                    R.drawable.m_default_gray_leaf_96_np, true, null);
            // show company name, address and experience
            if (listType == 4) {
                companyName.setText(arr[0]);
                experience.setText(arr[1]);
                address.setText(arr[3]);
                qualification.setText(arr[2]);
                commentCount.setText(R.string.apply);
            } else if (listType == 6) {
                companyName.setText(arr[0]);
                address.setText(arr[3]);
                // For type 6, parts 1 and 2 replace the formatted date, shown on two lines.
                postedDate.setText(arr[1] + "\n" + arr[2]);
                commentCount.setText(R.string.more_info);
                experience.setVisibility(View.GONE);
                qualification.setVisibility(View.INVISIBLE);
            } else {
                // Other types use part 0 and an optional part 1; the description is cleared when
                // part 1 is absent so a recycled holder shows no old text.
                qualification.setText(DateUtils.formatEngagementDate(job.getTopicTime()));
                experience.setText(arr[0]);
                if (arr.length > 1) {
                    description.setText(arr[1]);
                } else {
                    description.setText("");
                }
                description.setVisibility(View.VISIBLE);
                companyName.setVisibility(View.GONE);
                address.setVisibility(View.GONE);
                qualification.setVisibility(View.GONE);
                commentCount.setText(R.string.more_info);
            }
        }
    }
}
