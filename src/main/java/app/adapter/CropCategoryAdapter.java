/*
 * Shows product categories as rows, each with a name, an optional count and a background that
 * marks the selected one. The adapter holds no selection state of its own: it reads isSelected and
 * getCount from each ProductModel, and a click only reports the position. The listener must
 * therefore update the model and call setCategories for the row to change.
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
import com.braralor.marketyard.model.ProductModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.LangUtils;

import java.util.ArrayList;

public class CropCategoryAdapter extends RecyclerView.Adapter<CropCategoryAdapter.CropCategoryViewHolder> {
    private ArrayList<ProductModel> categories;
    private CropCategoryClickListener listener;
    private Context context;


    public CropCategoryAdapter(Context context, CropCategoryClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Categories stay null until setCategories is called, so the list is empty until then.
        if (null == categories) {
            return 0;
        }
        return categories.size();
    }

    public void setCategories(ArrayList<ProductModel> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public CropCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.item_select_my_crop_category, parent, false);
        return new CropCategoryViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(CropCategoryViewHolder holder, int position) {
        final int f_position = position;
        final ProductModel product = categories.get(position);
        // LangUtils.isNonEnglish is read at bind time to choose the native or the English product
        // name.
        if (LangUtils.isNonEnglish) {
            holder.nameText.setText(product.getNativeProductName());
        } else {
            holder.nameText.setText(product.getProductName());
        }
        if (product.getCount() > 0) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("" + product.getCount());
        } else {
            // INVISIBLE rather than GONE keeps the count's space, so names line up whether or not
            // a count shows.
            holder.countText.setVisibility(View.INVISIBLE);
        }
        // The selected row is white and the others are grey.
        if (product.isSelected()) {
            holder.container.setBackgroundColor(CommonUtils.getColorCompat(context, R.color.white));
        } else {
            holder.container.setBackgroundColor(CommonUtils.getColorCompat(context, R.color.gray300_b));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                listener.onCategoryClick(f_position);
            }
        });
    }

    public interface CropCategoryClickListener {
        void onCategoryClick(int position);
    }

    public static class CropCategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameText;
        TextView countText;

        public CropCategoryViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvProductName);
            countText = view.findViewById(R.id.tvProductCount);
            container = view.findViewById(R.id.llCategory);
        }
    }
}
