/*
 * Shows one market post fetched from the server and lets the user call the poster, rate them and
 * share the post as text. onCreate reads the post id, product id, post type and name from the
 * Intent, clears the static currentProduct and asks PostDetailHandler for the post; onPostLoaded
 * stores the result in currentProduct and fills the views. The call, rate and share actions and
 * the rating reply all read or update that same currentProduct, so they work only after a post has
 * loaded. Failed detail requests are retried up to three times before a dialog closes the screen
 * with result 999999.
 */
package com.braralor.marketyard.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.CallerInfoHandler;
import com.braralor.marketyard.request.PostDetailHandler;
import com.braralor.marketyard.request.SendRatingHandler;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonDialogFragment;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;

/**
 * Receives the rating reply, the caller-info reply and the post-detail reply; several of the
 * callbacks below do no more than show or hide the progress indicator.
 */
public class ProductDetailActivity extends BaseActivity implements SendRatingHandler.SendRatingCallback, CallerInfoHandler.CallerInfoCallback, PostDetailHandler.PostDetailCallback {

    /**
     * Extra keys read by readIntentExtras; a launching Intent must use these exact names.
     */
    public static String USER_ACTION_KEY = "UserAction";
    public static String POST_ID_KEY = "postid";
    public static String PRODUCT_ID_KEY = "productId";
    public static String PRODUCT_NAME_KEY = "Product_Name";

    /**
     * Static, so all instances of this activity share it; onCreate sets it to null so a new screen
     * does not show an earlier post before its own arrives.
     */
    static Product currentProduct = null;
    private String postId = "", productName = "", productId = "";
    /**
     * Post type from the USER_ACTION_KEY extra; 2 and 3 pick different server image URLs in
     * showProductDetails, and any other value uses a bundled asset.
     */
    private int postType = 0;
    private TextView productPriceView, productQtyView, descriptionView,
            viewsView, ratedCountView, dateView, rateUserButton, callButton, userNameView, emailView, locationView;
    private RatingBar ratingBar;
    private ImageView postImageView, userImageView;
    /**
     * One-element array so the anonymous rating listeners can store the chosen rating and the
     * submit handler can read it.
     */
    private Integer[] ratingHolder = new Integer[1];

    /**
     * Fills every view from currentProduct, which must be non-null, and attaches the call and rate
     * handlers, so those buttons do nothing before the first post has loaded.
     */
    private void showProductDetails() {
        // Record the post id of the shown product in the local database.
        AppPreferences.getInstance().setBoolean("ProductDetailActivity", AppPreferences.getInstance().viewsKey(postId), true);
        //Setting up the description of the product.

        String desc = currentProduct.getAdditionalComment();

        Logger.debug("ProductDetailActivity", "description : " + desc);

        LinearLayout linearDescParent = findViewById(R.id.linear_product_detail_desc);
        // An empty or missing comment hides the whole description block instead of leaving an
        // empty label.
        if (desc != null && desc.length() > 0) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(desc);
            linearDescParent.setVisibility(View.VISIBLE);
        } else {
            linearDescParent.setVisibility(View.GONE);
        }

        //Updating Actual Rating.
        if (ratingBar != null) {
            ratingBar.setRating((float) currentProduct.getRatingValue());
        }

        userNameView.setText(currentProduct.getUserName() + " " + currentProduct.getLastName());

