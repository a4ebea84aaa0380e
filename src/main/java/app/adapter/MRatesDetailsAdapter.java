/*
 * Renders market rate detail cards, one per MRatesDetailsModel. Each card shows the English name
 * and variety as a title, plus the date, quantity and the L, M and H rates, each followed by the
 * English unit. Title strips cycle through a color-array resource by position. Tapping a card's
 * share area hands its model to the DetailsClickListener given at construction.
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
import com.braralor.marketyard.model.MRatesDetailsModel;

import java.util.ArrayList;

public class MRatesDetailsAdapter extends RecyclerView.Adapter<MRatesDetailsAdapter.MRatesDetailsViewHolder> {

    private Context context;
    private ArrayList<MRatesDetailsModel> items;
    private DetailsClickListener listener;
    /**
     * Integer colors from a resource array, indexed by position modulo the array length so any
     * number of rows gets a color.
     */
    private int[] colors;

    public MRatesDetailsAdapter(Context context, ArrayList<MRatesDetailsModel> items, boolean isForGV,
                                DetailsClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        colors = context.getResources().getIntArray(R.array.question_colors);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MRatesDetailsViewHolder holder, final int position) {
        final MRatesDetailsModel item = items.get(position);
        String name = item.getANameEng();
        String varietyName = item.getVarietyNameEng();
        String unit = item.getUnitEng();
        // The title reads as name then variety in brackets, e.g. "Onion (Red)".
        String title = name + " (" + varietyName +")";

        holder.nameText.setText(title);
        holder.dateText.setText(item.getDate());
        // Quantity is written with the unit after it, e.g. " 50 Kg". Each rate is written per
        // unit, e.g. " 2000 / Kg".
        holder.quantityText.setText(" " + item.getQuantity() + " " + unit);
        holder.lRateText.setText(" " + item.getLRate() + " / " + unit);
        holder.mRateText.setText(" " + item.getMRate() + " / " + unit);
        holder.hRateText.setText(" " + item.getHRate() + " / " + unit);

        // Colors repeat every colors.length rows. With four colors, for example, position 5 takes
        // colors[1].
        holder.titleLayout.setBackgroundColor(colors[position % colors.length]);

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured at bind time, so the callback receives the model shown on
                // this card even after the view is recycled and rebound.
                listener.onDetailsClick(item);
            }
        });
    }

    @Override
    public MRatesDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_mrates_details, parent, false);
        return new MRatesDetailsViewHolder(view);
    }

    public static class MRatesDetailsViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, dateText, quantityText, lRateText, mRateText, hRateText;
        LinearLayout titleLayout, shareLayout;

        public MRatesDetailsViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvName);
            dateText = view.findViewById(R.id.tvDate);
            quantityText = view.findViewById(R.id.tvQuantity);
            lRateText = view.findViewById(R.id.tvLRate);
            mRateText = view.findViewById(R.id.tvMRate);
            hRateText = view.findViewById(R.id.tvHRate);
            titleLayout = view.findViewById(R.id.llTitle);
            shareLayout = view.findViewById(R.id.llShare);
        }
    }

    public interface DetailsClickListener {
        void onDetailsClick(MRatesDetailsModel item);
    }
}
