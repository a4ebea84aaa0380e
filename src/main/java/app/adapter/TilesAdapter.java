/*
 * Fills a grid of tiles from either a product list or a location list, chosen by the type passed
 * to the constructor: 1 selects products, and any other value selects locations. The tile model's
 * tile type picks a single layout for every row, with 1 giving image tiles and anything else
 * giving text tiles. onBindViewHolder sends each position to one of three bind helpers. Each
 * helper fills the English and native names, shows a count only when the page type is 1, and
 * forwards taps to TileClickListener with the position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.CategoryWiseProductModel;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.Logger;

import java.util.List;

public class TilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private TilesModel tilesModel;
    /**
     * Decides both the item count and which list is bound. The list it does not select is never
     * read.
     */
    private int dataType;
    private List<CategoryWiseProductModel> products;
    private List<LocationModel> locations;
    private TileClickListener listener;

    public TilesAdapter(Context context, TilesModel model, int type, List<CategoryWiseProductModel> products, List<LocationModel> locations, TileClickListener listener) {
        this.context = context;
        this.tilesModel = model;
        this.dataType = type;
        this.products = products;
        this.locations = locations;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder vh;

        // getItemViewType is not overridden, so every holder uses the same layout, decided only by
        // tilesModel. The bind casts rely on this choice not changing while the adapter lives.
        if (tilesModel.getTileType() == 1) {
            View v = inflater.inflate(R.layout.item_gv_image_tile, null);
            vh = new ImageTileHolder(v, context);
        } else {
            View v = inflater.inflate(R.layout.item_gv_text_tile, null);
            vh = new TextTileHolder(v);
        }

        return vh;
    }

    @Override
    public int getItemCount() {
        // The selected list must be non-null. For example, with dataType 2 and 5 locations there
        // are 5 tiles, whatever size products has.
        return dataType == 1 ? products.size() : locations.size();
    }

    public static class ImageTileHolder extends RecyclerView.ViewHolder {
        TextView countText, engText, nativeText;
        ImageView productImage;
        RelativeLayout parentLayout;

        public ImageTileHolder(View itemView, Context context) {
            super(itemView);
            productImage = itemView.findViewById(R.id.ivProduct);
            countText = itemView.findViewById(R.id.tvCount);
            engText = itemView.findViewById(R.id.tvTileEngText);
            nativeText = itemView.findViewById(R.id.tvTileNativeText);
            parentLayout = itemView.findViewById(R.id.parentLayout);

            // Runs once per holder, so the image size is set when the holder is created rather
            // than on each bind.
            CommonUtils.resizeViewByRatio(context, productImage, 2.5f, 1.0f);
        }
    }

    public static class TextTileHolder extends RecyclerView.ViewHolder {
        TextView countText, engText, nativeText;
        RelativeLayout parentLayout;

        public TextTileHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.tvCount);
            engText = itemView.findViewById(R.id.tvTileEngText);
            nativeText = itemView.findViewById(R.id.tvTileNativeText);
            parentLayout = itemView.findViewById(R.id.parentLayout);
        }
    }

    /**
     * Binds a product to an image tile. The picture is loaded from app assets, named by the id
     * that CommonUtils.generateProductId returns for the product.
     */
    private void bindImageTile(ImageTileHolder holder, CategoryWiseProductModel product, final int position) {
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is what the listener gets. The listener
                // receives no model, so it must look the item up in its own copy of the list.
                listener.onTileClicked(position);
            }
        });
        ImageUtils.loadImageFromAsset(context, "" + CommonUtils.generateProductId(product.getProductId()), holder.productImage);
        holder.engText.setText(product.getProductName());
        holder.nativeText.setText(product.getNativeProductName());
        // A page type of 1 shows the count, and any other page type empties the text. Setting an
        // empty text also clears any count left in a recycled holder.
        if (tilesModel.getPageType() == 1)
            holder.countText.setText("" + product.getCount());
        else
            holder.countText.setText("");
    }

    private void bindTextTile(TextTileHolder holder, CategoryWiseProductModel product, final int position) {
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTileClicked(position);
            }
        });

        holder.engText.setText(product.getProductName());
        holder.nativeText.setText(product.getNativeProductName());
        if (tilesModel.getPageType() == 1)
            holder.countText.setText("" + product.getCount());
        else
            holder.countText.setText("");
    }

    /**
     * Binds a location to a text tile, following the same rules as bindTextTile but with location
     * names and count.
     */
    private void bindLocationTile(TextTileHolder holder, LocationModel location, final int position) {
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTileClicked(position);
            }
        });

        holder.engText.setText(location.getLocationName());
        holder.nativeText.setText(location.getNativeLocationName());
        if (tilesModel.getPageType() == 1)
            holder.countText.setText("" + location.getCount());
        else
            holder.countText.setText("");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("TilesAdapter", "onBindViewHolder >> position: " + position);

        // With image tiles, only product data is bound. Location data leaves those rows as they
        // were inflated.
        if (tilesModel.getTileType() == 1) {
            if (dataType == 1)
                bindImageTile((ImageTileHolder) holder, products.get(position), position);
        } else {
            // These casts match the holder class chosen in onCreateViewHolder for the same tile
            // type.
            if (dataType == 1)
                bindTextTile((TextTileHolder) holder, products.get(position), position);
            else
                bindLocationTile((TextTileHolder) holder, locations.get(position), position);
        }
    }

    /**
     * Reports only the tapped position, not the product or location behind it.
     */
    public interface TileClickListener {
        void onTileClicked(int position);
    }
}
