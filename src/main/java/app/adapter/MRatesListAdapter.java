/*
 * Shows a searchable list of MRatesModel names and reports taps to a ListClickListener. Row
 * backgrounds alternate through a color-array resource. The adapter keeps two references:
 * allItems, the full list from the constructor, and items, the list currently shown. filter
 * replaces items with a prefix-matched subset and redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.MRatesModel;

import java.util.ArrayList;
import java.util.List;

public class MRatesListAdapter extends RecyclerView.Adapter<MRatesListAdapter.MRatesListViewHolder> {

    private Context context;
    private List<MRatesModel> items;
    /**
     * Never reassigned after construction, so each filter call starts again from the full list
     * rather than from the previous result.
     */
    private List<MRatesModel> allItems;
    private ListClickListener listener;
    private int[] colors;

    public MRatesListAdapter(Context context, List<MRatesModel> items, ListClickListener listener) {
        this.items = items;
        this.allItems = items;
        this.context = context;
        this.listener = listener;
        this.colors = context.getResources().getIntArray(R.array.white_gray);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Matches name prefixes without regard to case. "on" keeps "Onion" but drops "Green Onion",
     * and an empty filter keeps every item. notifyDataSetChanged is needed because the whole
     * backing list is swapped.
     */
    public void filter(String filter) {
        ArrayList<MRatesModel> filtered = new ArrayList<>();
        for (int i = 0; i < this.allItems.size(); i++) {
            if (allItems.get(i).getName().toLowerCase().startsWith(filter.toLowerCase())) {
                filtered.add(allItems.get(i));
            }
        }
        this.items = filtered;
        this.notifyDataSetChanged();
    }

    @Override
    public MRatesListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_mrates_list, parent, false);
        return new MRatesListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MRatesListViewHolder holder, int position) {
        final MRatesModel item = items.get(position);
        holder.nameText.setText(item.getName());
        // With two colors, even positions take the first color and odd positions the second.
        // Positions count within the filtered list, so the stripes stay regular after filtering.
        holder.parentLayout.setBackgroundColor(colors[position % colors.length]);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onListItemClick(item);
            }
        });
    }

    public static class MRatesListViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        LinearLayout parentLayout;

        public MRatesListViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvName);
            parentLayout = view.findViewById(R.id.llParent);
        }
    }

    public interface ListClickListener {
        void onListItemClick(MRatesModel item);
    }
}
