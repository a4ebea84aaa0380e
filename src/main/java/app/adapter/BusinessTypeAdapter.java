package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.BusinessTypeModel;

import java.util.ArrayList;

/**
 * Spinner or list adapter that shows each business type as "name/local name" with its count.
 */
public class BusinessTypeAdapter extends ArrayAdapter<BusinessTypeModel> {

    public BusinessTypeAdapter(Context context, ArrayList<BusinessTypeModel> businessTypeModels) {
        super(context, 0, businessTypeModels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        BusinessTypeModel model = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_business_type_count_list_item, parent, false);
        }
        // Lookup view for data population
        TextView titleText = convertView.findViewById(R.id.txt_business_type_title);
        TextView countText = convertView.findViewById(R.id.txt_business_type_count);
        // Populate the data into the template view using the data object
        titleText.setText(model.getBusinessTypeEngName()+"/"+ model.getBusinessTypeNativeName());
        // This goes through the setText overload chosen by the type of getCount; if that is an
        // int, it is read as a string resource id, not shown as a number.
        countText.setText(model.getBusinessTypeLabel());
        // Return the completed view to render on screen
        return convertView;
    }
}
