/*
 * Lists option rows, each with a font-icon text and a label, and reports taps by position through
 * OptionListener. When type is 1, the first five rows also get fixed icon colors and a count badge
 * read from the static HomeActivity.userProfile. Any other type hides every badge.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.model.SearchOrPostModel;
import com.braralor.marketyard.utils.Logger;

import java.util.ArrayList;

/**
 * Adapter class for the OptionAdapter.
 *
 */
public class OptionAdapter
        extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    private ArrayList<SearchOrPostModel> options;
    /**
     * Selects how the count badge behaves; only the value 1 gets special handling.
     */
    private int type;
    private OptionListener listener;

    /**
     * Constructor to initialize the members of the class.
     *
     * @param context Context object of the calling activity.
     * @param options List of option model class.
     */
    public OptionAdapter(Context context,
                               int type,
                               ArrayList<SearchOrPostModel> options,
                               OptionListener listener) {
        this.type = type;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // The row count is the size of the list given to the constructor.
        return (options.size());
    }

    public interface OptionListener{
        void onOptionClick(int pos);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, final int position) {
        Logger.log("SearchOrPostFragmentAdapter", "onBindViewHolder >> position: " + position);
        final SearchOrPostModel model = options.get(position);
        // The icon is drawn as text, so the model's image name becomes the text of iconText.
        holder.iconText.setText(model.getImageName());
        holder.nameText.setText(model.getText());
        // type 1 shows the counts of the home options
        if(type == 1) {
            // Rows past index 4 keep this count of 0 and so hide the badge.
            long count = 0;
            if (position == 0) {//sell
                holder.iconText.setTextColor(Color.parseColor("#da59ff"));
                count = HomeActivity.userProfile.getSellCount();
            } else if (position == 1) {//buy
                holder.iconText.setTextColor(Color.parseColor("#73bc1c"));
                count = HomeActivity.userProfile.getBuyCount();

            } else if (position == 2) {//rate and review
                holder.iconText.setTextColor(Color.parseColor("#10d7c2"));
                count = HomeActivity.userProfile.getRateReviewCount();

            } else if (position == 3) {//hired me
                holder.iconText.setTextColor(Color.parseColor("#4584fb"));
                count = HomeActivity.userProfile.getHiredMeCount();

            } else if (position == 4) {//supply
                holder.iconText.setTextColor(Color.parseColor("#f86734"));
                count = HomeActivity.userProfile.getSupplyCount();

            }
            // The badge appears only for a positive count: 3 shows "3", and 0 hides it.
            if (count > 0){
                holder.countText.setText(count+"");
                holder.countText.setVisibility(View.VISIBLE);
            } else {
                holder.countText.setVisibility(View.GONE);
            }
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        holder.optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bound position is reported, not the model.
                listener.onOptionClick(position);
            }
        });
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.item_search_or_post, null);
        OptionHolder holder = new OptionHolder(convertView);
        return holder;
    }

    /**
     * ViewHolder class to hold the views of each option item.
     */
    public static class OptionHolder extends RecyclerView.ViewHolder {
        TextView nameText, iconText, countText;
        RelativeLayout optionLayout;

        public OptionHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvOptionName);
            iconText = itemView.findViewById(R.id.tvFontIcon);
            countText = itemView.findViewById(R.id.tvCount);
            optionLayout = itemView.findViewById(R.id.rlOptionHome);
        }
    }
}
