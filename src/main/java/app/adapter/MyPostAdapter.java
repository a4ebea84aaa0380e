/*
 * Shows a user's own product posts in a RecyclerView, binding each Product into one row with its
 * tags, image, post date, price, quantity, location and variant name. The adapter keeps the
 * caller's list object itself, so the add, remove and clear helpers change that same list, and the
 * caller must notify the adapter afterwards. The userAction value given at construction decides
 * whether a row image is downloaded from one of two server URLs or loaded from a bundled asset.
 * Row, edit and delete taps are passed on as action codes 2, 1 and 0, with the row position, to
 * the PostActionListener set through setListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.MyPostActivity;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.UnitOfMeasurementUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Customised class extends from <code>RecyclerView.Adapter</code>.
 *
 * This MyPostAdapter is designed to handle
 * by passing List of Product objects in the constructor.
 *
 * It handles the onClick operations of the item layout and the [edit], [delete] buttons.
 * There is a required interface <code>MyPostActivity.PostActionListener</code>
 *
 */
public class MyPostAdapter extends RecyclerView.Adapter<MyPostAdapter.MyPostViewHolder> {
    /**
     * This is the same list object the caller passed in, with no copy made, so changes made here
     * and by the caller are shared.
     */
    private List<Product> products;
    /**
     * Chooses the image source during binding: when the product has a picture, 3 and 2 pick the
     * two download URLs, and any other value uses the bundled asset image.
     */
    private int userAction;
    /**
     * Stays null until setListener is called; the click handlers call it without a check, so it
     * must be set before any row is tapped.
     */
    private MyPostActivity.PostActionListener postActionListener;
    /**
     * Used for Glide loads, asset loads, and string and unit-label lookups; image downloads are
     * skipped once it reports being destroyed.
     */
    private Activity activity;
    /**
     * Created once with the pattern dd/MM/yyyy and reused for every row; each product's id is
     * passed to Date as milliseconds and shown as the post date.
     */
    private SimpleDateFormat sdf;

    public MyPostAdapter(final List<Product> products, final int userAction, final Activity activity) {
        this.products = products;
        this.userAction = userAction;
        this.activity = activity;
        sdf = new SimpleDateFormat("dd/MM/yyyy");
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public Product getProduct(final int position) {
        return products.get(position);
    }

    /**
     * Removes by index without telling RecyclerView, so the caller must follow with a notify call
     * to keep rows and positions in step.
     */
    public void removeProduct(final int position) {
        products.remove(position);
    }

    /**
     * Like removeProduct and addProduct, this only changes the shared list and sends no change
     * event.
     */
    public void clearProducts() {
        products.clear();
    }

    public void addProduct(final Product product) {
        products.add(product);
    }

    /**
     * Setting the data from one product object to layout_my_product_list_item layout.
     *
     * @param holder       The view holder which holds the reference of {@code layout_my_product_list_item}
     * @param position     Position of particular {@link Product} object
     */
    @Override
    public void onBindViewHolder(final MyPostViewHolder holder, final int position) {
        // The tags below are set to VISIBLE or GONE in both branches, because a recycled holder
        // may still show the previous row's tags.
        final Product product = products.get(position);

        //region //_________ Organic Tag _________
        if(product.isOrganic())
            holder.organicTag.setVisibility(View.VISIBLE);
        else
            holder.organicTag.setVisibility(View.GONE);
        //endregion Organic Tag

        //region //_________ R Free Tag _________
        if(product.isRFree())
            holder.rFreeTag.setVisibility(View.VISIBLE);
        else
            holder.rFreeTag.setVisibility(View.GONE);
        //endregion R Free Tag

        //region //_________ FPO Tag _________
        if(product.isFpo())
            holder.fpoTag.setVisibility(View.VISIBLE);
        else
            holder.fpoTag.setVisibility(View.GONE);
        //endregion FPO Tag

        //region //_________ Image _________
        holder.productImage.setImageResource(0);
        // The image was cleared just above, so a recycled holder does not keep showing the
        // previous product's picture while the new one loads.
        Logger.log("MyPostAdapter", "onBindViewHolder >> position: " + position + " >> " +
                "(product.getHasPic(): " + product.hasPic() + " >> " +
                "userAction: " + userAction + " >> " +
                "product.getId(): " + product.getId() + " >> " +
                "product.getProductId(): " + product.getProductId());

        // A download happens only when the product has a picture and userAction is 3 or 2; every
        // other case, including a product with a picture under another action, falls through to
        // the asset image.
        if(product.hasPic() && (userAction == 3  || userAction == 2)) {
            if (userAction == 3) {
                // Activity.isDestroyed exists only from API 17, so older devices skip the check
                // and always start the load; on newer devices no Glide request is made for a
                // destroyed activity, and the image stays cleared.
                if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())
                    ImageUtils.downloadImageWithGlide(activity,
                            ApiUrls.getRpImageUrl("" + product.getId(), true),
                            holder.productImage, R.drawable.m_default_gray_leaf_96_np, true, null);
            } else if (userAction == 2) {
                if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())
                    ImageUtils.downloadImageWithGlide(activity,
                            ApiUrls.getSpImageUrl("" + product.getId(), true),
                            holder.productImage, R.drawable.m_default_gray_leaf_96_np, true, null);
            }
        }else{
            Logger.log("MyPostAdapter", position + " load image");
            // The numeric product id becomes the asset key: it is turned into text, passed through
            // replaceSuffix with 2 and "00", and prefixed with m_.
            String productId = String.valueOf(product.getProductId());
            productId = CommonUtils.replaceSuffix(productId, 2, "00");// Replace 01-0001 with 01-0000
            ImageUtils.loadImageFromAsset(activity, "m_" + productId,
                    holder.productImage);
        }
        //endregion Image

