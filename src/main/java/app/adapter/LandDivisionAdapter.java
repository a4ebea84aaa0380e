/*
 * Lists land divisions from a string-array resource. Each row pairs a division title with a longer
 * sub-division text, and a tap on the row is reported by its position. The constructor splits the
 * given pixel width into hundredths, so binding can size the title at 30 and the text at 70 of
 * them. A click listener must be set through setDivisionListener before rows are tapped.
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

public class LandDivisionAdapter extends RecyclerView.Adapter<LandDivisionAdapter.LandDivisionViewHolder> {

    private String[] divisions;
    private Context context;
    private DivisionClickListener  divisionListener;
    /**
     * One hundredth of the width passed in, truncated by integer division. For example, both 1080
     * px and 1085 px give 10.
     */
    int unitWidth;

    public LandDivisionAdapter(Context context, int widthPixel) {
        this.context = context;
        unitWidth = widthPixel/100;
        divisions = context.getResources().getStringArray(R.array.divisions);
    }

    /**
     * The position is used directly as an array index, so it must be below divisions.length.
     */
    private String getDivision(int position) {
        return divisions[position];
    }

    /**
     * Maps positions 0 to 5 onto six fixed string resources. Any other position returns an empty
     * string, so rows past the sixth show no sub-division text.
     */
    private String getSubDivisionText(int position) {
        String text = "";
        switch(position) {
            case 0:
                text = context.getResources().getString(R.string.sub_divisions_1);
                break;
            case 1:
                text = context.getResources().getString(R.string.sub_divisions_2);
                break;
            case 2:
                text = context.getResources().getString(R.string.sub_divisions_3);
                break;
            case 3:
                text = context.getResources().getString(R.string.sub_divisions_4);
                break;
            case 4:
                text = context.getResources().getString(R.string.sub_divisions_5);
                break;
            case 5:
                text = context.getResources().getString(R.string.sub_divisions_6);
                break;
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return divisions.length;
    }

    public void setDivisionListener(DivisionClickListener listener) {
        this.divisionListener = listener;
    }

    @Override
    public void onBindViewHolder(LandDivisionViewHolder holder, final int position) {
        // Replaces the zero width from the holder's weighted params with fixed pixels. With a
        // unitWidth of 10, the title gets 300 px and the text 700 px.
        holder.titleText.getLayoutParams().width = unitWidth * 30;
        holder.subDivisionText.getLayoutParams().width = unitWidth * 70;

        holder.titleText.setText(getDivision(position));

        holder.subDivisionText.setText(getSubDivisionText(position));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position. divisionListener is read at click time, so it must be
                // non-null by then.
                divisionListener.onDivisionClick(position);
            }
        });

    }

    @Override
    public LandDivisionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_land_division_item, parent, false);
        return new LandDivisionViewHolder(view);
    }

    public class LandDivisionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private TextView titleText, subDivisionText;

        public LandDivisionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linear_land_division);
            titleText = itemView.findViewById(R.id.txt_land_division_title);
            subDivisionText = itemView.findViewById(R.id.txt_land_sub_divisions);
            // A width of 0 with weights 0.3 and 0.7 splits the row between title and text.
            // onBindViewHolder later sets explicit widths on these same params objects.
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0.3f);
            LinearLayout.LayoutParams subDivParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f);
            titleText.setLayoutParams(headerParams);
            subDivisionText.setLayoutParams(subDivParams);

        }
    }

    public interface DivisionClickListener {
        void onDivisionClick(int position);
    }
}
