/*
 * Shows PersonModel entries as product cards with an asset image, English and local names, and
 * subscribe, unsubscribe and chat actions reported to a ProductListener by position. Whether the
 * subscribe area appears is fixed by showSubscribe when each holder is created. Each row's
 * subscribe label, its color and the visibility of the my-crop tag follow the model's selected
 * flag. setProducts replaces the whole list and refreshes every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.PersonModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>{
    private Context context;
    private List<PersonModel> products;
    private ProductListener listener;
    /**
     * Read only when holders are created, in onCreateViewHolder.
     */
    private boolean showSubscribe;

    public interface ProductListener {
        void onProductImageClick(int position);
        void onSubscribeClick(int position);
        void onChatClick(int position);
        void onUnsubscribeClick(int position);
    }

    public ProductListAdapter(Context context, List<PersonModel> products, ProductListener listener, boolean showSubscribe) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        this.showSubscribe = showSubscribe;
    }

    @Override
    public int getItemCount() {
        int num = 0;
        // A null list counts as zero rows.
        num += (products != null) ? products.size() : 0;
        return num;
    }

    public void setProducts(List<PersonModel> products) {
        this.products = products;
        // A full refresh, since the new list may differ in any row.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_article, parent, false);
        return new ProductViewHolder(view, showSubscribe);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        // Resizing runs on every bind with the ratio arguments 3.2 and 1.
        CommonUtils.resizeViewByRatio(context, holder.productImage, 3.2f, 1);
        final PersonModel product = products.get(position);

        // The asset name is m_ followed by the profile id.
        ImageUtils.loadImageFromAsset(context, "m_" + product.getProfileId(),
                holder.productImage);

        holder.nameText.setText(product.getEnglishName());
        holder.nativeNameText.setText(product.getLocalName());
        // The count is a string: null or "0" hides it, "1" uses the singular member label, and
        // anything else uses the plural, so "12" becomes 12 followed by the members label.
        String countStr = product.getMembers();
        if(countStr == null || countStr.equals("0")){
            holder.memberCountText.setVisibility(View.GONE);
        }else{
            holder.memberCountText.setVisibility(View.VISIBLE);
            if(countStr.equals("1")) {
                holder.memberCountText.setText(countStr + " " + context.getString(R.string.member));
            }else{
                holder.memberCountText.setText(countStr + " " + context.getString(R.string.members));
            }
        }
        holder.memberCountText.setVisibility(View.GONE);
        // Selected rows get an unsubscribe label in gray plus the my-crop tag, and others get
        // subscribe in the accent color; both branches set each field because holders are
        // recycled.
        if(product.getSelected()) {
            holder.subscribeText.setText(context.getString(R.string.unsubscribe));
            holder.subscribeText.setTextColor(CommonUtils.getColorCompat(context, R.color.gray500_b));
            holder.chatText.setVisibility(View.VISIBLE);
            holder.myCropTag.setVisibility(View.VISIBLE);
        }else{
            holder.subscribeText.setText(context.getString(R.string.subscribe));
            holder.subscribeText.setTextColor(CommonUtils.getColorCompat(context, R.color.accent));
            holder.chatText.setVisibility(View.GONE);
            holder.myCropTag.setVisibility(View.GONE);
        }
        holder.chatText.setVisibility(View.GONE);
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductImageClick(position);
            }
        });
        holder.subscribeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read from the captured model at click time, so a model changed after
                // binding still routes to the matching callback.
                if(!product.getSelected())
                    listener.onSubscribeClick(position);
                else
                    listener.onUnsubscribeClick(position);
            }
        });
        holder.chatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChatClick(position);
            }
        });
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, nativeNameText, memberCountText, subscribeText, myCropTag, chatText;
        ImageView productImage;
        LinearLayout subscribeLayout;
        View divider;

        public ProductViewHolder(View view, boolean showSubscribe) {
            super(view);
            TextView contextMenuText = view.findViewById(R.id.ftvContextMenu);
            chatText = view.findViewById(R.id.ftvChat);
            nameText = view.findViewById(R.id.tvProductName);
            subscribeText = view.findViewById(R.id.tvSubscribe);
            myCropTag = view.findViewById(R.id.tvTagMyCrop);
            nativeNameText = view.findViewById(R.id.tvProductNameNative);
            memberCountText = view.findViewById(R.id.tvMemberCount);
            productImage = view.findViewById(R.id.ivProduct);

            RelativeLayout parentLayout = view.findViewById(R.id.rlParent);
            // With subscribe hidden, the layout and divider are looked up and hidden here;
            // otherwise those two fields stay null.
            if(!showSubscribe){
                subscribeLayout = view.findViewById(R.id.llSubscribe);
                divider = view.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);
                subscribeLayout.setVisibility(View.GONE);
            }

        }

    }
}
