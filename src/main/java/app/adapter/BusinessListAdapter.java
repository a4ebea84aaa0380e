/*
 * Binds business listings to RecyclerView rows and sends rate and call taps to a BusinessListener.
 * The list arrives through setBusinesses. Each bind fills text from ListingDetailsModel fields
 * reused for business data and tints views from two color arrays by row position. It then loads
 * the owner picture after a short delay, showing either the picture or a placeholder text view
 * depending on whether the load succeeds.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ListingDetailsModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.LangUtils;

import java.util.ArrayList;

/**
 * BusinessListAdapter class is an adapter used to bind business data with the listing screen.
 */
public class BusinessListAdapter extends RecyclerView.Adapter<BusinessListAdapter.BusinessHolder> {

    /**
     * Null until setBusinesses is called, which getItemCount treats as an empty list.
     */
    private ArrayList<ListingDetailsModel> businesses;
    private Activity activity;
    /**
     * Loaded once from resources in the constructor and indexed cyclically by row position, as is
     * profileColors.
     */
    private int[] questionColors;
    private int[] profileColors;
    /**
     * Receives the rate and call taps from every row.
     */
    private BusinessListener listener;

    /**
     * Consturctor called to initialize the properties.
     *
     * @param activity      Context object of the calling activity.
     */
    public BusinessListAdapter(Activity activity, BusinessListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.questionColors = activity.getResources().getIntArray(R.array.question_colors);
        this.profileColors = activity.getResources().getIntArray(R.array.profile_colors);
    }

    private ListingDetailsModel getBusiness(int position){
        return businesses != null ? businesses.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return businesses != null ? businesses.size() : 0;
    }

    /**
     * Function used to set the businesses List.
     *
     * @param businesses List of businesses.
     */
    public void setBusinesses(ArrayList<ListingDetailsModel> businesses) {
        // No notify call is made here, so the RecyclerView shows the new list only after the
        // caller notifies the adapter.
        this.businesses = businesses;
    }

    @Override
    public void onBindViewHolder(final BusinessHolder holder, final int position) {
        // Model fields are reused: the native subtitle holds the phone number, and updatedAt
        // serves as the business id for the picture URL and the call callback.
        final ListingDetailsModel listingDetailsModel = getBusiness(position);
        final String phone = listingDetailsModel.getNativeSubtitle();
        // A recycled holder may still show the previous row's picture. The image is cleared and
        // the placeholder text shown until the new load reports back.
        holder.userImage.setImageResource(0);
        holder.userImage.setVisibility(View.GONE);
        holder.profileText.setVisibility(View.VISIBLE);
        // The load runs 200 ms later on the current thread's looper. On API 17 and above it is
        // skipped if the activity has been destroyed by then; on older versions isDestroyed is
        // never called and the load always runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {

                } else {
                    ImageUtils.downloadImageWithGlide(activity,
                            ApiUrls.getDpImageUrl("" + listingDetailsModel.getUpdatedAt(), true),
                            holder.userImage,
                            R.drawable.app_logo_round,
                            false, new ImageUtils.ResultCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    // Success shows the picture and hides the placeholder text;
                                    // failure keeps the placeholder in place.
                                    if (success) {
                                        holder.userImage.setVisibility(View.VISIBLE);
                                        holder.profileText.setVisibility(View.GONE);
                                    } else {
                                        holder.userImage.setVisibility(View.GONE);
                                        holder.profileText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                }
            }
        }, 200);

        holder.userNameText.setText(listingDetailsModel.getNativeTitle() + " " + listingDetailsModel.getSubtitle());
        holder.shopNameText.setText(listingDetailsModel.getTitle());
        // The address comes from thumbUrl, or from imageUrl when LangUtils.isNonEnglish is set.
        String address = listingDetailsModel.getThumbUrl();
        if (LangUtils.isNonEnglish) {
            address = listingDetailsModel.getImageUrl();
        }
        holder.locationText.setText(address);

        // The price field is shown as the star rating and the quantity as the rating count in
        // parentheses; for example, quantity 12 shows "(12)".
        holder.ratingBar.setRating((float)listingDetailsModel.getPrice());

        holder.ratingCountText.setText("("+listingDetailsModel.getQuantity()+")");
        // Colors repeat with position: with 5 question colors, row 7 uses index 7 % 5 = 2.
        holder.shopNameText.setBackgroundColor(questionColors[position % questionColors.length]);
        holder.profileText.setTextColor(profileColors[position % profileColors.length]);

        holder.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position and model captured when this row was bound.
                listener.onRateClicked(position, listingDetailsModel);
            }
        });

        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updatedAt is turned into the id string by appending an empty string.
                listener.onCallClicked(phone, listingDetailsModel.getUpdatedAt() + "");
            }
        });
    }

    @Override
    public BusinessListAdapter.BusinessHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_business_list,
                        parent, false);

        return new BusinessHolder(itemView, parent.getContext());
    }

    /**
     * View holder represents the business item in the RecyclerView.
     */
    public static class BusinessHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView shopNameText;
        TextView ratingCountText;
        RatingBar ratingBar;
        TextView userNameText;
        TextView locationText;
        TextView profileText;
        TextView rateButton;
        TextView callButton;


        // Initialize fonticon and other views of layout in ViewHolder class.
        public BusinessHolder(View itemView, Context context) {
            super(itemView);
            userImage = itemView.findViewById(R.id.ivUserDp);
            shopNameText = itemView.findViewById(R.id.tvShopName);
            ratingCountText = itemView.findViewById(R.id.tvRatingBar);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            userNameText = itemView.findViewById(R.id.tvUserName);
            locationText = itemView.findViewById(R.id.tvLocation);
            profileText = itemView.findViewById(R.id.ftvProfile);
            rateButton = itemView.findViewById(R.id.btnRateShop);
            callButton = itemView.findViewById(R.id.btnCallUser);
            // Sizes userImage through CommonUtils.resizeViewByRatio with ratio arguments 5.5 and
            // 1.
            CommonUtils.resizeViewByRatio(context, userImage, 5.5f, 1f);
        }

    }

    /**
     * Row button callbacks: onRateClicked gets the row position and model, and onCallClicked gets
     * the phone text and the id string.
     */
    public interface BusinessListener{
        void onRateClicked(int pos,ListingDetailsModel listingDetailsModel);
        void onCallClicked(String number, String id);
    }
}
