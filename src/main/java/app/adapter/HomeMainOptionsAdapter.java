/*
 * Builds a fixed grid of home-screen options from two string array resources plus an inline list
 * of screen types, then binds each cell and routes taps to a screen launcher. Binding reads
 * per-user counts from the static HomeActivity.userProfile. The click handler casts the context to
 * HomeActivity. So the adapter relies on being created with that activity as its context, and
 * after that profile is set.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.HomeOptionsModel;
import com.braralor.marketyard.utils.ActivityLauncherUtils;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;

public class HomeMainOptionsAdapter extends RecyclerView.Adapter<HomeMainOptionsAdapter.HomeMainOptionsViewHolder> {

	private ArrayList<HomeOptionsModel> options;
	private Context context;

	public HomeMainOptionsAdapter(Context context) {
		this.context = context;
		String[] mOptions = context.getResources().getStringArray(R.array.home_main_options);
		String[] mOptionIconFontType = this.context.getResources().getStringArray(R.array.home_main_options_icon);
		String[] mOptionScreenType = new String[] {"searchPost", "addPost" };
		options = new ArrayList<>();
		// The three arrays are read by the same index, so the icon array needs at least as many
		// entries as home_main_options, and the inline screen type list has two. Each model pairs
		// a name, a screen type and a font icon.
		for (int i = 0; i < mOptions.length; i++) {
			HomeOptionsModel homeOptionsModel = new HomeOptionsModel();
			homeOptionsModel.setOptionName(mOptions[i]);
			homeOptionsModel.setScreenType(mOptionScreenType[i]);
			homeOptionsModel.setFontIcon(mOptionIconFontType[i]);

			options.add(homeOptionsModel);
		}
	}

	@Override
	public int getItemCount() {
		return options.size();
	}

	@Override
	public void onBindViewHolder(HomeMainOptionsViewHolder holder, int position) {
		final HomeOptionsModel option = options.get(position);

		holder.iconText.setText(option.getFontIcon());
		// Only the first two cells get styling. The first is orange and shows the sum of the
		// profile's five counts as its count text; the second is green and shows just its name.
		if (position == 0) {
			holder.iconText.setTextColor(CommonUtils.getColorCompat(context, R.color.myasl_orange));
			long count = HomeActivity.userProfile.getFirstCount() + HomeActivity.userProfile.getSecondCount()
					+ HomeActivity.userProfile.getThirdCount() + HomeActivity.userProfile.getFourthCount()
					+ HomeActivity.userProfile.getFifthCount();
			holder.nameText.setText(option.getOptionName());
			holder.countText.setText(count+"");
		} else if (position == 1) {
			holder.iconText.setTextColor(CommonUtils.getColorCompat(context, R.color.green700_b));
			holder.nameText.setText(option.getOptionName());
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding a post requires login, so a logged-out tap on that option shows the login
				// dialog with request code 101 instead of launching. Every other tap builds a
				// launcher model that carries the screen type and this class name as its source.
				if(option.getScreenType() == "addPost" && !SavedUserDetails.getInstance().isLoggedIn()) {
					DialogUtils.showLoginRequiredDialog((HomeActivity) context, 101, HomeMainOptionsAdapter.class.getSimpleName(), false);
				}
				else {
					ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
					activityLauncherModel.setScreenType(option.getScreenType());
					activityLauncherModel.setFromMethod(HomeMainOptionsAdapter.class.getSimpleName());
					ActivityLauncherUtils.launchScreen(null, context, activityLauncherModel);
				}
			}
		};
		// The same listener goes on the name and on the whole cell, so tapping either area opens
		// the option.
		holder.nameText.setOnClickListener(listener);
		holder.rootLayout.setOnClickListener(listener);
	}

	@Override
	public HomeMainOptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_home_main_options_grid, parent, false);
		return new HomeMainOptionsViewHolder(view);
	}

	public static class HomeMainOptionsViewHolder extends RecyclerView.ViewHolder {

		TextView nameText;
		TextView iconText;
		TextView countText;
		RelativeLayout rootLayout;

		public HomeMainOptionsViewHolder(View view) {
			super(view);
			iconText = view.findViewById(R.id.tvFontIcon);
			nameText = view.findViewById(R.id.tvOptionName);
			countText = view.findViewById(R.id.tvCount);
			rootLayout = view.findViewById(R.id.rlOptionHome);
		}
	}

}
