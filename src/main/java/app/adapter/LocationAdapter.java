/*
 * Shows locations as image tiles, reusing the item_gv_image_tile layout with its count hidden.
 * Each holder loads a state image from assets based on the location id and sets the English and
 * native names. Clicks are reported through LocationClickListener using the holder's current
 * adapter position.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.views.MyTextView;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private ArrayList<LocationModel> locations;
    private LocationClickListener listener;
    private Context context;


    public LocationAdapter(Context context, ArrayList<LocationModel> locations, LocationClickListener listener) {
        this.context = context;
        this.locations = locations;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        LocationModel model = locations.get(position);
        holder.bind(context, model, position);
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_gv_image_tile, null);
        LocationViewHolder holder = new LocationViewHolder(view, listener);
        return holder;
    }

    public interface LocationClickListener {
        void onLocationClick(int position);
    }

    /**
     * Inner class, so the constructor can use the adapter's context when resizing the image.
     */
    class LocationViewHolder extends RecyclerView.ViewHolder{
        LocationClickListener listener;
        RelativeLayout parentLayout;
        ImageView productImage;
        MyTextView nativeText;
        MyTextView engText;
        MyTextView countView;

        public LocationViewHolder(View view, LocationClickListener listener) {
            super(view);
            this.listener = listener;
            productImage = view.findViewById(R.id.ivProduct);
            countView = view.findViewById(R.id.tvCount);
            //hide count text
            countView.setVisibility(View.GONE);
            engText = view.findViewById(R.id.tvTileEngText);
            nativeText = view.findViewById(R.id.tvTileNativeText);
            parentLayout = view.findViewById(R.id.parentLayout);
            // The image is sized through CommonUtils with a 2.0 to 1.0 ratio.
            CommonUtils.resizeViewByRatio(context, productImage, 2.0f, 1.0f);
        }

        public void bind(final Context context, final LocationModel model, int position) {
            String lid = model.getLid();
            // The asset name uses the first two characters of the id, so lid "2705" loads
            // "states/s_27". An empty id is appended unchanged and a null one as the text "null";
            // a one-character id makes substring throw.
            ImageUtils.loadImageFromAsset(context, "states/s_" + (!TextUtils.isEmpty(lid) ? lid.substring(0, 2) : lid), productImage);
            engText.setText(model.getLocationName());
            nativeText.setText(model.getNativeLocationName());
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the reported position stays
                    // correct after items move. It is RecyclerView.NO_POSITION (-1) if the holder
                    // has been removed.
                    listener.onLocationClick(getAdapterPosition());
                }
            });
        }
    }
}
