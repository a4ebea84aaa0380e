/*
 * Shows one of three scrollable feeds: topic stories (contentType 3), videos (99) or help videos
 * (199). When the app-wide banner list is present, a banner row is spliced in after every four
 * content rows. getItemCount, getItemViewType and onBindViewHolder share one position scheme:
 * adapter positions 4, 9, 14 and so on are banners. Every other position is shifted back by the
 * number of banners before it to find the list index. Each constructor fills only the list for its
 * content type, and clicks reach the OptionClickListener with that list index, not the adapter
 * position.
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
import com.braralor.marketyard.model.ytmodel.YouTubeData;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by the constructor; each instance keeps its own contentType and reads its own list.
     */
    private int contentType;
    /**
     * Only the list that matches contentType is set; the other two stay null, which getItemCount
     * treats as zero rows.
     */
    private List<TopicModel> stories;
    private List<YouTubeData> videos;
    private List<YouTubeData> helpVideos;
    private Context context;
    private OptionClickListener storyListener;
    private ArrayList<AdsBannerModel> banners;
    private static final String TAG = "StoryAdapter";

    public StoryAdapter(Context context, int contentType, OptionClickListener storyListener,
                        List<TopicModel> stories) {
        this.context = context;
        this.contentType = contentType;
        this.storyListener = storyListener;
        this.stories = stories;
        // Banners are read from the application singleton once, at construction. A null list here
        // turns off banner rows in both the count and the view type.
        banners = AppController.getInstance().getBanners();
    }

    public StoryAdapter(Context context, int contentType, List<YouTubeData> videos,
                        OptionClickListener storyListener) {
        this.storyListener = storyListener;
        this.context = context;
        this.contentType = contentType;
        this.videos = videos;
        banners = AppController.getInstance().getBanners();
    }

    public StoryAdapter(Context context, int contentType, List<YouTubeData> videos,
                        OptionClickListener storyListener, boolean flag) {
        this.storyListener = storyListener;
        this.context = context;
        this.contentType = contentType;
        this.helpVideos = videos;
        banners = AppController.getInstance().getBanners();
    }

    private TopicModel getStory(int position) {
        return stories.get(position);
    }

    private YouTubeData getVideo(int position) {
        return videos.get(position);
    }

    private YouTubeData getHelpVideo(int position) {
        return helpVideos.get(position);
    }


    @Override
    public int getItemCount() {
        // One banner slot is added for every four items when banners are available
        if (contentType == 3) {
            // Example: 8 stories with banners give 8 + 2 = 10 rows, with banners at positions 4
            // and 9. 7 stories give 7 + 1 = 8 rows, so a trailing partial group of content gets no
            // banner.
            return (stories == null) ? 0 : stories.size() + (banners == null ? 0 : stories.size() / 4);
        }
        if (contentType == 99) {
            return (videos == null) ? 0 : videos.size() + (banners == null ? 0 : videos.size() / 4);
        }
        // Any type other than 3 or 99 counts the help video list, which the third constructor
        // fills.
        return (helpVideos == null) ? 0 : helpVideos.size() + (banners == null ? 0 : helpVideos.size() / 4);
    }

    /**
     * Replacing a list triggers a full rebind, which also recomputes the banner slots for the new
     * size.
     */
    public void setStories(ArrayList<TopicModel> stories) {
        this.stories = stories;
        notifyDataSetChanged();
    }

    public void setHelpVideos(List<YouTubeData> helpVideos) {
        this.helpVideos = helpVideos;
        notifyDataSetChanged();
    }

    public void setVideos(List<YouTubeData> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every fifth row, where position + 1 is divisible by 5, is a banner tagged 13; content
        // rows are tagged 12. This lines up with the size / 4 extra slots counted in getItemCount.
        return (banners != null && (position + 1) % 5 == 0) ? 13 : 12;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Banner rows reuse the banner holder and layout of ProductListAdapter2, while content
        // rows of all three types share the success story layout.
        if (viewType == 13) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_banner_in_cv, parent, false);
            holder = new ProductListAdapter2.BannerHolder(v1);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_success_story, parent, false);
            holder = new StoryViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This is the number of banner rows before this position. A content row at position 7 gets
        // 1, giving list index 6, and the banner at position 9 also gets 1, picking the second
        // banner.
        int adsPosition = (banners != null) ? position / 5 : 0;
        if (holder instanceof ProductListAdapter2.BannerHolder) {
            ProductListAdapter2.BannerHolder bannerHolder = (ProductListAdapter2.BannerHolder) holder;
            String from = "";
            // The source tag passed to the banner builder names the feed the banner appears in.
            // The banner index wraps modulo the banner count, so banners cycle when there are more
            // slots than banners.
            if(contentType == 3){from = "vdo";}
            else if(contentType == 99){from = "weather_vdo";}
            else if(contentType == 199){from = "help_vdo";}
            CommonUtils.buildBannerView(context, banners.get(adsPosition % banners.size()), bannerHolder.bannerImage, from);
        } else {

            StoryViewHolder storyViewHolder = (StoryViewHolder) holder;

            final int itemPosition = position - adsPosition;

            if (contentType == 3) {
                final TopicModel topicModel = getStory(itemPosition);
                // Stores both the list index and the raw adapter position on the model. The two
                // differ once a banner comes before this row; for example, position 7 has list
                // index 6.
                topicModel.setVoteType(itemPosition);
                topicModel.setReactionType(position);

                CommonUtils.resizeViewByRatio(context, storyViewHolder.thumbnail, 1, 4.0f / 3f);

                storyViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        storyListener.onOptionViewClick(itemPosition, storyViewHolder.parentLayout);
                    }
                });

                storyViewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        storyListener.onOptionItemClick(itemPosition);
                    }
                });

                // The video id is taken from the topic link's query value and turned into a
                // YouTube thumbnail URL for Glide to load.
                String videoId = extractQueryValue(topicModel.getTopicLink());
                ImageUtils.downloadImageWithGlide(context, CommonUtils.youtubeThumbnailUrl(videoId), storyViewHolder.thumbnail, R.drawable.m_default_gray_leaf_96_np, true, null);


                // If preferences record a like for this topic id, the like icon and count turn to
                // the accent color and the click handler is removed, so a topic can be liked only
                // once from this list. Otherwise the muted colors come back and a tap reports
                // onOptionEdit with the list index. Both branches set every property because the
                // holder may be recycled from another row.
                if (AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().likeKey(topicModel.getTopicId() + ""), false)) {
                    storyViewHolder.likeIconText.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                    storyViewHolder.likeCountText.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                    storyViewHolder.likeLayout.setOnClickListener(null);
                } else {
                    storyViewHolder.likeIconText.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                    storyViewHolder.likeCountText.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                    storyViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            storyListener.onOptionEdit(itemPosition);
                        }
                    });
                }

                // Views get the same highlight from their own preferences key but have no click
                // handler.
                if (AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().viewsKey(topicModel.getTopicId() + ""), false)) {
                    storyViewHolder.viewsIconText.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                    storyViewHolder.viewsCountText.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                } else {
                    storyViewHolder.viewsIconText.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                    storyViewHolder.viewsCountText.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                }

                storyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        storyListener.onOptionItemClick(itemPosition);
                    }
                });


                // An admin action on the post removes it through UserEngagementActivity, so this
                // content type must be hosted by that activity.
                AdminUtils.bindPostActions(context, storyViewHolder.optionsText, contentType + "", topicModel, new AdminUtils.AdminActionCallback() {
                    @Override
                    public void onAction() {
                        ((UserEngagementActivity) context).removeItem(itemPosition);
                    }
                }, false);
                storyViewHolder.bindStory(topicModel);
            } else if (contentType == 99) {

                // Video rows of both types hide the button container, and sharing goes through the
                // options text that the bind call below sets up.
                storyViewHolder.buttonContainer.setVisibility(View.GONE);

                YouTubeData story = getVideo(itemPosition);
                story.setAdapterPosition(itemPosition);
                story.setItemPosition(itemPosition);

                CommonUtils.resizeViewByRatio(context, storyViewHolder.thumbnail, 1, 4.0f / 3f);


                // For videos, the thumbnail URL comes straight from the snippet instead of being
                // built from a link.
                String thumbnailUrl = story.getSnippet().getThumbNail().getThumbnailUrl().getUrl();

                ImageUtils.downloadImageWithGlide(context, thumbnailUrl, storyViewHolder.thumbnail, R.drawable.m_default_gray_leaf_96_np, true, null);

                storyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        storyListener.onOptionItemClick(itemPosition);
                    }
                });

                // The video feed binds with bindHelpVideo and the help feed with bindVideo; the
                // two methods differ only in which share listener class they attach.
                storyViewHolder.bindHelpVideo(context, story, storyListener, itemPosition);

            } else if (contentType == 199) {
                storyViewHolder.buttonContainer.setVisibility(View.GONE);
                YouTubeData story = getHelpVideo(itemPosition);
                story.setAdapterPosition(itemPosition);
                story.setItemPosition(itemPosition);

                CommonUtils.resizeViewByRatio(context, storyViewHolder.thumbnail, 1, 4.0f / 3f);


                String thumbnailUrl = story.getSnippet().getThumbNail().getThumbnailUrl().getUrl();

                ImageUtils.downloadImageWithGlide(context, thumbnailUrl, storyViewHolder.thumbnail, R.drawable.m_default_gray_leaf_96_np, true, null);


                storyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        storyListener.onOptionItemClick(itemPosition);
                    }
                });

                storyViewHolder.bindVideo(context, story, storyListener, itemPosition);

            }
        }
    }

    /**
     * Holds every view of the story layout; the video types reuse it and hide the parts they do
     * not need.
     */
    public class StoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, dateText, optionsText, likeIconText, likeCountText,
                viewsIconText, viewsCountText, commentCountText;
        private ImageView thumbnail, playIcon;
        LinearLayout parentLayout;
        private LinearLayout likeLayout, commentLayout, shareLayout, buttonContainer;
        private View commentDivider;

        public StoryViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.llParent);
            titleText = view.findViewById(R.id.tvStoryTitle);
            dateText = view.findViewById(R.id.tvPostedDate);
            thumbnail = view.findViewById(R.id.imgStory);
            playIcon = view.findViewById(R.id.imgStoryPlay);
            optionsText = view.findViewById(R.id.tvFontOptions);
            likeLayout = view.findViewById(R.id.llLike);
            commentLayout = view.findViewById(R.id.llComment);
            shareLayout = view.findViewById(R.id.llShare);
            likeIconText = view.findViewById(R.id.ftvLike);
            viewsIconText = view.findViewById(R.id.ftvViews);
            likeCountText = view.findViewById(R.id.tvLike);
            commentCountText = view.findViewById(R.id.tvComment);
            viewsCountText = view.findViewById(R.id.tvViews);
            commentDivider = view.findViewById(R.id.viewComment);
            buttonContainer = view.findViewById(R.id.layoutButtonContainer);
            // The comment count and its divider are hidden for every row type, although bindStory
            // still fills the count text.
            commentLayout.setVisibility(View.GONE);
            commentDivider.setVisibility(View.GONE);
        }

        public void bindStory(TopicModel story) {
            titleText.setText(CommonUtils.extractPrimaryPart(story.getTopicName()));
            dateText.setText(DateUtils.formatEngagementDate(story.getTopicTime()));
            // The singular label is used only for exactly one, so both 0 and 2 take the plural
            // string.
            likeCountText.setText(story.getLikeCount() + " " + (story.getLikeCount() == 1 ?
                    context.getString(R.string.like) : context.getString(R.string.likes)));
            commentCountText.setText(story.getCommentCount() + " " + (story.getCommentCount() == 1 ?
                    context.getString(R.string.comment) : context.getString(R.string.comments)));
            viewsCountText.setText(story.getViewCount() + "");
        }

        /**
         * Fills the title and date from the snippet and shows the options text. Clicking it opens
         * a share popup that reports this row's list index.
         */
        public void bindVideo(Context context, YouTubeData data, OptionClickListener optionClickListener, int position) {
            titleText.setText(CommonUtils.extractPrimaryPart(data.getSnippet().getTitle()));
            dateText.setText(DateUtils.formatWeatherDate(data.getSnippet().getPublishedAt()));
            optionsText.setVisibility(View.VISIBLE);
            optionsText.setOnClickListener(new VideoShareClickListener(this, context, optionClickListener, position));
        }

        public void bindHelpVideo(Context context, YouTubeData data, OptionClickListener optionClickListener, int position) {
            titleText.setText(CommonUtils.extractPrimaryPart(data.getSnippet().getTitle()));
            dateText.setText(DateUtils.formatWeatherDate(data.getSnippet().getPublishedAt()));
            optionsText.setVisibility(View.VISIBLE);
            optionsText.setOnClickListener(new StoryShareClickListener(this, context, optionClickListener, position));
        }
    }

    // Returns the text after the first '=', cut at the first '&' and then at the first '%'
    private String extractQueryValue(String text) {
        // With no '=', indexOf gives -1, so the whole text is kept. Example: watch?v=abc123&t=10
        // gives abc123.
        String value = text.substring(text.indexOf('=') + 1);
        if (value.contains("&")) {
            value = value.substring(0, value.indexOf('&'));
        }
        if (value.contains("%")) {
            value = value.substring(0, value.indexOf('%'));
        }

        return value;
    }
}
