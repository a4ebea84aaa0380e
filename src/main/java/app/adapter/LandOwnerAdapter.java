/*
 * Shows land owners by display name and reports taps to an OwnerClickListener as list positions.
 * The list passed to the constructor backs the adapter directly. getOwnerName and getOwnerCode let
 * the listener turn a tapped position back into that owner's name or code.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.request.LandOwner;

import java.util.List;

public class LandOwnerAdapter extends RecyclerView.Adapter<LandOwnerAdapter.LandOwnerViewHolder> {

    /**
     * The order of this list defines the positions that the listener receives and the getters
     * accept.
     */
    private List<LandOwner> owners;
    private OwnerClickListener ownerListener;

    public LandOwnerAdapter(Context context, List<LandOwner> owners) {
        this.owners = owners;
    }

    private LandOwner getOwner(int position) {
        return owners.get(position);
    }

    @Override
    public int getItemCount() {
        return this.owners.size();
    }

    /**
     * Returns the plain name, which is a separate field from the display name shown in the row.
     * The position must be a valid index into owners.
     */
    public String getOwnerName(int position) {
        return owners.get(position).getName();
    }

    public String getOwnerCode(int position) {
        return owners.get(position).getCode();
    }

    public void setOwnerListener(OwnerClickListener listener) {
        this.ownerListener = listener;
    }

    @Override
    public void onBindViewHolder(LandOwnerViewHolder holder, final int position) {
        LandOwner owner = getOwner(position);

        holder.ownerNameText.setText(owner.getDisplayName());

        // Only the name text view has the click handler. ownerListener is read when tapped, so
        // setOwnerListener must be called before then.
        holder.ownerNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownerListener.onOwnerClick(position);
            }
        });
    }

    @Override
    public LandOwnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_land_owner_item, parent, false);
        return new LandOwnerViewHolder(view);
    }

    public class LandOwnerViewHolder extends RecyclerView.ViewHolder {

        private TextView ownerNameText;

        public LandOwnerViewHolder(View itemView) {
            super(itemView);
            ownerNameText = itemView.findViewById(R.id.txt_land_owner_name);
        }
    }

    public interface OwnerClickListener {
        void onOwnerClick(int position);
    }
}
