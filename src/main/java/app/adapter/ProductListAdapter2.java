/*
 * Shows product posts in a RecyclerView. When AppController supplies banners, a banner row is
 * placed after every eight products. getItemCount, getItemViewType and onBindViewHolder share one
 * layout rule: every ninth row is a banner, and a row position maps back to a product index by
 * subtracting the banners before it. Product rows are filled by bindProduct, whose look depends on
 * mode, the admin-image flag, language and the post's age. Tapping a row opens the product detail
 * screen.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.UnitOfMeasurementUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * ProductListAdapter class is an adapter used to bind data with Product listing Screen.
 */
public class ProductListAdapter2
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Product> products;
    /**
     * Modes 2 and 3 load a product picture and other modes the poster's picture. The mode is also
     * passed on to the detail screen.
     */
    private int mode;
    private String screenName = "";
    private Activity activity;
    /**
     * When true, each row also shows the product's asset image in adminImage.
     */
    private boolean showAdminImage;
    private int[] colors;
    /**
     * Formats post dates as dd/MM/yyyy with the UK locale.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Read once in the constructor; when null, no banner rows are added.
     */
    private ArrayList<AdsBannerModel> banners = null;

    /**
     * Consturctor called to initialize the properties.
     *
     * @param activity      Context object of the calling activity.
     * @param mode          integer representing the product type.
     * @param screenName    String representing the name of the screen.
     * @param showAdminJoke will display image which consists details of admin.
     */
    public ProductListAdapter2(Activity activity,
                               int mode,
                               String screenName,
                               boolean showAdminJoke) {
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
        this.mode = mode;
        this.screenName = screenName;
        this.activity = activity;
        this.showAdminImage = showAdminJoke;
        banners = AppController.getInstance().getBanners();
        this.colors = activity.getResources().getIntArray(R.array.profile_colors);
    }

    // one banner slot is added for every eight products when banners are available
    @Override
    public int getItemCount() {
        // Example: 20 products with banners give 20 + 20/8 = 22 rows, with banners at positions 8
        // and 17.
        return (products != null) ? products.size()+(banners!=null?products.size()/8:0) : 0;
    }


    /**
     * Function used to set the products List.
     *
     * @param products List of Product.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    // Create new views
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType==TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_product_list_item,
                            parent, false);
            holder = new ProductHolder(itemView,parent.getContext());
        }
        else if (viewType == TYPE_BANNER){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_add_banner_in_cv,
                            parent, false);
            holder  = new BannerHolder(itemView);
        }
        return holder;
    }

    private void bindProduct(final ProductHolder holder, int position) {
        // position here is already a product index, converted by onBindViewHolder, not an adapter
        // position.
        final Product product = products.get(position);
        holder.profileText.setTextColor(colors[position % colors.length]);
        // Clears any picture left from a recycled row before the new image loads.
        holder.productIcon.setImageResource(0);

        // Each tag is set to visible or gone explicitly because holders are recycled.
        if (product.isOrganic()) {
            holder.organicTag.setVisibility(View.VISIBLE);
        } else {
            holder.organicTag.setVisibility(View.GONE);
        }
        if (product.isRFree()) {
            holder.rFreeTag.setVisibility(View.VISIBLE);
        } else {
            holder.rFreeTag.setVisibility(View.GONE);
        }
        if (product.isFpo()) {
            holder.fpoTag.setVisibility(View.VISIBLE);
        } else {
            holder.fpoTag.setVisibility(View.GONE);
        }
        holder.consumerName.setText(
                product.getUserName() + " " + product.getLastName()
        );
        Logger.log("Adapter", product.getUserName() + " " + product.getLastName());

        // Unit codes below 11 use the unit text stored on the product; codes of 11 and above take
        // a label from UnitOfMeasurementUtils. Quantity below follows the same rule.
        if (product.getPriceUom() < 11) {
            holder.priceText.setText("₹ " + product.getAskPrice() + "/" + product.getUnitOfAskPrice());
        } else {
            holder.priceText.setText("₹ " + product.getAskPrice() + "/" + UnitOfMeasurementUtils.getUnitLabel(activity, product.getPriceUom()));
        }

        if (product.getQuantityUom() < 11) {
            holder.quantityText.setText(activity.getString(R.string.quantity_colon) +
                    product.getQuantity() + " " + product.getUnitOfQuantity());
        } else {
            holder.quantityText.setText(activity.getString(R.string.quantity_colon) +
                    product.getQuantity() + " " + UnitOfMeasurementUtils.getUnitLabel(activity, product.getQuantityUom()));
        }

        String address = product.getDefaultAddress();
        String type = product.getVariant();
        // For non-English users, the local address and variant replace the default ones.
        if (LangUtils.isNonEnglish) {
            address = product.getLocalAddress();
            type = product.getVariantLocal();
        }

        holder.locationText.setText(address);
        holder.typeText.setText(type);

        // modes 2 and 3 show the product image, other modes the poster's profile picture
        if (mode == 2
                || mode == 3) {
            holder.productIcon.setVisibility(View.VISIBLE);
            holder.userIcon.setVisibility(View.GONE);
            String productId = String.valueOf(product.getProductId());
            Logger.log("PostListingAdapter", "onBindViewHolder >> position: " + position + " >> product.getHasPic(): " + product.hasPic());
            // With a picture, mode 2 downloads from getSpImageUrl and mode 3 from getRpImageUrl,
            // keyed by the post id, with a gray leaf drawable as default. Without one, a bundled
            // asset is used.
            if (product.hasPic()) {
                if (mode == 2) {
                    ImageUtils.downloadImageWithGlide(activity,
                            ApiUrls.getSpImageUrl(product.getId() + "", true),
                            holder.productIcon,
                            R.drawable.m_default_gray_leaf_96_np,
                            true,
                            null);
                } else {
                    ImageUtils.downloadImageWithGlide(activity,
                            ApiUrls.getRpImageUrl(product.getId() + "", true),
                            holder.productIcon,
                            R.drawable.m_default_gray_leaf_96_np,
                            true,
                            null);
                }
            } else {
                // The asset fallback name is "m_" plus the product id after
                // CommonUtils.replaceSuffix with 2 and "00".
                productId = CommonUtils.replaceSuffix(productId, 2, "00");
                Logger.log("PostListingAdapter", " productId:" + productId);
                ImageUtils.loadImageFromAsset(activity, "m_" + productId, holder.productIcon);

            }
        } else {
            holder.productIcon.setVisibility(View.GONE);
            holder.userIcon.setVisibility(View.VISIBLE);
            holder.userIcon.setVisibility(View.GONE);
            // The placeholder text is shown first; the download callback swaps in the profile
            // picture only when the load succeeds.
            holder.profileText.setVisibility(View.VISIBLE);
            ImageUtils.downloadImageWithGlide(activity,
                    ApiUrls.getDpImageUrl(product.getUserId() + "", false),
                    holder.userIcon,
                    R.drawable.app_logo_round,
                    false,
                    new ImageUtils.ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                holder.userIcon.setVisibility(View.VISIBLE);
                                holder.profileText.setVisibility(View.GONE);
                            } else {
                                holder.userIcon.setVisibility(View.GONE);
                                holder.profileText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }


        if (showAdminImage) {
            holder.adminImage.setVisibility(View.VISIBLE);
            String productId = String.valueOf(product.getProductId());

            productId = CommonUtils.replaceSuffix(productId, 2, "00");
            // Uses the same "m_" asset naming as the product icon fallback.
            ImageUtils.loadImageFromAsset(activity, "m_" + productId, holder.adminImage);
        }

        Calendar postDate = Calendar.getInstance();
        // The post id is read as an epoch-millisecond timestamp of the post.
        postDate.setTimeInMillis(product.getId());

        Calendar today = Calendar.getInstance();

        // posts younger than 30 days show their date, younger than 7 days also the "new" tag
        if (today.getTimeInMillis() - postDate.getTimeInMillis()
                < TimeUnit.DAYS.toMillis(30L)) {

            String postDateStr = dateFormat.format(postDate.getTime());
            holder.postDateText.setVisibility(View.VISIBLE);
            holder.postDateText.setText(postDateStr);

            // Example: a post 10 days old shows its date with no tag, and one 3 days old shows
            // both the date and the "new" tag.
            if (today.getTimeInMillis() - postDate.getTimeInMillis()
                    < TimeUnit.DAYS.toMillis(7L)) {
                holder.newTag.setVisibility(View.VISIBLE);
                holder.newTag.setBackgroundResource(R.color.accent);
                holder.newTag.setTextColor(CommonUtils.getColorCompat(activity, R.color.white));
                holder.newTag.setText(activity.getString(R.string.new_));
            } else {
                holder.newTag.setVisibility(View.GONE);
            }
        } else {
            // Posts 30 days or older hide the date and show the "older" label in accent-colored
            // text on a transparent background.
            holder.newTag.setVisibility(View.VISIBLE);
            holder.newTag.setBackgroundResource(R.color.transparent);
            holder.newTag.setTextColor(CommonUtils.getColorCompat(activity, R.color.accent));
            holder.postDateText.setVisibility(View.GONE);
            holder.newTag.setText(activity.getString(R.string.older));
        }

        holder.ratingBar.setRating((float) product.getRatingValue());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects the row's context to be an AppCompatActivity. The post id,
                // mode, product id and screen name are passed to the detail screen.
                IntentUtils.goToProductDetailActivity((AppCompatActivity) v.getContext(), null, product.getId() + "",
                        mode, product.getProductId() + "", screenName);
            }
        });
    }

    /**
     * View type codes shared by onCreateViewHolder and getItemViewType.
     */
    private static final int TYPE_ITEM = 12;
    private static final int TYPE_BANNER = 13;

    @Override
    public int getItemViewType(int position) {
        // Rows where position+1 is a multiple of 9 are banners, so positions 8, 17, 26 and so on.
        return banners!=null? ((position+1) % 9 == 0? TYPE_BANNER: TYPE_ITEM): TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adaptorPosition;
        if (banners!=null){
            // position/9 counts the banner rows before this position; for a banner row, it is also
            // that banner's index. Example: position 9 gives product 8, and position 17 gives
            // banner index 1, taken modulo the banner count so banners repeat when slots outnumber
            // them.
            adaptorPosition = position/9;
        } else
            adaptorPosition = 0;

        Logger.log("PostListingAdapter",
                "onBindViewHolderrr >> position: " + position+" >> bannerCount: "+adaptorPosition);

        if (holder instanceof ProductHolder)
            bindProduct((ProductHolder) holder, position-adaptorPosition);
        else if (holder instanceof BannerHolder)
        CommonUtils.buildBannerView(activity, banners.get(adaptorPosition % banners.size()),
                ((BannerHolder) holder).bannerImage, "search");

    }

    /**
     * View holder represents the product item in the RecyclerView.
     */
    public static class ProductHolder extends RecyclerView.ViewHolder {

        /**
         * Public so that code outside the adapter can reach the row views.
         */
        public ImageView productIcon;
        public ImageView adminImage;
        public ImageView userIcon;
        public TextView consumerName;
        public TextView priceText;
        public TextView quantityText;
        public TextView locationText;
        public TextView postDateText;
        public TextView typeText;
        public LinearLayout itemLayout;
        public TextView profileText;
        public TextView organicTag;
        public TextView rFreeTag;
        public TextView fpoTag;
        public TextView newTag;
        public RatingBar ratingBar;


        // Initialize fonticon and other views of layout in ViewHolder class.
        public ProductHolder(View itemView, Context context) {
            super(itemView);
            productIcon = itemView.findViewById(R.id.img_product_icon);
            adminImage = itemView.findViewById(R.id.ivProdImgForAdmin);
            userIcon = itemView.findViewById(R.id.img_user_icon);
            consumerName = itemView.findViewById(R.id.txt_consumer_name);
            priceText = itemView.findViewById(R.id.txt_product_price);
            quantityText = itemView.findViewById(R.id.txt_product_quantity);
            locationText = itemView.findViewById(R.id.tvUserLocation);
            postDateText = itemView.findViewById(R.id.txt_product_post_date);
            typeText = itemView.findViewById(R.id.txt_product_type);
            itemLayout = itemView.findViewById(R.id.linear_product_list_item);
            profileText = itemView.findViewById(R.id.ftvProfile);
            organicTag = itemView.findViewById(R.id.tvTagOrganic);
            rFreeTag = itemView.findViewById(R.id.tvTagRFree);
            fpoTag = itemView.findViewById(R.id.tvTagFPO);
            newTag = itemView.findViewById(R.id.tvTagNew);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            // Both icons get the same ratio arguments, so switching between them keeps the row
            // layout unchanged.
            CommonUtils.resizeViewByRatio(context, productIcon, 5.5f, 1f);
            CommonUtils.resizeViewByRatio(context, userIcon, 5.5f, 1f);
        }

    }

    /**
     * Static and shared with BannerAdapter, which binds the same banner layout.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {

        ImageView bannerImage;
        CardView bannerCard;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.ivBanner);
            bannerCard = itemView.findViewById(R.id.cvBanner);

        }
    }

}
