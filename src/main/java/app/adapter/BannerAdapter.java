/*
 * Shows ad banners in a RecyclerView, one card per AdsBannerModel. It reuses the banner layout and
 * BannerHolder of ProductListAdapter2, sets side margins on each card, and leaves drawing the
 * image to CommonUtils.buildBannerView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.utils.CommonUtils;

import java.util.ArrayList;

public class BannerAdapter extends RecyclerView.Adapter<ProductListAdapter2.BannerHolder> {

    private Context context;
    private ArrayList<AdsBannerModel> banners = null;

    public BannerAdapter(Context context, ArrayList<AdsBannerModel> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public ProductListAdapter2.BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_add_banner_in_cv,
                        parent, false);

        return new ProductListAdapter2.BannerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductListAdapter2.BannerHolder holder, int position) {
        // The cast expects the card's parent to give margin layout params. Left and right margins
        // are set to 5 dp converted to pixels, top and bottom to 0. The params are then assigned
        // back to the card.
        ViewGroup.MarginLayoutParams marginLayoutParams =

                (ViewGroup.MarginLayoutParams) holder.bannerCard.getLayoutParams();
        marginLayoutParams.setMargins((int)CommonUtils.dpToPixels(5,context), 0, (int)CommonUtils.dpToPixels(5,context), 0);
        holder.bannerCard.setLayoutParams(marginLayoutParams);
        CommonUtils.buildBannerView(context, banners.get(position), holder.bannerImage,"bottom");
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never asked for a banner.
        return banners!=null?banners.size():0;
    }
}
