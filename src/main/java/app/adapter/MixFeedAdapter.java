/*
 * Turns a single mixed list of feed items into RecyclerView rows of three kinds: topic posts with
 * likes and comments, video stories and marketplace product posts. When a banner list is present,
 * a banner row is placed after every four content rows. getItemCount, getItemViewType and
 * onBindViewHolder all use the same banner-offset arithmetic to map adapter positions back to
 * indexes in mixFeedList. Each view holder shows its item and sends user actions to the
 * OnMixFeedActionListener. It also reads per-topic like, comment and view flags from
 * AppPreferences to decide which counters to highlight.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.MixFeedActivity;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.model.MixFeedItem;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.UnitOfMeasurementUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Holds the feed state for this adapter. updateLists replaces all of it at once, and loadBanners
 * swaps the banner list.
 */
public class MixFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The position handed to these callbacks is the item's index in mixFeedList, not its adapter
     * position. Banner rows are already subtracted, so callers must not pass it straight to
     * notifyItemChanged.
     */
    public interface OnMixFeedActionListener {
        void onLike(int position, MixFeedItem item);

        void onShare(int position, MixFeedItem item, View view);

        void onDelete(int position, MixFeedItem item);

        void onOpenDetail(int position, MixFeedItem item);
    }
    /**
     * Formats product post dates as day/month/year using the default locale.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Palette for the profile-letter text, cycled by item index so that neighbouring rows get
     * different colours.
     */
    private int[] profileColors;
    /**
     * Palette for the background of text-only questions, cycled by item index in the same way as
     * profileColors.
     */
    private int[] questionColors;
    private Context context;
    OnMixFeedActionListener listener;
    /**
     * updateLists replaces these per-type lists along with mixFeedList. In this class their sizes
     * are only read for the log line.
     */
    private ArrayList<TopicModel> qnaList = new ArrayList<>();
    private ArrayList<TopicModel> videoList = new ArrayList<>();
    private ArrayList<Product> postBuyerList = new ArrayList<>();
    private ArrayList<Product> postSellerList = new ArrayList<>();
    private ArrayList<Product> postRentalDemandList = new ArrayList<>();
    private ArrayList<Product> postRentalSupplyList = new ArrayList<>();
    /**
     * The list that every content row is drawn from. Row order and the value from each item's
     * getType() decide which holder is used.
     */
    private ArrayList<MixFeedItem> mixFeedList = new ArrayList<>();
    /**
     * A null value turns banner rows off entirely. When it is non-null, getItemCount,
     * getItemViewType and onBindViewHolder all reserve every fifth row for a banner.
     */
    private ArrayList<AdsBannerModel> banners;

    /**
     * Reads both colour palettes and the banner list once, at construction. The context is also
     * used later for resources and for casts to MixFeedActivity.
     */
    public MixFeedAdapter(Context context,OnMixFeedActionListener listener) {

        this.context = context;
        this.listener = listener;
        profileColors = context.getResources().getIntArray(R.array.profile_colors);
        questionColors = this.context.getResources().getIntArray(R.array.question_colors);
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        this.loadBanners();
    }

    /**
     * Takes the banner list from AppController again. This does not notify the adapter, so the
     * caller must refresh it after any change in banner presence, because the row count depends on
     * it.
     */
    public void loadBanners() {
        banners = AppController.getInstance().getBanners();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



        // Type 13 is returned only by getItemViewType, for banner slots. Types 1 and 2 come from
        // MixFeedItem.getType().
        if (viewType == 13) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_banner_in_cv, parent, false);
            // Banner rows reuse the BannerHolder defined in ProductListAdapter2, so the banner
            // layout must supply whatever views that holder looks up.
            return new ProductListAdapter2.BannerHolder(view);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_question_answer_list_item, parent, false);
            return new QuestionViewHolder(itemView,context);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_success_story, parent, false);
            return new StoryViewHolder(itemView,context);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_list_item, parent, false);
            return new ProductViewHolder(view,context);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one banner row per four items when banners exist. For example, 9 items give 9 + 2 =
        // 11 rows, with banners at positions 4 and 9. 3 items give 3 rows and no banner.
        if (mixFeedList != null) {
            int count = mixFeedList.size();
            int bannerCount = banners != null ? (count / 4) : 0;
            return mixFeedList.size() + bannerCount;
        }
        return 0;
    }

    /**
     * Stores the given lists by reference, not as copies, and redraws everything. The caller keeps
     * ownership, so later changes to these lists only show after another update or notify call.
     */
    public void updateLists(boolean updateSearchList, ArrayList<TopicModel> qnaList, ArrayList<TopicModel> videoList, ArrayList<Product> postBuyerList, ArrayList<Product> postSellerList, ArrayList<Product> postRentalDemandList, ArrayList<Product> postRentalSupplyList, ArrayList<MixFeedItem> mixFeedList) {
        this.qnaList = qnaList;
        this.videoList = videoList;
        this.postBuyerList = postBuyerList;
        this.postSellerList = postSellerList;
        this.postRentalDemandList = postRentalDemandList;
        this.postRentalSupplyList = postRentalSupplyList;
        this.mixFeedList = mixFeedList;

        // The log line reads size() on every list passed in, so the lists must be non-null.
        Logger.log("MixFeedAdapter", "setList >> mQnaList: " + this.qnaList.size() + " >> mVideoList: " + this.videoList.size() + " >> mPostBuyerList: " + this.postBuyerList.size() + " >> mPostSellerList: " + this.postSellerList.size() + " >> mPostRentalDemandList: " + this.postRentalDemandList.size() + " >> mPostRentalSupplyList: " + this.postRentalSupplyList.size() + " >> mixFeedList: " + mixFeedList.size());

        // A full refresh is used because the row count and the banner slots can all shift when
        // mixFeedList changes length.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // every fifth row is a banner when banners are available
        if (banners != null && ((position + 1) % 5 == 0)) {
            return 13;
        }
        // Subtracts the number of banner slots before this position to find the item index. For
        // example, position 7 gives 7 - 7/5 = 6, because the banner at position 4 comes earlier.
        return mixFeedList.get(position - (banners != null ? position / 5 : 0)).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The same position/5 serves two uses. For a banner row it is that banner's ordinal:
        // position 4 gives 0 and position 9 gives 1. For a content row it is the number of banners
        // above it.
        int bannerIndex = banners != null ? position / 5 : 0;
        if (holder instanceof ProductListAdapter2.BannerHolder) {
            ProductListAdapter2.BannerHolder bannerViewHolder = (ProductListAdapter2.BannerHolder) holder;
            // Banners are reused in a cycle. With 3 banners, the banner at position 19 gives
            // ordinal 3, and 3 % 3 = 0 selects the first banner again.
            CommonUtils.buildBannerView(context, banners.get(bannerIndex % banners.size()), bannerViewHolder.bannerImage,"mix_feed");

            return;
        }

        // The item index is passed on to bind, so listener callbacks and palette cycling use the
        // list index and not the adapter position.
        int actualPosition = position - bannerIndex;
        MixFeedItem item = mixFeedList.get(actualPosition);

        // These casts depend on onCreateViewHolder having built a holder from the same getType()
        // value for this row.
        if (item.getType() == 1) {
            ((QuestionViewHolder) holder).bind(actualPosition, item);
        } else if (item.getType() == 2) {
            ((StoryViewHolder) holder).bind(actualPosition, item);
        } else {
            ((ProductViewHolder) holder).bind(actualPosition, item);
        }
    }

    /**
     * Takes the text after the first '=' and stops at the first '&' or '%'. For example,
     * "watch?v=abc12&t=5" gives "abc12". A link with no '=' gives indexOf -1, so the substring
     * starts at 0 and the whole link is kept up to any '&' or '%'.
     */
    private String extractQueryValue(String link) {
        String value = link.substring(link.indexOf('=') + 1);
        if (value.contains("&")) {
            value = value.substring(0, value.indexOf('&'));
        }
        if (value.contains("%")) {
            value = value.substring(0, value.indexOf('%'));
        }
        return value;
    }

    /**
     * The row for buyer, seller and rental posts. Holders are recycled, so bind must reset every
     * view that any other product may have changed.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        public ImageView productIcon, userIcon;
        public TextView productPrice, productQuantity, postDate, productType, profileLetter;
        public TextView consumerName, userLocation;
        public LinearLayout listItemLayout;
        public TextView organicTag, rFreeTag, fpoTag, newTag, postTag;
        public RatingBar ratingBar;

        public ProductViewHolder(View itemView,Context context) {
            super(itemView);
            this.context = context;
            productIcon = itemView.findViewById(R.id.img_product_icon);
            userIcon = itemView.findViewById(R.id.img_user_icon);
            consumerName = itemView.findViewById(R.id.txt_consumer_name);
            productPrice = itemView.findViewById(R.id.txt_product_price);
            productQuantity = itemView.findViewById(R.id.txt_product_quantity);
            userLocation = itemView.findViewById(R.id.tvUserLocation);
            postDate = itemView.findViewById(R.id.txt_product_post_date);
            productType = itemView.findViewById(R.id.txt_product_type);
            listItemLayout = itemView.findViewById(R.id.linear_product_list_item);
            profileLetter = itemView.findViewById(R.id.ftvProfile);
            organicTag = itemView.findViewById(R.id.tvTagOrganic);
            rFreeTag = itemView.findViewById(R.id.tvTagRFree);
            fpoTag = itemView.findViewById(R.id.tvTagFPO);
            newTag = itemView.findViewById(R.id.tvTagNew);
            postTag = itemView.findViewById(R.id.tvPostTag);
            // The post-type tag stays visible on every product row. Only its text and tint change
            // per item.
            postTag.setVisibility(View.VISIBLE);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            CommonUtils.resizeViewByRatio(context, productIcon, 5.5f, 1f);
            CommonUtils.resizeViewByRatio(context, userIcon, 5.5f, 1f);
        }

        /**
         * Works out the post kind from the item type, then fills in the tags, price, quantity,
         * location, image and age. Last, it sets the tap that opens the product detail screen.
         */
        private void bind(int position, MixFeedItem mix) {

            int productType = mix.getType();
            Product product = (Product) mix.getData();
            int drawableType;
            // A new post_tag background is set on every bind before tinting, so the colour chosen
            // for this item is applied to the drawable now on the view.
            postTag.setBackground(CommonUtils.getDrawableCompat(context, R.drawable.post_tag));

            Drawable background = postTag.getBackground();

            int color;
            String postString = "";
            // Maps the item type to a tag colour, a label and the detail-screen type code: 3 gives
            // buyer (1), 4 gives seller (2), 5 gives rental demand (4), and anything else gives
            // rental supply (3).
            if (productType == 3) {
                color = R.color.orange200_b;
                postString = context.getString(R.string.buyer);
                drawableType = 1;
            } else if (productType == 4) {
                color = R.color.green200_b;
                postString = context.getString(R.string.seller);
                drawableType = 2;
            } else if (productType == 5) {
                color = R.color.d_orange100_b;
                postString = context.getString(R.string.rental_demand);
                drawableType = 4;
            } else {
                color = R.color.indigo100_b;
                postString = context.getString(R.string.rental_supply);
                drawableType = 3;
            }
            postTag.setText(postString);
            // Check if the background is a ShapeDrawable, GradientDrawable, or ColorDrawable
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(ContextCompat.getColor(MixFeedAdapter.this.context, color));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(ContextCompat.getColor(MixFeedAdapter.this.context, color));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(ContextCompat.getColor(MixFeedAdapter.this.context, color));
            }

            // Cycles through the palette by item index. With a palette of 6 colours, item 8 uses
            // colour 8 % 6 = 2.
            profileLetter.setTextColor(profileColors[position % profileColors.length]);

            // Clears any image left from the product this recycled view showed before, until the
            // new image loads.
            productIcon.setImageResource(0);

            if (product.isOrganic()) {
                organicTag.setVisibility(View.VISIBLE);
            } else {
                organicTag.setVisibility(View.GONE);
            }

            if (product.isRFree()) {
                rFreeTag.setVisibility(View.VISIBLE);
            } else {
                rFreeTag.setVisibility(View.GONE);
            }

            if (product.isFpo()) {
                fpoTag.setVisibility(View.VISIBLE);
            } else {
                fpoTag.setVisibility(View.GONE);
            }

            consumerName.setText(product.getUserName() + " " + product.getLastName());
            Logger.log("Adapter", product.getUserName() + " " + product.getLastName());

            // Unit codes below 11 use the unit text stored on the product. Codes of 11 or more are
            // turned into a label by UnitOfMeasurementUtils.
            if (product.getPriceUom() < 11) {
                productPrice.setText("" + product.getAskPrice() + "/" + product.getUnitOfAskPrice());
            } else {
                productPrice.setText("" + product.getAskPrice() + "/" + UnitOfMeasurementUtils.getUnitLabel(context, product.getPriceUom()));
            }
            if (product.getQuantityUom() < 11) {
                productQuantity.setText(context.getString(R.string.quantity_colon) + product.getQuantity() + " " + product.getUnitOfQuantity());
            } else {
                productQuantity.setText(context.getString(R.string.quantity_colon) + product.getQuantity() + " " + UnitOfMeasurementUtils.getUnitLabel(context, product.getQuantityUom()));
            }

            String address = product.getDefaultAddress();
            String productTypeStr = product.getVariant();

            // For a non-English interface, both the address and the variant name switch to their
            // local-language fields.
            if (LangUtils.isNonEnglish) {
                address = product.getLocalAddress();
                productTypeStr = product.getVariantLocal();
            }

            userLocation.setText(address);
            this.productType.setText(productTypeStr);

            // Seller (2) and rental supply (3) posts show a product picture. Buyer and
            // rental-demand posts show the poster's profile picture instead.
            if (drawableType == 2 || drawableType == 3) {
                // Sell Rent
                productIcon.setVisibility(View.VISIBLE);
                userIcon.setVisibility(View.GONE);
                // Load Images
                String imageUrl;
                String postId = String.valueOf(product.getProductId());
                // Products with an uploaded picture load it from the seller or rental image URL,
                // keyed by product.getId(). Otherwise an asset image is loaded under an id that
                // CommonUtils.replaceSuffix derives from productId.
                if (product.hasPic()) {
                    if (drawableType == 2) {
                        imageUrl = ApiUrls.getSpImageUrl("" + product.getId(), true);
                        ImageUtils.downloadImageWithGlide(context, imageUrl, productIcon, R.drawable.m_default_gray_leaf_96_np, true, null);
                    } else {
                        imageUrl = ApiUrls.getRpImageUrl("" + product.getId(), true);
                        ImageUtils.downloadImageWithGlide(context, imageUrl, productIcon, R.drawable.m_default_gray_leaf_96_np, true, null);
                    }
                } else {
                    // Load from Asset
                    String id = CommonUtils.replaceSuffix(postId, 2, "00");
                    Logger.log("MixFeedAdapter", " productId:" + id);
                    ImageUtils.loadImageFromAsset(context, "" + id, productIcon);
                }
            } else {
                // In this branch the profile letter stays shown until the image download reports
                // back.
                productIcon.setVisibility(View.GONE);
                userIcon.setVisibility(View.VISIBLE);
                // Load Images
                userIcon.setVisibility(View.GONE);
                profileLetter.setVisibility(View.VISIBLE);
                String imageUrl = ApiUrls.getDpImageUrl("" + product.getUserId(), false);
                // The callback shows the photo and hides the letter on success, or keeps the
                // letter on failure.
                ImageUtils.downloadImageWithGlide(context, imageUrl, userIcon,R.drawable.app_logo_round,false,new ImageUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean b) {

                        if(b) {
                            userIcon.setVisibility(View.VISIBLE);
                            profileLetter.setVisibility(View.GONE);
                        } else {
                            userIcon.setVisibility(View.GONE);
                            profileLetter.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // Set Date and New Tag
            Calendar postTime = Calendar.getInstance();
            // The product id is read as an epoch-millisecond timestamp of the post, so the age
            // shown depends on ids being creation times.
            postTime.setTimeInMillis(product.getId());
            Calendar currentTime = Calendar.getInstance();
            long timeDifference = currentTime.getTimeInMillis() - postTime.getTimeInMillis();
            // Posts under 30 days old show their date. Posts under 7 days old also get the
            // accented "new" tag. For example, a post 10 days old shows its date and hides the
            // tag.
            if (timeDifference < TimeUnit.DAYS.toMillis(30)) {
                String date = dateFormat.format(postTime.getTime());
                postDate.setVisibility(View.VISIBLE);
                postDate.setText(date);
                if (timeDifference < TimeUnit.DAYS.toMillis(7)) {
                    newTag.setVisibility(View.VISIBLE);
                    newTag.setBackgroundResource(R.color.accent);
                    newTag.setTextColor(CommonUtils.getColorCompat(context, R.color.white));
                    newTag.setText(context.getString(R.string.new_));
                } else {
                    newTag.setVisibility(View.GONE);
                }
            } else {
                // For posts 30 days or older, the date is hidden and the same tag view is reused
                // as an accent-coloured "older" label on a transparent background.
                newTag.setVisibility(View.VISIBLE);
                newTag.setBackgroundResource(R.color.transparent);
                newTag.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                postDate.setVisibility(View.GONE);
                newTag.setText(context.getString(R.string.older));
            }

            ratingBar.setRating((float) product.getRatingValue());

            // An effectively final copy is needed so the anonymous click listener can capture the
            // type code.
            int finalDrawableType = drawableType;
            listItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Casts the clicked view's context to AppCompatActivity, so this row must be
                    // hosted inside one.
                    IntentUtils.goToProductDetailActivity(
                            (AppCompatActivity) view.getContext(),
                            null,
                            "" + product.getId(),
                            finalDrawableType,
                            "" + product.getProductId(),
                            ""
                    );
                }
            });
        }
    }

    /**
     * The row for topic posts. It shows either a picture post or a coloured text-only question,
     * with like, comment, view and share controls.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder  {

        private LinearLayout      newsLayout;
        Context            context;
        private ImageView  userProfile, showImage;
        private TextView profileLetter;
        private TextView  userName, address, productDescription, fontOptions;
        private ImageView optionsIcon;
        private TextView  questionPostedDate, title, newsDescription, likeLabel, commentLabel, viewsLabel;
        private LinearLayout likeLayout, commentLayout, shareLayout;
        private TextView     likeCount, commentCount, viewCount;

        private TextView questionText;

        public QuestionViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            LinearLayout questionLayout = itemView.findViewById(R.id.llParentQuestion);
            newsLayout = itemView.findViewById(R.id.llParentNews);

            userProfile         = itemView.findViewById(R.id.imgUserProfile);
            showImage           = itemView.findViewById(R.id.imgShow);
            profileLetter       = itemView.findViewById(R.id.ftvProfile);
            userName            = itemView.findViewById(R.id.tvUserName);
            address             = itemView.findViewById(R.id.tvAddress);
            productDescription  = itemView.findViewById(R.id.tvProductDescription);
            fontOptions         = itemView.findViewById(R.id.tvFontOptions);
            optionsIcon         = itemView.findViewById(R.id.ivOptions);
            questionPostedDate  = itemView.findViewById(R.id.tvQuestionPostedDate);
            title               = itemView.findViewById(R.id.tvTitle);
            newsDescription     = itemView.findViewById(R.id.tvNewsDescription);
            TextView postedDate = itemView.findViewById(R.id.tvPostedDate);
            questionText        = itemView.findViewById(R.id.tvQuestion);
            likeLayout          = itemView.findViewById(R.id.llLike);
            commentLayout       = itemView.findViewById(R.id.llComment);
            LinearLayout viewsLayout = itemView.findViewById(R.id.llViews);
            shareLayout         = itemView.findViewById(R.id.llShare);
            likeLabel           = itemView.findViewById(R.id.ftvLike);
            commentLabel        = itemView.findViewById(R.id.ftvComment);
            viewsLabel          = itemView.findViewById(R.id.ftvViews);
            TextView ftvShareView = itemView.findViewById(R.id.ftvShare);
            likeCount           = itemView.findViewById(R.id.tvLike);
            commentCount        = itemView.findViewById(R.id.tvComment);
            viewCount           = itemView.findViewById(R.id.tvViews);
            TextView tvShareView = itemView.findViewById(R.id.tvShare);
            View likeView       = itemView.findViewById(R.id.viewLike);
            View commentView    = itemView.findViewById(R.id.viewComment);
            View viewsView      = itemView.findViewById(R.id.viewViews);

            // Admins get selectable text and a visible options icon. Nothing here hides the icon
            // again for other users.
            if (AdminUtils.isAdmin()) {
                if (newsDescription != null) newsDescription.setTextIsSelectable(true);
                if (title != null) title.setTextIsSelectable(true);
                if (questionText != null) questionText.setTextIsSelectable(true);
                if (optionsIcon != null) optionsIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fills in the row from the TopicModel held in the item. It then wires the delete, detail,
         * share and like actions to the listener, using the item index given by onBindViewHolder.
         */
        public void bind(final int position, final MixFeedItem item) {

            TopicModel topic = (TopicModel) item.getData();

            title.setText(CommonUtils.extractPrimaryPart(topic.getTopicName()));

            // Picture topics show the news layout with a 4:3 image from the topic image URL.
            // Topics without a picture show the coloured question text and a 2:1 asset image keyed
            // by postId.
            if(topic.getHasPicture()) {
                newsLayout.setVisibility(View.VISIBLE);
                questionText.setVisibility(View.GONE);
                showImage.setBackgroundResource(R.drawable.round_corner);
                CommonUtils.resizeViewByRatio(context, showImage, 1.0f, 4f / 3f);
                String imageUrl = ApiUrls.getTpImageUrl(""+topic.getTopicId(), false);
                ImageUtils.downloadImageWithGlide(context, imageUrl, showImage, R.drawable.m_default_gray_leaf_96_np, true, null);
            }  else {
                newsLayout.setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);
                showImage.setBackgroundResource(0);
                CommonUtils.resizeViewByRatio(context.getApplicationContext(), showImage, 2.0f, 1.0f);
                ImageUtils.loadImageFromAsset(context.getApplicationContext(), ""+topic.getPostId(), showImage);
            }

            // Uses the singular label only when the count is exactly 1, so 0 gives "0" with the
            // plural label.
            likeCount.setText(topic.getLikeCount() == 1 ? topic.getLikeCount() + " " + context.getString(R.string.like) : topic.getLikeCount() + " " + context.getString(R.string.likes));

            // For admins, the options icon is filled with the post's asset image, keyed by postId.
            if (AdminUtils.isAdmin()) {
                ImageUtils.loadImageFromAsset(context, ""+topic.getPostId(), optionsIcon);
            }

            profileLetter.setTextColor(profileColors[position % profileColors.length]);
            // The question background cycles through questionColors by item index, just as the
            // letter cycles through profileColors.
            questionText.setBackgroundColor(questionColors[position % questionColors.length]);
            userName.setText(topic.getUserName() + " " + topic.getLastName());

            String  address        = topic.getLocationName();
            String  questionString = CommonUtils.extractPrimaryPart(topic.getTopicName());
            String  description    = topic.getTopicDesc();

            if (LangUtils.isNonEnglish) {
                address = topic.getLocationLocalName();
            }

            this.address.setText(address);

            // The title text is still set, but the view is hidden, so this row only shows the
            // description.
            title.setText(questionString);
            title.setVisibility(View.GONE);

            // The description is used trimmed in both the question and news views, so it must not
            // be null.
            questionText.setText(description.trim());

            newsDescription.setText(description.trim());
            newsDescription.setVisibility(View.VISIBLE);
            productDescription.setVisibility(View.GONE);

            commentCount.setText(topic.getCommentCount() == 1 ? topic.getCommentCount() + " " + context.getString(R.string.comment) : topic.getCommentCount() + " " + context.getString(R.string.comments));
            viewCount.setText(String.valueOf(topic.getViewCount()));

            questionPostedDate.setText(DateUtils.formatEngagementDate(topic.getTopicTime()));

            CommonUtils.resizeViewByRatio(context, userProfile, 5.5f, 1);
            // The profile photo starts hidden with the letter showing. The download callback below
            // swaps them if an image arrives.
            userProfile.setVisibility(View.GONE);
            profileLetter.setVisibility(View.VISIBLE);
            String imageUrl = ApiUrls.getDpImageUrl("" + topic.getUserId(), true);
            ImageUtils.downloadImageWithGlide(context, imageUrl, userProfile,R.drawable.app_logo_round,false,new ImageUtils.ResultCallback() {
                @Override
                public void onResult(boolean b) {

                    if(b) {
                        userProfile.setVisibility(View.VISIBLE);
                        profileLetter.setVisibility(View.GONE);
                    } else {
                        userProfile.setVisibility(View.GONE);
                        profileLetter.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Only the topic's own poster, matched case-insensitively by uid, gets the options
            // control, and only while the topic has no comments.
            if (SavedUserDetails.getInstance().getUid().equalsIgnoreCase("" + topic.getUserId())) {
                if (topic.getCommentCount() > 0) {
                    // can't delete
                    fontOptions.setVisibility(View.GONE);
                    fontOptions.setOnClickListener(null);
                } else {
                    // can delete
                    fontOptions.setVisibility(View.VISIBLE);
                    fontOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.showPopupMenu(
                                    context, v,
                                    new String[]{
                                            context.getString(R.string.Delete)
                                    },
                                    new DialogUtils.ActionSheetCallback() {
                                        @Override
                                        public void onItemSelected(int pos) {
                                            // The popup has a single entry, so any selection
                                            // requests deletion of this item index.
                                            listener.onDelete(position,item);
                                        }
                                    });
                        }
                    });
                }
            } else {
                fontOptions.setVisibility(View.GONE);
                fontOptions.setOnClickListener(null);
            }
            // One listener is shared by the comment area, the image and the question text, and
            // each of them opens the detail view.
            View.OnClickListener detailClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOpenDetail(position,item);
                }
            };

            commentLayout.setOnClickListener(detailClickListener);
            showImage.setOnClickListener(detailClickListener);

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes newsLayout as the view to share, even for text-only questions where
                    // that layout is hidden.
                    listener.onShare(position,item,newsLayout);
                }
            });
            // like
            boolean myLike = AppPreferences.getInstance().getBoolean("MixFeedAdapter", AppPreferences.getInstance().likeKey(""+topic.getTopicId()), false);
            // The like counter is highlighted and its tap removed only when the count is above
            // zero and the local flag marks this topic as liked, which blocks a second like from
            // this row.
            if (topic.getLikeCount() > 0 && myLike) {
                likeLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                likeCount.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                likeLayout.setOnClickListener(null);
            } else {
                likeLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                likeCount.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onLike(position,item);
                    }
                });
            }
            // question text
            questionText.setOnClickListener(detailClickListener);
            // comment
            boolean myComment = AppPreferences.getInstance().getBoolean("MixFeedAdapter", AppPreferences.getInstance().commentKey(""+topic.getTopicId()), false);
            // Comments use the same rule: a positive count plus the local comment flag turns the
            // counter accent-coloured.
            if (topic.getCommentCount() > 0 && myComment) {
                commentLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                commentCount.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            } else {
                commentLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                commentCount.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
            }
            // view
            boolean myView = AppPreferences.getInstance().getBoolean("MixFeedAdapter", AppPreferences.getInstance().viewsKey(""+topic.getTopicId()), false);
            // Views follow the same highlight rule. No tap action is attached to them.
            if (topic.getViewCount() > 0 && myView) {
                viewsLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                viewCount.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            } else {
                viewsLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                viewCount.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
            }

            // Runs after the owner-delete setup on the same fontOptions view. Its callback casts
            // the context to MixFeedActivity, so the adapter must be created with that activity.
            AdminUtils.bindPostActions(context, fontOptions, "", topic, new AdminUtils.AdminActionCallback() {
                @Override
                public void onAction() {
                    ((MixFeedActivity) context).onItemDeleted(position,item);
                }
            }, false);
        }
    }

    /**
     * The row for video stories. It shows a thumbnail, title and counters, and hides its comment
     * area when built.
     */
    public class StoryViewHolder extends RecyclerView.ViewHolder  {

        private Context            context;
        private LinearLayout parentLayout;
        private TextView     storyTitle, postedDate, fontOptions, likeLabel, viewsLabel;
        private ImageView    storyImage, storyPlayIcon;
        private LinearLayout likeLayout, commentLayout, shareLayout;
        private TextView     likeCount, commentCount, viewCount;
        private View         commentDivider;

        public StoryViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            parentLayout    = itemView.findViewById(R.id.llParent);
            storyTitle      = itemView.findViewById(R.id.tvStoryTitle);
            postedDate      = itemView.findViewById(R.id.tvPostedDate);
            storyImage      = itemView.findViewById(R.id.imgStory);
            storyPlayIcon   = itemView.findViewById(R.id.imgStoryPlay);
            fontOptions     = itemView.findViewById(R.id.tvFontOptions);
            likeLayout      = itemView.findViewById(R.id.llLike);
            commentLayout   = itemView.findViewById(R.id.llComment);
            shareLayout     = itemView.findViewById(R.id.llShare);
            likeLabel       = itemView.findViewById(R.id.ftvLike);
            viewsLabel      = itemView.findViewById(R.id.ftvViews);
            likeCount       = itemView.findViewById(R.id.tvLike);
            commentCount    = itemView.findViewById(R.id.tvComment);
            viewCount       = itemView.findViewById(R.id.tvViews);
            commentDivider  = itemView.findViewById(R.id.viewComment);
            LinearLayout buttonContainer = itemView.findViewById(R.id.layoutButtonContainer);

            // hide unnecessary parts
            commentLayout.setVisibility(View.GONE);
            // The comment area and its divider are hidden once per holder, because bind never
            // shows them again.
            commentDivider.setVisibility(View.GONE);
        }

        /**
         * Sizes the thumbnail to 4:3 and wires share, detail and like. It then fills the counters
         * and title from the topic.
         */
        public void bind(final int position, final MixFeedItem item) {
            TopicModel topic = (TopicModel) item.getData();
            CommonUtils.resizeViewByRatio(context, storyImage, 1.0f, 4f / 3f);

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the whole story layout.
                    listener.onShare(position,item,parentLayout);
                }
            });

            View.OnClickListener detailListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOpenDetail(position,item);
                }
            };

            storyPlayIcon.setOnClickListener(detailListener);

            // The query value taken from the topic link is turned into a YouTube thumbnail URL for
            // the story image.
            String url = extractQueryValue(topic.getTopicLink());
            ImageUtils.downloadImageWithGlide(context, CommonUtils.youtubeThumbnailUrl(url), storyImage, R.drawable.m_default_gray_leaf_96_np, true, null);

            // Like
            boolean isLiked = AppPreferences.getInstance().getBoolean("MixFeedAdapter", AppPreferences.getInstance().likeKey("" + topic.getTopicId()), false);
            // Unlike question rows, the local flag alone decides the highlight here, with no check
            // that the like count is positive.
            if (isLiked) {
                likeLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                likeCount.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                likeLayout.setOnClickListener(null);
            } else {
                likeLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                likeCount.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLike(position, item);
                    }
                });
            }

            // View
            boolean isViewed = AppPreferences.getInstance().getBoolean("MixFeedAdapter", AppPreferences.getInstance().viewsKey("" + topic.getTopicId()), false);
            if (isViewed) {
                viewsLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
                viewCount.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            } else {
                viewsLabel.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
                viewCount.setTextColor(CommonUtils.getColorCompat(context, R.color.emphasis_low));
            }
            // Comment
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOpenDetail(position,item);
                }
            });

            // Deletion through the admin actions requires the context to be a MixFeedActivity, the
            // same as in question rows.
            AdminUtils.bindPostActions(context, fontOptions, "", topic, new AdminUtils.AdminActionCallback() {
                @Override
                public void onAction() {
                    ((MixFeedActivity) context).onItemDeleted(position,item);
                }
            }, false);

            // The title and counters are set after the listeners. The singular label is used only
            // for a count of exactly 1.
            storyTitle.setText(CommonUtils.extractPrimaryPart(topic.getTopicName()));

            postedDate.setText(DateUtils.formatEngagementDate(topic.getTopicTime()));
            likeCount.setText(topic.getLikeCount() == 1 ? topic.getLikeCount() + " " + context.getString(R.string.like) : topic.getLikeCount() + " " + context.getString(R.string.likes));
            commentCount.setText(topic.getCommentCount() == 1 ? topic.getCommentCount() + " " + context.getString(R.string.comment) : topic.getCommentCount() + " " + context.getString(R.string.comments));
            viewCount.setText(String.valueOf(topic.getViewCount()));
        }
    }

}
