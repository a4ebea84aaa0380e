/*
 * Binds a list of crop models into RecyclerView cards, each showing an asset image, English and
 * local names and a delete menu, or only the image in compact mode. updateCrops swaps the shown
 * list and falls back to the list given to setAllCrops while no user is logged in. Taps on a card
 * or its image, and the menu's Delete entry, report the row's position to the CropClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;
import java.util.List;

public class CropListAdapter extends RecyclerView.Adapter<CropListAdapter.CropViewHolder> {
	private Context context;
	/**
	 * Backs getItemCount and every bind, and updateCrops replaces it as a whole.
	 */
	private List<SubBusinessTypeModel> displayedCrops;
	/**
	 * Stays null until setAllCrops is called, and while null updateCrops always shows the list
	 * passed to it.
	 */
	private List<SubBusinessTypeModel> allCrops;
	private CropClickListener listener;
	private Animation zoomAnimation;

	private boolean compactMode;

	/**
	 * Read only while binding, so a change shows only on rows bound afterwards.
	 */
	private boolean selectionMode;

	@Override
	public int getItemCount() {
		return displayedCrops.size();
	}

	/**
	 * Example: with allCrops set and no one logged in, newCrops is ignored and allCrops is shown;
	 * once logged in, newCrops is shown. notifyDataSetChanged rebinds every row either way.
	 */
	public void updateCrops(List<SubBusinessTypeModel> newCrops) {
		if (allCrops != null && !SavedUserDetails.getInstance().isLoggedIn()) {
			this.displayedCrops = allCrops;
		} else {
			this.displayedCrops = newCrops;
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the adapter, so backgrounds change only after a later rebind such as
	 * updateCrops.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public interface CropClickListener {
		void onItemClick(int position);

		void onItemDelete(int position);
	}

	public CropListAdapter(Context context, List<SubBusinessTypeModel> displayedCrops, CropClickListener listener, boolean compactMode) {
		this.context = context;
		this.displayedCrops = displayedCrops;
		this.listener = listener;
		this.compactMode = compactMode;
		if (compactMode) {
			// Loaded only in compact mode, so in normal mode this field stays null.
			zoomAnimation = AnimationUtils.loadAnimation(context, R.anim.continuous_zoomin_zoomout);
		}
	}

	@NonNull
	@Override
	public CropViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the RecyclerView attaches item views itself, and parent is
		// still passed so its layout params apply.
		View itemView = inflater.inflate(R.layout.item_my_crops, parent, false);

		return new CropViewHolder(itemView);
	}

	public void setAllCrops(ArrayList<SubBusinessTypeModel> allCrops) {
		this.allCrops = allCrops;
	}

	@Override
	public void onBindViewHolder(@NonNull final CropViewHolder holder, final int position) {
		SubBusinessTypeModel crop;
		if (position < displayedCrops.size()) {
			holder.productNameView.setVisibility(View.VISIBLE);
			holder.nativeNameView.setVisibility(View.VISIBLE);
			holder.contextMenuView.setVisibility(View.VISIBLE);
			holder.productImageView.setVisibility(View.VISIBLE);
			holder.addProductView.setVisibility(View.GONE);
			holder.addProductView.clearAnimation();

			crop = displayedCrops.get(position);
			// The asset name is "m_" plus the sub-business type id, so id 12 loads "m_12".
			ImageUtils.loadImageFromAsset(context, "m_" + crop.getSubBusinessTypeId(), holder.productImageView);

			holder.productNameView.setText(crop.getEnglishName());
			holder.nativeNameView.setText(crop.getLocalName());
			holder.contextMenuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup holds one Delete entry, so any selected pos deletes the row's
					// position captured at bind time.
					DialogUtils.showPopupMenu(context, holder.contextMenuView, new String[]{context.getString(R.string.Delete)}, new DialogUtils.ActionSheetCallback() {
						@Override
						public void onItemSelected(int pos) {
							listener.onItemDelete(position);
						}
					});
				}
			});

			// override background for selected item
			if (compactMode && selectionMode) {
				// Applies only with compact and selection mode both on: selected crops get the
				// accent border and the rest lose their background.
				if (crop.getSelected()) {
					holder.parentLayout.setBackground(CommonUtils.getDrawableCompat(context, R.drawable.rounded_box_accent_light_border));
				} else {
					holder.parentLayout.setBackground(null);
				}
			}
		} else {
			holder.productNameView.setVisibility(View.GONE);
			holder.nativeNameView.setVisibility(View.GONE);
			holder.contextMenuView.setVisibility(View.GONE);
			holder.productImageView.setVisibility(View.GONE);
			holder.addProductView.setVisibility(View.VISIBLE);
			holder.addProductView.startAnimation(zoomAnimation);

			holder.parentLayout.setBackground(null);
		}

		// Runs after the branch above, so compact mode hides the text and menu views it made
		// visible and leaves only the image. The ratio passed is 6:1 in compact mode and 2:1
		// otherwise.
		if (compactMode) {
			holder.productNameView.setVisibility(View.GONE);
			holder.nativeNameView.setVisibility(View.GONE);
			holder.contextMenuView.setVisibility(View.GONE);

			CommonUtils.resizeViewByRatio(context, holder.parentLayout, 6f, 1f);
		} else {
			CommonUtils.resizeViewByRatio(context, holder.parentLayout, 2f, 1f);
		}

		// This local shadows the listener field, so the field is reached through
		// CropListAdapter.this.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropListAdapter.this.listener.onItemClick(position);
			}
		};

		holder.parentLayout.setOnClickListener(listener);
		// Also set on the image, so a tap on the image reaches onItemClick too.
		holder.productImageView.setOnClickListener(listener);
	}

	/**
	 * Finds the card's child views once per holder so that binds do not search the layout again.
	 */
	public static class CropViewHolder extends RecyclerView.ViewHolder {
		TextView productNameView;
		TextView nativeNameView;
		TextView contextMenuView;
		TextView addProductView;

		ImageView productImageView;

		RelativeLayout parentLayout;

		public CropViewHolder(@NonNull View itemView) {
			super(itemView);

			contextMenuView = itemView.findViewById(R.id.ftvContextMenu);
			productNameView = itemView.findViewById(R.id.tvProductName);
			addProductView = itemView.findViewById(R.id.ftvAddProduct);
			nativeNameView = itemView.findViewById(R.id.tvProductNameNative);
			productImageView = itemView.findViewById(R.id.ivProduct);
			parentLayout = itemView.findViewById(R.id.rlParent);
		}
	}
}
