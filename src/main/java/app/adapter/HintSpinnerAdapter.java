/*
 * Spinner adapter whose first item serves as a hint: it cannot be chosen in the drop-down and is
 * drawn in a low-emphasis colour, while every other item uses medium emphasis.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.CommonUtils;

public class HintSpinnerAdapter extends ArrayAdapter<String>{

    public HintSpinnerAdapter(Context context, String[] items) {
        super(context, R.layout.spinner_item, items);
    }

    @Override
    public boolean isEnabled(int position){
        if(position == 0) {
            // Disable the first item from Spinner
            // First item will be use for hint
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        View view = super.getDropDownView(position, convertView, parent);
        // This cast requires the root view of the spinner_item layout to be a TextView.
        TextView tv = (TextView) view;
        if(position == 0){
            // Set the hint text color
            tv.setTextColor(CommonUtils.getColorCompat(getContext(), R.color.emphasis_low));
        }
        else {
            tv.setTextColor(CommonUtils.getColorCompat(getContext(), R.color.emphasis_medium));
        }
        return view;
    }
}
