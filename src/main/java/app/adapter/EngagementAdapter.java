/*
 * Fills one shared card layout per TopicModel and switches it between the news look and the
 * question look by the engagementType fixed at construction. The topics list is held by reference:
 * setTopics swaps it and redraws every row. Card, share, like and delete taps call the
 * OptionClickListener directly, so setListener must run before any card can be tapped. The like
 * and viewed colours come from flags that AppPreferences stores under per-topic keys. The delete
 * menu depends on the signed-in uid from SavedUserDetails.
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
import com.braralor.marketyard.model.OptionClickListener;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;

/**
 * News (engagement type 1) and question/answer (type 2) topics of the engagement screen, one card
 * per topic. Taps are handed to the screen's OptionClickListener: the card opens the topic, the
 * like and share buttons like and share it, and the author of a topic without comments may
 * delete it.
 */
public class EngagementAdapter extends RecyclerView.Adapter<EngagementAdapter.TopicViewHolder> {

    /**
     * Passed as the first argument of AppPreferences.getBoolean, so the like and view flags are
     * read under this name.
     */
    private static final String TAG = "EngagementAdapter";
    private Context context;
    /**
     * Only the value 1 gives the news layout; every other value gives the question layout.
     */
    private int engagementType;
    private ArrayList<TopicModel> topics;
    private OptionClickListener listener;
    /**
     * Colour tables read once from resources; bind indexes them by position modulo their length,
     * so the colours repeat down the list.
     */
    private int[] profileColors;
    private int[] questionColors;

    public EngagementAdapter(Context context, int engagementType, ArrayList<TopicModel> topics) {
        this.context = context;
        this.engagementType = engagementType;
        this.topics = topics;
        profileColors = context.getResources().getIntArray(R.array.profile_colors);
        questionColors = context.getResources().getIntArray(R.array.question_colors);
    }

