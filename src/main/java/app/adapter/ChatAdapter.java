/*
 * Shows a chat thread in a RecyclerView and lays out each TopicModel as either the current user's
 * own message or a received one. onBindViewHolder first makes sure the poster's user id has a
 * background colour in colorByName. It then passes the topic and that map to
 * ChatViewHolder.bindMessage, which picks margins, visible controls, avatar, text and any attached
 * picture. The list, the showCallButton flag and the colour map are shared by every holder, so
 * changes made through setMessages, addMessage, prependMessage or setShowCallButton affect every
 * row bound afterwards. Delete and admin actions report back by row position, through the listener
 * or the hosting activity.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.ChatActivity;
import com.braralor.marketyard.activity.ProductDetailActivity;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private List<TopicModel> messages;
    private ChatMessageActionListener listener;
    private Context context;
    /**
     * Background colour for each user id string, filled by assignColor the first time an id is
     * seen, so every message from one user keeps the same tint while the adapter lives.
     */
    private Map<String, Integer> colorByName = new HashMap<>();
    /**
     * Palette from the profile_colors resource; rows index it by position modulo its length to
     * colour the initial letter.
     */
    private int[] profileColors;
    /**
     * 40dp in pixels; each holder uses it as the side margin that sets sent and received bubbles
     * apart.
     */
    private int avatarSize;
    private Random random = new Random();
    /**
     * Read inside bindMessage at bind time, so a change affects only rows bound after it.
     */
    boolean showCallButton;
    private AppCompatActivity activity;

    public ChatAdapter(Context context, ChatMessageActionListener listener, List<TopicModel> messages) {
        this.messages = messages;
        this.listener = listener;
        this.context = context;
        avatarSize = (int) CommonUtils.dpToPixels(40, context);
        profileColors = context.getResources().getIntArray(R.array.profile_colors);
        // The listener must also be an AppCompatActivity, or this cast throws ClassCastException;
        // the activity hosts the login dialog opened from the call button.
        activity = (AppCompatActivity) listener;
    }

    @Override
    public int getItemCount() {
        if (messages.isEmpty()) {
            return 0;
        } else {
            return messages.size();
        }
    }

    public void setMessages(List<TopicModel> messages) {
        // The given list is kept by reference, so later addMessage and prependMessage calls also
        // change the caller's list.
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void setShowCallButton(boolean showCallButton) {
        this.showCallButton = showCallButton;
    }

    public void addMessage(TopicModel message) {
        this.messages.add(message);
        // notifyDataSetChanged rebinds every row, which also refreshes the positions captured in
        // the click listeners.
        notifyDataSetChanged();
    }

    public void prependMessage(TopicModel message) {
        // Inserting at index 0 moves every existing message down by one; the full refresh rebinds
        // them so their captured positions match again.
        this.messages.add(0, message);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        TopicModel topic = messages.get(position);
        // Runs before binding so that colorByName already holds this user's colour when
        // bindMessage reads it.
        assignColor("" + topic.getUserId());
        // The initial's colour follows the row position, not the user: with a palette of 8
        // entries, rows 3 and 11 would share a colour.
        holder.profileInitial.setTextColor(profileColors[position % profileColors.length]);
        holder.bindMessage(position, topic, colorByName);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View postView = inflater.inflate(R.layout.layout_chat_list_item, parent, false);
        ChatViewHolder viewHolder = new ChatViewHolder(context, listener, avatarSize, postView);
        return viewHolder;
    }


    /**
     * Inner class, so bindMessage can read the adapter's showCallButton and activity.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView optionsView;
        Context context;
        ChatMessageActionListener listener;
        private int margin;
        private TextView profileInitial;
        private TextView commentTime;
        private TextView userCommentTime;
        private TextView callIcon;
        private LinearLayout profileLayout;
        private LinearLayout itemLayout;
        private ImageView profileImage;
        private TextView userName;
        private TextView userLocation;
        private ImageView messageImage;
        private TextView commentText;
        private CardView card;

        public ChatViewHolder(Context context, ChatMessageActionListener listener, int margin, View view) {
            super(view);
            this.context = context;
            this.margin = margin;
            this.listener = listener;
            card = view.findViewById(R.id.cvChat);
            commentTime = view.findViewById(R.id.tvCommentTime);
            userCommentTime = view.findViewById(R.id.tvCommentTimeUser);
            optionsView = view.findViewById(R.id.tvFontOptions);
            itemLayout = view.findViewById(R.id.llItem);
            profileLayout = view.findViewById(R.id.linearChatProfile);
            profileImage = view.findViewById(R.id.imgUserProfile);
            profileInitial = view.findViewById(R.id.ftvProfile);
            userName = view.findViewById(R.id.tvUserName);
            userLocation = view.findViewById(R.id.tvUserLocation);
            messageImage = view.findViewById(R.id.imgMessage);
            commentText = view.findViewById(R.id.tvUserComment);
            callIcon = view.findViewById(R.id.ftvCall);
            // Sizes the avatar image through CommonUtils with a 5.5 to 1.0 ratio once, when the
            // holder is created.
            CommonUtils.resizeViewByRatio(context, profileImage, 5.5f, 1.0f);
        }

        private void bindMessage(final int position, final TopicModel topic, Map<String, Integer> colorByName) {
            // Relies on assignColor having stored an entry for this id, because the Integer is
            // unboxed and a missing entry would throw.
            itemLayout.setBackgroundColor(colorByName.get("" + topic.getUserId()));
            // The saved uid is a string, so it is parsed to a long before it is compared with the
            // topic's numeric user id.
            if (topic.getUserId() == Long.parseLong(SavedUserDetails.getInstance().getUid())) {
                // message sent by the current user
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        card.getLayoutParams();
                // Own messages get the margin on the left, so they sit toward the right edge;
                // received messages take the same margin on the right instead.
                params.setMargins(margin, 0, 0, 0);
                card.setLayoutParams(params);
                profileLayout.setVisibility(View.GONE);
                // Only the current user's messages show the options button, which offers a single
                // Delete entry.
                optionsView.setVisibility(View.VISIBLE);
                commentTime.setVisibility(View.VISIBLE);
                callIcon.setVisibility(View.GONE);
                String time = DateUtils.getTimeAgo(topic.getCommentTime());
                Logger.log("ChatAdapter", "cTime: " + topic.getCommentTime() + " >> time: " + time);
                commentTime.setText(time);
                optionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showPopupMenu(context, optionsView,
                                new String[]{context.getString(R.string.Delete)}, new DialogUtils.ActionSheetCallback() {
                                    @Override
                                    public void onItemSelected(int index) {
                                        // Reports the position captured at bind time together with
                                        // the discussion id; the listener performs the deletion.
                                        listener.onMessageAction(position, topic.getDiscussionId());
                                    }
                                });
                    }
                });
            } else {
                //received message
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        card.getLayoutParams();
                params.setMargins(0, 0, margin, 0);
                card.setLayoutParams(params);
                profileLayout.setVisibility(View.VISIBLE);
                optionsView.setVisibility(View.GONE);
                commentTime.setVisibility(View.GONE);
                // Hidden first so that a recycled holder does not keep a visible call icon when
                // showCallButton is false.
                callIcon.setVisibility(View.GONE);
                if (showCallButton) {
                    callIcon.setVisibility(View.VISIBLE);
                    callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A user who is not logged in gets the login dialog, with request code
                            // 101 and source tag "pd_chat", instead of a dial intent.
                            if (SavedUserDetails.getInstance().isLoggedIn()) {
                                IntentUtils.makeACallIntent(null, context, topic.getMobileNumber(), "pd_chat");
                            } else {
                                DialogUtils.showLoginRequiredDialog(activity, 101, "pd_chat", false);
                            }
                        }
                    });
                }
                userCommentTime.setText(DateUtils.getTimeAgo(topic.getCommentTime()));
                userName.setText(topic.getUserName() + " " + topic.getLastName());
                // Location is cleared and hidden for every received message.
                userLocation.setText("");
                userLocation.setVisibility(View.GONE);
                // Until Glide reports back, the initial shows and the photo stays hidden, so a
                // recycled row never shows the previous user's photo.
                profileImage.setVisibility(View.GONE);
                profileInitial.setVisibility(View.VISIBLE);
                ImageUtils.downloadImageWithGlide(context, ApiUrls.getDpImageUrl(String.valueOf(topic.getUserId()), true), profileImage, R.drawable.app_logo_round, false, new ImageUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // On success the downloaded photo replaces the initial; on failure the
                        // initial stays.
                        if (result) {
                            profileImage.setVisibility(View.VISIBLE);
                            profileInitial.setVisibility(View.GONE);
                        } else {
                            profileImage.setVisibility(View.GONE);
                            profileInitial.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // A null, empty or whitespace-only comment hides the text view, so a message with only
            // a picture shows just the image.
            if (topic.getLatestComment() == null || topic.getLatestComment().trim().length() <= 0) {
                commentText.setVisibility(View.GONE);
            } else {
                commentText.setText(topic.getLatestComment());
                commentText.setVisibility(View.VISIBLE);
            }
            if (topic.getHasPicture()) {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                // The image is the screen width minus 70dp wide, and its height is that width
                // divided by 1.3333, a 4:3 frame. Example: a 1080px screen at density 3 gives 1080
                // - 210 = 870px wide and 652px high.
                int width = screenWidth - (int) CommonUtils.dpToPixels(70, context);
                width = width / 1;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageImage.getLayoutParams();
                params.width = width;
                params.height = (int) (width / 1.333333333f);
                messageImage.setLayoutParams(params);
                // The attached picture's URL is built from the discussion id, not from the user
                // id.
                String url = ApiUrls.getCpImageUrl("" + topic.getDiscussionId(), false);
                ImageUtils.downloadImageWithGlide(context, url, messageImage, R.drawable.app_logo_round, true, new ImageUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            messageImage.setVisibility(View.VISIBLE);
                        } else {
                            // A failed download hides the image view entirely rather than leaving
                            // the placeholder in place.
                            messageImage.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // Hiding the view here keeps a recycled holder from showing the previous message's
                // picture.
                messageImage.setVisibility(View.GONE);
            }
            //set on click listeners for admin actions
            AdminUtils.bindPostActions(context, optionsView, "", topic, new AdminUtils.AdminActionCallback() {
                @Override
                public void onAction() {
                    // Removal is routed by the concrete type of the holder's context, so in any
                    // host other than ChatActivity or ProductDetailActivity the callback removes
                    // nothing.
                    if (context instanceof ChatActivity) {
                        ((ChatActivity) context).removeCommentAt(position);
                    } else if (context instanceof ProductDetailActivity) {
                        ((ProductDetailActivity) context).removeComment(position);
                    }
                }
            }, true);
        }
    }

    /**
     * Picks a light random colour for a user id the first time it is seen. Each channel is
     * random.nextInt(35) + 220, so it falls between 220 and 254; for example, draws of 5, 30 and
     * 12 give rgb(225, 250, 232). If another user already has that exact colour, the method draws
     * again, so no two users share a colour.
     */
    private void assignColor(String name) {
        if (!colorByName.containsKey(name)) {

            final Integer color = Color.rgb(random.nextInt((255 - 220)) + 220,
                    random.nextInt((255 - 220)) + 220, random.nextInt((255 - 220)) + 220);
            if (colorByName.containsValue(color)) {
                assignColor(name);
            } else {
                colorByName.put(name, color);
            }
        }
    }


    /**
     * Callback for the Delete option on the current user's own messages.
     */
    public interface ChatMessageActionListener {
        void onMessageAction(int position, long discussionId);
    }
}
