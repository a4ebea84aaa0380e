/*
 * Builds the secondary home-screen options and shows them as tiles in a RecyclerView grid. The
 * constructor pairs names and icon glyphs from two string-array resources with a fixed list of
 * screen types, matching them by index into HomeOptionsModel objects. Binding fills each tile and
 * attaches a click handler that closes the optional bottom sheet and launches the matching screen
 * through ActivityLauncherUtils. Count values are read from the static HomeActivity.userProfile,
 * so that profile must be loaded before the grid binds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.HomeOptionsModel;
import com.braralor.marketyard.utils.ActivityLauncherUtils;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

/**
 * Grid view adapter for home options
 * */

public class HomeOtherOptionsAdapter extends RecyclerView.Adapter<HomeOtherOptionsAdapter.HomeOptionViewHolder> {

    /**
     * Built once in the constructor. Its size is the item count, and each entry's index is the
     * adapter position used in onBindViewHolder.
     */
    private ArrayList<HomeOptionsModel> options;
    /**
     * Optional sheet that hosts this grid, set through setBottomSheet. It stays null if never set,
     * and then clicks only launch the screen.
     */
    private BottomSheetDialog bottomSheet;
    private Context context;

    public HomeOtherOptionsAdapter(Context context, String curLanguageCode) {
        this.context = context;
        // The name array drives the loop below, so the icon array and the six-entry type array
        // must each be at least as long. Otherwise the shared index i runs past their end.
        String[] homeOtherOptions = context.getResources().getStringArray(R.array.home_other_options);
        String[] homeOptionsFontIcons = this.context.getResources().getStringArray(R.array.home_other_options_icon);
        // Screen types are matched to resource rows by position only: the first name gets
        // "articles", the fourth "weather", and so on.
        String[] homeOptionsTypes = {"articles",
                "news",
                "successStories",
                "weather",
                "events",
                "jobs"};
        options = new ArrayList<>();
        curLanguageCode = curLanguageCode.substring(0, 2);
        for (int i = 0; i < homeOtherOptions.length; i++) {
            HomeOptionsModel homeOptionsModel = new HomeOptionsModel();
            homeOptionsModel.setOptionName(homeOtherOptions[i]);
            homeOptionsModel.setFontIcon(homeOptionsFontIcons[i]);
            homeOptionsModel.setScreenType(homeOptionsTypes[i]);
            options.add(homeOptionsModel);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HomeOptionViewHolder holder, final int position) {
        Logger.debug("HomeOtherOptionsAdapter","onBindViewHolder >> position: " + position);
        final HomeOptionsModel option = options.get(position);
        holder.fontIconText.setText(option.getFontIcon());
        holder.optionNameText.setText(option.getOptionName());
        // The count is chosen by position, not by screen type, so it depends on the resource order
        // matching homeOptionsTypes. Positions without a branch, such as 1 and 5, keep 0.
        long count = 0L;
        if (position == 0) count = HomeActivity.userProfile.getArticlesCount();
        else if (position == 4) count = HomeActivity.userProfile.getEventsCount();
        else if (position == 2) count = HomeActivity.userProfile.getSuccessStoriesCount();
        else if (position == 3) count = HomeActivity.userProfile.getWeatherCount();
        else if (position == 6) count = HomeActivity.userProfile.getMRatesCount();
        else if (position == 7) count = HomeActivity.userProfile.getWeatherVideosCount();

        holder.fontIconText.setTextColor(CommonUtils.getColorCompat(context, R.color.indigo400_w));

        if (count > 0) {
            holder.countText.setText("" + count);
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.countText.setVisibility(View.GONE);
        }

        holder.countText.setVisibility(View.GONE);

        if (option.getScreenType() == "mRates" || option.getScreenType() == "weatherVideos") {
            holder.newTagText.setVisibility(View.VISIBLE);
        } else holder.newTagText.setVisibility(View.GONE);

        holder.newTagText.setVisibility(View.GONE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the launch so it is not left open behind the new
                // screen.
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }
                ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
                activityLauncherModel.setScreenType(option.getScreenType());
                activityLauncherModel.setFromMethod("HomeOtherOptionsAdapter");
                // Only success stories carry a fixed product id. Every other type launches with
                // just its screen type and this adapter's name as the source method.
                if (option.getScreenType().equals("successStories")) {
                    activityLauncherModel.setProductId("900000");
                }
                ActivityLauncherUtils.launchScreen(null, context, activityLauncherModel);

            }
        });

    }

    @NonNull
    @Override
    public HomeOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_gv_home_options, null);
        return new HomeOptionViewHolder(view);
    }

    /**
     * Looks up the four text views and the clickable tile layout once per inflated view, so
     * binding does not search the view tree again.
     */
    public static class HomeOptionViewHolder extends RecyclerView.ViewHolder {
        TextView optionNameText, fontIconText, countText, newTagText;
        RelativeLayout itemLayout;

        public HomeOptionViewHolder(@NonNull View itemView) {
            super(itemView);
            optionNameText = itemView.findViewById(R.id.tvOptionName);
            fontIconText = itemView.findViewById(R.id.tvFontIcon);
            countText = itemView.findViewById(R.id.tvCount);
            newTagText = itemView.findViewById(R.id.tvTagNew);
            itemLayout = itemView.findViewById(R.id.rlOptionHome);
        }
    }

    /**
     * Call this before the grid can be tapped if taps should close the given sheet. Passing null
     * turns the dismissal off.
     */
    public void setBottomSheet(BottomSheetDialog bottomSheet) {
        this.bottomSheet = bottomSheet;
    }


}
