/*
 * Lists inbox notifications in a RecyclerView, binding each ActivityLauncherModel into a row with
 * a title, subtitle, date, optional banner, profile picture and a read or unread background. The
 * list arrives later through setNotifications, and until then the adapter reports zero rows.
 * Tapping a row marks the model read, rebinds that row and tells the NotificationListener.
 * Choosing the popup's delete item only reports the position, so the listener must do the removal.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.Logger;

import java.util.ArrayList;

public class NotificationInboxAdapter extends RecyclerView.Adapter<NotificationInboxAdapter.NotificationViewHolder> {
    private NotificationListener listener;
    private ArrayList<ActivityLauncherModel> notifications;
    private Context context;
    /**
     * Color ints from the profile_colors array, picked per row as position modulo their count; for
     * example, with 5 colors, row 7 uses index 2.
     */
    private int[] colors;

    public interface NotificationListener {
        void onNotificationOpened(int position);
        void onNotificationDeleted(int position);
    }

    public NotificationInboxAdapter(NotificationListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.colors = context.getResources().getIntArray(R.array.profile_colors);
    }

    @Override
    public int getItemCount() {
        // Null-safe because the list may not have been set yet.
        return notifications != null ? notifications.size() : 0;
    }

    public void setNotifications(ArrayList<ActivityLauncherModel> notifications) {
        // Only swaps the reference; the caller must notify the adapter for the new rows to appear.
        this.notifications = notifications;
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
        Logger.log("NotificationInboxAdapter", "onBindViewHolder >> position: " + position);

        final ActivityLauncherModel notification = notifications.get(position);
        Logger.log("NotificationInboxAdapter", "onBindViewHolder >> model: " + notification.toString());
        holder.titleText.setText(CommonUtils.extractMessagePart(notification.getTitle()));
        holder.subtitleText.setText(CommonUtils.extractMessagePart(notification.getSubTitle()));
        holder.dateText.setText(CommonUtils.formatTimestamp(notification.getTimeStamp()));


        // A bundled drawable name wins over a banner URL, and each source sets its own size ratio
        // before loading. With neither, the banner is hidden, so a recycled row loses its old
        // banner.
        if(notification.getDrawableImage()!=null && notification.getDrawableImage().trim().length()>0){
            CommonUtils.resizeViewByRatio(context, holder.bannerImage, 1.85f,1);
            ImageUtils.loadImageFromAsset(context, notification.getDrawableImage().trim(), holder.bannerImage);
            holder.bannerImage.setVisibility(View.VISIBLE);
        }else if(notification.getBannerImgUrl()!=null && notification.getBannerImgUrl().trim().length()>0){
            CommonUtils.resizeViewByRatio(context, holder.bannerImage, 1,1.3333334f);
            ImageUtils.downloadImageWithGlide(context, notification.getBannerImgUrl().trim(),
                    holder.bannerImage, R.drawable.m_default_gray_leaf_96_np, true, null);
            holder.bannerImage.setVisibility(View.VISIBLE);
        }else{
            holder.bannerImage.setVisibility(View.GONE);
        }

        // With a profile URL, the icon text first gets a color from the cycle, and the download
        // callback then shows the picture on success or the icon text on failure. Without a URL,
        // the app logo is shown and the icon text is hidden.
        if(notification.getProfileImgUrl()!=null && notification.getProfileImgUrl().trim().length()>0){
            holder.iconText.setTextColor(colors[position%colors.length]);
            ImageUtils.downloadImageWithGlide(context, notification.getProfileImgUrl().trim(),
                    holder.profileImage, R.drawable.m_default_gray_leaf_96_np, false, new ImageUtils.ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if(result){
                                holder.profileImage.setVisibility(View.VISIBLE);
                                holder.iconText.setVisibility(View.GONE);
                            }else{
                                holder.profileImage.setVisibility(View.GONE);
                                holder.iconText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }else{
            holder.profileImage.setImageResource(R.drawable.app_logo_round);
            holder.profileImage.setVisibility(View.VISIBLE);
            holder.iconText.setVisibility(View.GONE);
        }

        // handling viewed messages differently
        if(notification.getIsRead().equalsIgnoreCase("0")){
            // Unread is the string "0" and is shaded gray; any other value gives a white
            // background.
            holder.itemLayout.setBackgroundColor(CommonUtils.getColorCompat(context, R.color.gray300_b));
        }else{
            holder.itemLayout.setBackgroundColor(CommonUtils.getColorCompat(context, R.color.white));
        }
        holder.optionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu holds only the Delete entry, so any selection reports deletion of the
                // position captured at bind time.
                DialogUtils.showPopupMenu(context, holder.optionsText, new String[]{context.getString(R.string.Delete)}, new DialogUtils.ActionSheetCallback() {
                    @Override
                    public void onItemSelected(int which) {
                        listener.onNotificationDeleted(position);
                    }
                });
            }
        });

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("NotificationInboxAdapter", "holder.parentView.onClick >> position: " + position);
                // The background turns white at once as feedback; then the model is marked read
                // and notifyItemChanged rebinds the row, so the read-state logic runs with the new
                // value before the listener is told.
                holder.parentLayout.setBackgroundColor(CommonUtils.getColorCompat(context, R.color.white));
                notification.setIsRead("1");
                notifyItemChanged(position);
                listener.onNotificationOpened(position);
            }
        });
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_notification_inbox, parent, false);
        return new NotificationViewHolder(view);
    }


    /**
     * Not static because its constructor reads the adapter's context field, so holders can only be
     * created through an adapter instance.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout, parentLayout;
        TextView iconText, dateText, titleText, subtitleText, optionsText;
        ImageView bannerImage, profileImage;

        public NotificationViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.llItemView);
            parentLayout = view.findViewById(R.id.llParentView);
            iconText = view.findViewById(R.id.tvFontIcon);
            dateText = view.findViewById(R.id.tvNotificationDate);
            titleText = view.findViewById(R.id.tvTitle);
            subtitleText = view.findViewById(R.id.tvSubTitle);
            optionsText = view.findViewById(R.id.tvFontOptionsProduct);
            bannerImage = view.findViewById(R.id.ivBanner);
            profileImage = view.findViewById(R.id.ivProfileImg);
            // Resizes the profile image once per holder with the arguments 5.5 and 1.
            CommonUtils.resizeViewByRatio(context, profileImage, 5.5f, 1);
        }

    }
}
