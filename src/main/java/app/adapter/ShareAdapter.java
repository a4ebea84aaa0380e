/*
 * Lists share targets, each with an app icon and name from a ShareItemModel, and hands the tapped
 * item to the ShareListener. The list is kept by reference, exactly as passed in.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ShareItemModel;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    private ShareListener listener;
    private List<ShareItemModel> shares;

    public ShareAdapter(List<ShareItemModel> shares, ShareListener listener) {
        this.listener = listener;
        this.shares = shares;
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }


    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        final ShareItemModel shareItem = shares.get(position);
        holder.iconView.setImageDrawable(shareItem.getAppIcon());
        holder.nameView.setText(shareItem.getAppName());
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item captured at bind time is passed, so the listener receives the model
                // itself rather than a position.
                listener.onShareClick(shareItem);
            }
        });
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout parameters on the XML root are dropped and
        // the RecyclerView supplies its defaults.
        ShareViewHolder holder = new ShareViewHolder(inflater.inflate(R.layout.item_share, null));
        return holder;

    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        LinearLayout parentLayout;

        public ShareViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.ivIcon);
            parentLayout = view.findViewById(R.id.llParent);
            nameView = view.findViewById(R.id.tvAppName);
        }
    }

    public interface ShareListener {
        void onShareClick(ShareItemModel shareItem);
    }
}