        // LangUtils.isNonEnglish puts the local address into locationView, otherwise the default
        // address into emailView, and hides the other view.
        if (LangUtils.isNonEnglish) {
            locationView.setText(currentProduct.getLocalAddress());
            locationView.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.GONE);
        } else {
            emailView.setText(currentProduct.getDefaultAddress());
            emailView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.GONE);
        }

        // The price reads as the rupee sign, the ask price and its unit, so a price of 50 per kg
        // shows "₹ 50/kg".
        productPriceView.setText("\u20B9" + " " + currentProduct.getAskPrice() + "/" + currentProduct.getUnitOfAskPrice());
        productQtyView.setText("" + currentProduct.getQuantity() + " " + currentProduct.getUnitOfQuantity());


        String productPostName;
        // With a product name the title is "name(variant)", such as "Onion(Red)"; without one it
        // is just the variant, in the local language when isNonEnglish is set.
        if (productName != null) {
            if (LangUtils.isNonEnglish) {
                productPostName = productName + "(" + currentProduct.getVariantLocal() + ")";
            } else {
                productPostName = productName + "(" + currentProduct.getVariant() + ")";
            }
        } else {
            if (LangUtils.isNonEnglish) {
                productPostName = currentProduct.getVariantLocal();
            } else {
                productPostName = currentProduct.getVariant();
            }
        }

        setToolbarTitle(productPostName);
        // Keeps the text before the first space, so a date-time value loses its time part before
        // CommonUtils.toDisplayDate formats it; a value with no space passes through whole.
        String dateShown = currentProduct.getPostedDate().split(" ")[0];
        dateShown = CommonUtils.toDisplayDate(dateShown);
        dateView.setText(dateShown);
        Logger.debug("ProductDetailActivity", "Date" + currentProduct.getPostedDate() + "Count" + currentProduct.getRatedBy());
        ratedCountView.setText("(" + currentProduct.getRatedBy() + ")");


        Logger.debug("ProductDetailActivity", " Post Type:" + postType);

        // Types 2 and 3 load the post's own picture from different server URLs when the post has
        // one; every other case falls back to an asset named "m_" plus productId passed through
        // CommonUtils.replaceSuffix with 2 and "00".
        if (postType == 2) {
            if (currentProduct.hasPic()) {
                String imageUrl = ApiUrls.getSpImageUrl("" + currentProduct.getId(), false);
                ImageUtils.downloadImageWithGlide(this, imageUrl, postImageView, R.drawable.m_default_gray_leaf_96_np, true, null);
                Logger.debug("ProductDetailActivity", " Post Type:" + currentProduct.getId() + "Has Pic:" + currentProduct.hasPic() + "Mpid :" + productId);
            } else {
                String marketId = CommonUtils.replaceSuffix(productId, 2, "00");
                Logger.debug("ProductDetailActivity", " Post Type:" + currentProduct.getId() + "Has Pic:" + currentProduct.hasPic() + "Mpid :" + productId);
                ImageUtils.loadImageFromAsset(this, "m_" + marketId, postImageView);
            }
        } else if (postType == 3) {
            if (currentProduct.hasPic()) {
                String imageUrl = ApiUrls.getRpImageUrl("" + currentProduct.getId(), false);
                ImageUtils.downloadImageWithGlide(this, imageUrl, postImageView, R.drawable.m_default_gray_leaf_96_np, true, null);
                Logger.debug("ProductDetailActivity", " Post Type:" + currentProduct.getId() + "Has Pic:" + currentProduct.hasPic() + "Mpid :" + productId);
            } else {
                String marketId = CommonUtils.replaceSuffix(productId, 2, "00");
                ImageUtils.loadImageFromAsset(this, "m_" + marketId, postImageView);
            }
        } else {
            String marketId = CommonUtils.replaceSuffix(productId, 2, "00");
            ImageUtils.loadImageFromAsset(this, "m_" + marketId, postImageView);
            Logger.debug("ProductDetailActivity", "mPid: " + productId);
        }

        // The poster's profile picture is fetched by user id in every case, with ic_profile_dp as
        // the placeholder.
        String uerImageUurl = ApiUrls.getDpImageUrl("" + currentProduct.getUserId(), true);
        ImageUtils.downloadImageWithGlide(this, uerImageUurl, userImageView, R.drawable.ic_profile_dp, false, null);
        String test = ApiUrls.getSpImageUrl("" + currentProduct.getId(), false);
        Logger.debug("ProductDetailActivity", "" + test);
        viewsView.setText(" " + currentProduct.getTotalViews());


        // A tap first sends CallerInfoHandler the post id and then opens the call intent for the
        // poster's mobile number; the call does not wait for the caller-info reply.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CallerInfoHandler(ProductDetailActivity.this, currentProduct.getId() + "", null);
                IntentUtils.makeACallIntent(ProductDetailActivity.this, null, currentProduct.getMobileNumber(), productName);
            }
        });
        rateUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toUid = currentProduct.getUserId() + "";
                Logger.debug("ProductDetailActivity", "onRateBusinessClick >> toUid: " + toUid + " >> fromUid: " + SavedUserDetails.getInstance().getUserId());
                // The poster's id is compared as text, ignoring case, with the signed-in user's
                // id; only a different user gets the rating dialog.
                if (!toUid.equalsIgnoreCase(SavedUserDetails.getInstance().getUserId())) {
                    showRatingDialog();
                } else {
                    DialogUtils.showMessageDialog(ProductDetailActivity.this, getString(R.string.cannot_rate_own_post), "pd_cannot_rate_own_post", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the share text from currentProduct: poster name and mobile, the product name if
     * known, ask price with unit, address and an app line, each in the local language or English
     * by LangUtils.isNonEnglish. Does nothing while no post is loaded.
     */
    private void shareProduct() {
        Logger.info("ProductDetailActivity", "shareMessage >>");
        if (currentProduct != null) {
            String shareMessage = "";
            if (LangUtils.isNonEnglish) {
                shareMessage = currentProduct.getUserName() + "(" + currentProduct.getMobileNumber() + ") \u0935\u093f\u0915\u094d\u0930\u0940 \u0915\u0930\u0942 \u0907\u091a\u094d\u091b\u093f\u0924 \u0906\u0939\u0947 ";
            } else {
                shareMessage = currentProduct.getUserName() + "(" + currentProduct.getMobileNumber() + ") wants to sell ";
            }


            if (productName != null) {
                shareMessage = shareMessage + " " + productName + " ";
            }

            shareMessage = shareMessage + "@ Rs." + currentProduct.getAskPrice() + " /" + currentProduct.getUnitOfAskPrice();

            if (LangUtils.isNonEnglish) {
                shareMessage = shareMessage + "\n" + currentProduct.getLocalAddress();
            } else {
                shareMessage = shareMessage + "\n" + currentProduct.getDefaultAddress();
            }

            if (LangUtils.isNonEnglish) {
                shareMessage = shareMessage + "\n\u092e\u093e\u0930\u094d\u0915\u0947\u091f\u092f\u093e\u0930\u094d\u0921: Google play \u0935\u0930 Android \u0905\u0945\u092a https://tinyurl.com/mvhxcvu";
            } else {
                shareMessage = shareMessage + "\nMarketyard: Android app on Google play https://tinyurl.com/mvhxcvu";
            }

            Logger.info("ProductDetailActivity", "Message: " + shareMessage);
            IntentUtils.goToShareActivity(this, null, new ShareModel(2, shareMessage, "", ""));
        }
    }

    /**
     * Without network it shows the refresh screen, whose refreshContent comes back here; the
     * retries in onPostDetailError also call this.
     */
    private void loadProductDetails() {
        if (CommonUtils.isNetworkAvailable(this)) {
            showProgress();
            new PostDetailHandler(this, postId, postType);
        } else {
            showRefreshScreen();
        }
    }

    /**
     * Creates a full-screen popup, shows it centered over the given view and only then turns off
     * focus and enables outside touches; callers get it already showing and must not show it
     * again.
     */
    private PopupWindow createPopup(View view) {
        // Creating the PopupWindow
        final PopupWindow popUp = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        popUp.setAnimationStyle(R.style.login_confirmation_pop_up_animation);

        // Displaying the popup at the center.
        popUp.showAtLocation(view, Gravity.CENTER, 0, 0);
        popUp.setFocusable(false);
        // A 1x1 bitmap drawable serves as the popup background.
        popUp.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popUp.setOutsideTouchable(true);

        popUp.getContentView().setFocusableInTouchMode(true);
        return popUp;
    }

    /**
     * Updates only the views; onRatingUpdated stores the same values in currentProduct.
     */
    private void setRatingAndCount(float rating, String ratingCount) {
        ratedCountView.setText(" (" + ratingCount + ")");
        if (ratingBar != null) {
            ratingBar.setRating(rating);
        }
    }

    /**
     * The Intent must carry an extras Bundle or getExtras returns null and this throws; missing
     * ids become "", a missing post type 0 and a missing name null.
     */
    private void readIntentExtras(Intent data) {
        postId = data.getExtras().getString(POST_ID_KEY, "");
        productId = data.getExtras().getString(PRODUCT_ID_KEY, "");

        // default post type is 0
        postType = data.getExtras().getInt(USER_ACTION_KEY, 0);

        productName = data.getExtras().getString(PRODUCT_NAME_KEY, null);
    }

    /**
     * Reuses the title bar's right-hand TextView as a share icon by clearing its text and setting
     * ic_share as its background.
     */
    protected void bindViews() {
        TextView shareButton = findViewById(R.id.tvActivityTitleRight);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText("");
        shareButton.setBackgroundResource(R.drawable.ic_share);
        userNameView = findViewById(R.id.txt_user_name);
        emailView = findViewById(R.id.txt_post_eaddress);
        locationView = findViewById(R.id.txt_post_laddress);
        productPriceView = findViewById(R.id.product_price);
        productQtyView = findViewById(R.id.product_qty);
        ratedCountView = findViewById(R.id.txt_product_detail_rated_count);
        ratingBar = findViewById(R.id.txt_product_detail_user_rating);
        descriptionView = findViewById(R.id.product_post_desc);
        viewsView = findViewById(R.id.product_post_views);
        dateView = findViewById(R.id.product_post_date);
        postImageView = findViewById(R.id.product_post_img);
        userImageView = findViewById(R.id.user_img);
        rateUserButton = findViewById(R.id.btn_Product_detail_rate_user);
        callButton = findViewById(R.id.btn_user_call);

        // Passes fixed ratio factors to CommonUtils.resizeViewByRatio for the post image and the user image.
        CommonUtils.resizeViewByRatio(this, postImageView, 1.85F, 1.0F);
        CommonUtils.resizeViewByRatio(this, userImageView, 3.5F, 1.0F);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProduct();
            }
        });
    }


    /**
     * Inflates the rating layout into a new popup and keeps the chosen stars in ratingHolder,
     * starting from the bar's initial rating cast to int. Submit dismisses the popup and sends the
     * poster id, the chosen rating, the post's current rating and its rated-by count parsed to int
     * to SendRatingHandler, whose reply arrives in onRatingUpdated or onError.
     */
    public void showRatingDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View popUpView = inflater.inflate(R.layout.layout_shop_rating, null);
        final PopupWindow popup = createPopup(popUpView);
        final Button cancelButton = popUpView.findViewById(R.id.btn_cancel);
        final Button submitButton = popUpView.findViewById(R.id.btn_submit);
        final RatingBar rateUserBar = popUpView.findViewById(R.id.rate_user_rating);
        final ImageView smileyView = popUpView.findViewById(R.id.smily_rate);
        ratingHolder = new Integer[1];
        ratingHolder[0] = (int) rateUserBar.getRating();
        rateUserBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating below one is pushed back to one, so after any change the stored value
                // is at least one; the cast drops fractions, so 3.5 stars store 3 and show the
                // third sentiment icon.
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                }
                int ratingselected;
                ratingHolder[0] = (int) ratingBar.getRating();
                ratingselected = ratingHolder[0];
                if (ratingHolder[0] == 1) {
                    smileyView.setImageResource(R.drawable.ic_sentiment_1);

                } else if (ratingselected == 2) {
                    smileyView.setImageResource(R.drawable.ic_sentiment_2);

                } else if (ratingselected == 3) {
                    smileyView.setImageResource(R.drawable.ic_sentiment_3);

                } else if (ratingselected == 4) {
                    smileyView.setImageResource(R.drawable.ic_sentiment_4);

                } else if (ratingselected == 5) {
                    smileyView.setImageResource(R.drawable.ic_sentiment_5);

                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("Product Details Activity", "Product" + String.valueOf(ratingHolder[0]));
                if (popup != null) {
                    popup.dismiss();
                }
                Logger.debug("In RaTING", "" + String.valueOf(ratingHolder[0]));

                new SendRatingHandler(ProductDetailActivity.this, currentProduct.getUserId() + "", ratingHolder[0], currentProduct.getRatingValue(), CommonUtils.parseStringToInt(currentProduct.getRatedBy()));
            }
        });
    }


    /**
     * Shows a success message, then saves the new rating and count in currentProduct and in the
     * views.
     */
    @Override
    public void onRatingUpdated(float updatedRating, String updatedCount) {
        DialogUtils.showMessageDialog(ProductDetailActivity.this, getString(R.string.rated_successfully), "pd_rated_successfully", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        hideProgress();
        // Kept, so that a second rating on this screen starts from the new value and count.
        currentProduct.setRatingValue(updatedRating);
        currentProduct.setRatedBy(updatedCount);
        setRatingAndCount(updatedRating, updatedCount);
    }

    /**
     * Counts failed detail loads for the whole life of this activity; nothing resets it, so the
     * three retries are in total, not per load.
     */
    int retryCount = 0;

    @Override
    public void onPostDetailError(int errorCode, String errorMessage,
                                       String errorDetail) {
        // The first three errors each start a new load at once; the fourth reports the failure and
        // shows the expired-post dialog.
        if (retryCount < 3) {
            retryCount += 1;
            loadProductDetails();
        } else if (this == null) {

        } else {
            if (!isFinishing())
                CommonUtils.handleRequestFailure(new ErrorModel("ProductDetailActivity",
                        "onProductDetailRequestFailure", errorCode, errorMessage,
                        errorDetail, null, this));

            // The dialog can't be cancelled; its positive action sets result code 999999 for the
            // caller and finishes the activity.
            DialogModel alert = new DialogModel("", getString(R.string.post_expired),
                    getString(R.string.ok), "");
            alert.setCancelable(false);
            if (!isFinishing())
                CommonDialogFragment.showDialog(alert, new CommonDialogFragment.DialogListener() {

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {
                        setResult(999999);
                        finish();
                    }

                    // The listener is passed as a Parcelable; these two methods write no fields.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                }, getSupportFragmentManager(), "onProductDetailRequestFailure", this);
        }
    }

    /**
     * Stores the post before filling the views, since showProductDetails and all action handlers
     * read currentProduct.
     */
    @Override
    public void onPostLoaded(Product product) {
        currentProduct = product;
        Logger.debug("ProductDetailActivity", " Post Type:" + product);
        showProductDetails();
        hideLoadingScreen();
    }

    @Override
    public void onError(String errorMessage) {
        hideProgress();
    }

    /**
     * Hides progress and reports a failed request unless the activity is closing.
     */
    @Override
    public void onError(int errorCode, String errorMessage,
                                String errorDetail) {
        hideProgress();
        if (!isFinishing())
            CommonUtils.handleRequestFailure(new ErrorModel("ProductDetailActivity",
                    "onSendRatingRequestFailure", errorCode, errorMessage,
                    errorDetail, null, this));
    }

    /**
     * Reloads the post the same way onCreate does, including the network check.
     */
    @Override
    public void refreshContent() {
        loadProductDetails();
    }

    @Override
    public void onStarted() {
        showProgress();
    }

    @Override
    public void onFinished() {
        hideProgress();
    }

    @Override
    public void onSuccess() {
        hideProgress();
    }


    /**
     * Called by ChatAdapter after an admin deleted a comment; this screen shows the post from the
     * server, so it loads the post again.
     */
    public void removeComment(int position) {
        // The position is only logged; the reload replaces the whole post.
        Logger.debug("ProductDetailActivity", "removeComment >> position: " + position);
        loadProductDetails();
    }

    /**
     * Clears currentProduct before binding so the views stay empty until this activity's own post
     * arrives through onPostLoaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_product_details);
        readIntentExtras(getIntent());
        currentProduct = null;
        bindViews();
        loadProductDetails();
    }
}