        //region //_________ Date _________
        holder.dateText.setText("" + sdf.format(new Date(product.getId())));
        //endregion Date

        //region //_________ Price _________
        if(product.getPriceUom() < 11) {
            // Unit codes below 11 use the unit text stored on the product, so uom 5 shows the ask
            // price followed by getUnitOfAskPrice; codes of 11 and above are resolved to a label
            // through UnitOfMeasurementUtils.
            holder.priceText.setText("\u20b9 " + product.getAskPrice() + "/" +
                product.getUnitOfAskPrice());
        }else {
            holder.priceText.setText("\u20b9 " + product.getAskPrice() + "/" +
                UnitOfMeasurementUtils.getUnitLabel(activity, product.getPriceUom()));
        }
        //endregion Price

        //region //_________ Quantity _________
        if(product.getQuantityUom() < 11) {
            // Uses the same split at 11 as the price: lower codes print the product's own quantity
            // unit, and higher ones print a label looked up for the quantity code.
            holder.quantityText.setText(activity.getString(R.string.quantity_colon) +
                product.getQuantity() + " " +
                product.getUnitOfQuantity());
        }else {
            holder.quantityText.setText(activity.getString(R.string.quantity_colon) +
                    product.getQuantity() + " " +
                    UnitOfMeasurementUtils.getUnitLabel(activity, product.getQuantityUom()));
        }
        //endregion Quantity

        //region //_________ Location _________
        String product_supply_address = product.getDefaultAddress();
        // The defaults are the main address and variant; when LangUtils.isNonEnglish is set, both
        // are replaced by their local forms together, so the two texts come from the same
        // language.
        String product_type = product.getVariant();
        if(LangUtils.isNonEnglish){
            product_supply_address = product.getLocalAddress();
            product_type = product.getVariantLocal();
        }
        holder.locationText.setText(product_supply_address);
        //endregion Location

        //region //_________ Variant(Product) Name _________
        holder.typeText.setText(product_type);
        //endregion Variant(Product) Name

        //region //_________ Layout's onClick Listener _________
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener captures the position given to this bind call; code 2 means the
                // row itself was tapped.
                postActionListener.onActionSelected(2, position);
            }
        });
        //endregion Layout's onClick Listener

        //region //_________ Button's onClick Listener _________
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 is sent for edit.
                postActionListener.onActionSelected(1, position);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 0 is sent for delete.
                postActionListener.onActionSelected(0, position);
            }
        });
        //endregion Button's onClick Listener
    }

    //region //_______ Handling the creation of new ViewHolder _______
    @Override
    public MyPostViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // inflate the layout
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        final View view = inflater.inflate(R.layout.layout_my_product_list_item, parent, false);
        return new MyPostViewHolder(view, parent.getContext());
    }
    //endregion Handling the creation of new ViewHolder ⬆

    public void setListener(final MyPostActivity.PostActionListener listener) {
        // Replaces any earlier listener; rows that are already bound use the new one, because
        // their handlers read this field when clicked.
        postActionListener = listener;
    }

    /**
     *  This Holder class holds the layout of layout_my_product_list_item
     *  for RecyclerView.Adapter to represent item detail layout.
     *
     *  This View Holder holds all the view components.
     *
     */
    public static class MyPostViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are looked up once in the constructor and then read on every bind.
         */
        public TextView  dateText, typeText, priceText, quantityText, locationText;
        public ImageView productImage;
        TextView       organicTag, rFreeTag, fpoTag;
        TextView         editButton, deleteButton;
        public LinearLayout itemLayout;

        public MyPostViewHolder(final View itemView, final Context context) {
            super(itemView);
            productImage = itemView.findViewById(R.id.img_product_icon);
            TextView     consumerName = itemView.findViewById(R.id.txt_consumer_name);
            priceText = itemView.findViewById(R.id.txt_product_price);
            quantityText = itemView.findViewById(R.id.txt_product_quantity);
            locationText = itemView.findViewById(R.id.tvLocation);
            dateText = itemView.findViewById(R.id.txt_product_post_date);
            typeText = itemView.findViewById(R.id.txt_product_type);
            itemLayout = itemView.findViewById(R.id.linear_product_list_item);
            LinearLayout editOrDeleteLayout = itemView.findViewById(R.id.llEditOrDelete);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            editButton = itemView.findViewById(R.id.btnEdit);
            organicTag = itemView.findViewById(R.id.tvTagOrganic);
            rFreeTag = itemView.findViewById(R.id.tvTagRFree);
            fpoTag = itemView.findViewById(R.id.tvTagFPO);

            // Resizes the image once per holder with the ratio arguments 4 and 1, so rebinding
            // does not repeat the work.
            CommonUtils.resizeViewByRatio(context, productImage, 4, 1);
        }//MyPostViewHolder
    }//MyPostViewHolder
}//MyPostAdapter
