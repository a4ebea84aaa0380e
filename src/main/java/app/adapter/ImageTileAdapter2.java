/*
 * Binds each business type to a tile with an asset icon, its English and native names, and a count
 * taken from the parallel extras list. Clicks go to a TilesAdapter.TileClickListener as the tile's
 * index, except for the last tile.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.BusinessTypeModel;
import com.braralor.marketyard.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Reuses the holder and click listener of TilesAdapter for business-type tiles; each item
 * needs a matching entry in extras at the same index.
 */
public class ImageTileAdapter2 extends RecyclerView.Adapter<TilesAdapter.ImageTileHolder> {
    private TilesAdapter.TileClickListener listener;
    private ArrayList<BusinessTypeModel> items;
    private ArrayList<String[]> extras;
    private Context context;

    public ImageTileAdapter2(Context context, ArrayList<BusinessTypeModel> items,
                            ArrayList<String[]> extras, TilesAdapter.TileClickListener listener) {
        this.context = context;
        this.items = items;
        this.extras = extras;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TilesAdapter.ImageTileHolder holder, int position) {
        final int f_position = position;
        BusinessTypeModel type = items.get(position);
        ImageUtils.loadImageFromAsset(context, type.getBusinessTypeIconName(), holder.productImage);
        holder.engText.setText(type.getBusinessTypeEngName());
        holder.nativeText.setText(type.getBusinessTypeNativeName());
        // The count is element 1 of the extras entry, so each entry needs at least two elements or
        // this line throws.
        String count = extras.get(position)[1];
        holder.countText.setText("" + count);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last tile reports the fixed code 98 instead of its index; every other tile
                // reports the position it was bound at.
                if (getItemCount() - 1 == f_position) {
                    listener.onTileClicked(98);
                } else {
                    listener.onTileClicked(f_position);
                }

            }
        });
    }

    @Override
    public TilesAdapter.ImageTileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout parameters on the XML root are not applied.
        View view = inflater.inflate(R.layout.item_gv_image_tile, null);
        TilesAdapter.ImageTileHolder holder = new TilesAdapter.ImageTileHolder(view, parent.getContext());
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions.
        return position;
    }
}
