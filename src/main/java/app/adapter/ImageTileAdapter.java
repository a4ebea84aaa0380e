/*
 * Shows product tiles in a RecyclerView, each with an asset image, English and native names, a
 * subscriber count and a selection overlay. setItems replaces the list and refreshes the whole
 * view. Each bind goes through the holder's bindTile, which sends taps to an
 * OnTileSelectedListener with the position and model.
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
import com.braralor.marketyard.model.ProductModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;

import java.util.ArrayList;

public class ImageTileAdapter extends RecyclerView.Adapter<ImageTileAdapter.ImageTileHolder> {

    /**
     * Null until setItems is called; getItemCount shows that as no tiles.
     */
    private ArrayList<ProductModel> items = null;
    private Context context;
    private OnTileSelectedListener listener;

    public ImageTileAdapter(Context context, OnTileSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (items == null)? 0 : items.size();
    }

    public void setItems(ArrayList<ProductModel> items) {
        this.items = items;
        // The whole list is replaced, so every row is refreshed rather than single items.
        notifyDataSetChanged();
    }

    @Override
    public ImageTileAdapter.ImageTileHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.item_gv_image_tile,null);
        ImageTileAdapter.ImageTileHolder holder = new ImageTileAdapter.ImageTileHolder(convertView,context);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageTileAdapter.ImageTileHolder holder, int position){
        // items is non-null here because a null list yields zero rows and no bind calls.
        holder.bindTile(context,position,items.get(position),listener);
    }


    //products view holders
    public class ImageTileHolder extends RecyclerView.ViewHolder {
        ImageView tileImage;
        TextView countText, englishText, nativeText;
        RelativeLayout parentLayout;
        View selectedView;

        public ImageTileHolder(View view,  Context context){
            super(view);
            tileImage = view.findViewById(R.id.ivProduct);
            countText = view.findViewById(R.id.tvCount);
            englishText = view.findViewById(R.id.tvTileEngText);
            nativeText = view.findViewById(R.id.tvTileNativeText);
            parentLayout = view.findViewById(R.id.parentLayout);
            selectedView = view.findViewById(R.id.viewSelected);

        }

        /**
         * The holder is an inner class so this method can reach the adapter's own context for
         * asset loading.
         */
        private void bindTile(final Context context, final int position,
                              final ProductModel model, final OnTileSelectedListener listener){
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTileSelected(position,model);
                }
            });

            // The asset image name is "m_" followed by the id from CommonUtils.generateProductId.
            ImageUtils.loadImageFromAsset(ImageTileAdapter.this.context,
                    "m_" + CommonUtils.generateProductId(model.getProductId()),tileImage);

            englishText.setText(model.getProductName());
            nativeText.setText(model.getNativeProductName());

            // Zero subscribers leaves the count blank instead of showing "0".
            if (model.getSubscribedMembers() == 0)
                countText.setText("");
            else
            countText.setText(model.getSubscribedMembers()+"");

            // The overlay follows model.isSelected on every bind, so a recycled tile never keeps
            // the previous item's overlay.
            if (model.isSelected()){
                selectedView.setVisibility(View.VISIBLE);
            }
            else{
                selectedView.setVisibility(View.GONE);

            }

            // The tile image and the overlay get the same ratio arguments, so their sizes stay
            // matched.
            CommonUtils.resizeViewByRatio(context, tileImage, 3f,1);
            CommonUtils.resizeViewByRatio(context, selectedView, 3f,1);
        }
    }

    public interface OnTileSelectedListener{
        void onTileSelected(int pos, ProductModel model);
    }

}