    public void setListener(OptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list rather than a copy, and notifyDataSetChanged redraws every row.
     */
    public void setTopics(ArrayList<TopicModel> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return topics != null ? topics.size() : 0;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets RecyclerView size the row and then
        // add it itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_question_answer_list_item, parent, false);
        return new TopicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        TopicModel topic = topics.get(position);
        // The screen finds the topic again by these two when a detail screen hands it back:
        // the list index and the row to redraw.
        topic.setVoteType(position);
        topic.setReactionType(position);
        holder.bind(topic, position);
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout newsLayout, likeLayout, commentLayout, shareLayout;
        private ImageView userProfile, showImage;
        private TextView profileLetter, userName, address, fontOptions, postedDate;
        private TextView title, newsDescription, questionText;
        private TextView likeLabel, likeCount, commentCount, viewsLabel, viewCount;

        public TopicViewHolder(View itemView) {
            super(itemView);
            newsLayout = itemView.findViewById(R.id.llParentNews);
            userProfile = itemView.findViewById(R.id.imgUserProfile);
            showImage = itemView.findViewById(R.id.imgShow);
            profileLetter = itemView.findViewById(R.id.ftvProfile);
            userName = itemView.findViewById(R.id.tvUserName);
            address = itemView.findViewById(R.id.tvAddress);
            fontOptions = itemView.findViewById(R.id.tvFontOptions);
            postedDate = itemView.findViewById(R.id.tvQuestionPostedDate);
            title = itemView.findViewById(R.id.tvTitle);
            newsDescription = itemView.findViewById(R.id.tvNewsDescription);
            questionText = itemView.findViewById(R.id.tvQuestion);
            likeLayout = itemView.findViewById(R.id.llLike);
            commentLayout = itemView.findViewById(R.id.llComment);
            shareLayout = itemView.findViewById(R.id.llShare);
            likeLabel = itemView.findViewById(R.id.ftvLike);
            likeCount = itemView.findViewById(R.id.tvLike);
            commentCount = itemView.findViewById(R.id.tvComment);
            viewsLabel = itemView.findViewById(R.id.ftvViews);
            viewCount = itemView.findViewById(R.id.tvViews);
        }

        /**
         * Holders are recycled, so every view whose state can differ between topics is set on each
         * call. Visibility, colours and click listeners are all reset here, or a card would keep
         * the previous topic's state.
         */
        void bind(final TopicModel topic, final int position) {
            String topicId = String.valueOf(topic.getTopicId());
            // A null description becomes the empty string, and surrounding whitespace is trimmed
            // before display.
            String description = topic.getTopicDesc() == null ? "" : topic.getTopicDesc().trim();

            userName.setText(topic.getUserName() + " " + topic.getLastName());
            // The local-language location name is used whenever LangUtils reports a non-English
            // language.
            address.setText(LangUtils.isNonEnglish ? topic.getLocationLocalName() : topic.getLocationName());
            postedDate.setText(DateUtils.formatEngagementDate(topic.getTopicTime()));
            // With 5 profile colours, position 7 takes index 7 % 5 = 2, so the same colour returns
            // every fifth card.
            profileLetter.setTextColor(profileColors[position % profileColors.length]);

            // News shows a title over its picture and text; a question shows its text on a
            // coloured card.
            if (engagementType == 1) {
                newsLayout.setVisibility(View.VISIBLE);
                questionText.setVisibility(View.GONE);
                title.setText(CommonUtils.extractPrimaryPart(topic.getTopicName()));
                newsDescription.setText(description);
                // Hiding the picture when there is none keeps a recycled card from showing the
                // previous topic's image.
                if (topic.getHasPicture()) {
                    showImage.setVisibility(View.VISIBLE);
                    ImageUtils.downloadImageWithGlide(context, ApiUrls.getTpImageUrl(topicId, false), showImage,
                            R.drawable.m_default_gray_leaf_96_np, true, null);
                } else {
                    showImage.setVisibility(View.GONE);
                }
            } else {
                newsLayout.setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);
                questionText.setText(description);
                // The background cycles through questionColors by position, the same way the
                // letter colour does.
                questionText.setBackgroundColor(questionColors[position % questionColors.length]);
            }

            // The singular word is used only for exactly 1, so 0 reads as "0 likes" and 1 as "1
            // like"; comments follow the same rule.
            likeCount.setText(topic.getLikeCount() + " " + context.getString(topic.getLikeCount() == 1 ? R.string.like : R.string.likes));
            commentCount.setText(topic.getCommentCount() + " " + context.getString(topic.getCommentCount() == 1 ? R.string.comment : R.string.comments));
            viewCount.setText(String.valueOf(topic.getViewCount()));

            // The initial letter shows first. The download callback then swaps in the photo when
            // it loads, or keeps the letter when it does not.
            userProfile.setVisibility(View.GONE);
            profileLetter.setVisibility(View.VISIBLE);
            ImageUtils.downloadImageWithGlide(context, ApiUrls.getDpImageUrl(String.valueOf(topic.getUserId()), true), userProfile,
                    R.drawable.app_logo_round, false, new ImageUtils.ResultCallback() {
                        @Override
                        public void onResult(boolean loaded) {
                            userProfile.setVisibility(loaded ? View.VISIBLE : View.GONE);
                            profileLetter.setVisibility(loaded ? View.GONE : View.VISIBLE);
                        }
                    });

            // One listener is shared by the card, the comment button, the question text and the
            // picture. All of them call onOptionLongPress with the position captured at bind time.
            View.OnClickListener openListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionLongPress(position);
                }
            };
            itemView.setOnClickListener(openListener);
            commentLayout.setOnClickListener(openListener);
            questionText.setOnClickListener(openListener);
            showImage.setOnClickListener(openListener);

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share tap also passes the card view, so the screen has the whole card to
                    // work with.
                    listener.onOptionViewClick(position, itemView);
                }
            });

            // A topic is liked once per user: the screen stores the like under the topic's key.
            boolean liked = AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().likeKey(topicId), false);
            // A stored like flag is honoured only while the count is above zero. In that case the
            // button turns accent-coloured and becomes inert. Otherwise, for example a flag set
            // with a count of 0, the button stays grey and tapping it calls onOptionEdit.
            if (topic.getLikeCount() > 0 && liked) {
                likeLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                likeCount.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                likeLayout.setOnClickListener(null);
            } else {
                likeLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                likeCount.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOptionEdit(position);
                    }
                });
            }
            // The viewed flag only changes the colour of the views counter and adds no tap action.
            boolean viewed = AppPreferences.getInstance().getBoolean(TAG, AppPreferences.getInstance().viewsKey(topicId), false);
            int viewColor = viewed ? R.color.accent : R.color.emphasis_low;
            viewsLabel.setTextColor(CommonUtils.getColorCompat(context, viewColor));
            viewCount.setTextColor(CommonUtils.getColorCompat(context, viewColor));

            // Only the author may delete, and only while nobody has answered.
            if (SavedUserDetails.getInstance().getUid().equalsIgnoreCase(String.valueOf(topic.getUserId()))
                    && topic.getCommentCount() == 0) {
                fontOptions.setVisibility(View.VISIBLE);
                fontOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showPopupMenu(context, v, new String[]{context.getString(R.string.Delete)},
                                new DialogUtils.ActionSheetCallback() {
                                    @Override
                                    public void onItemSelected(int item) {
                                        // The menu holds a single Delete entry, so any selected
                                        // item means delete.
                                        listener.onOptionDelete(position);
                                    }
                                });
                    }
                });
            } else {
                fontOptions.setVisibility(View.GONE);
                // The listener is cleared as well as the view hidden, so a recycled card of
                // another user cannot open the menu.
                fontOptions.setOnClickListener(null);
            }
        }
    }
}
