/*
 * Shows a one-item list of personal actions, whose only entry is the my-posts title string.
 * Tapping it closes the given bottom sheet, if there is one. It then launches the "myPost" screen
 * through ActivityLauncherUtils, with PackageUtils.logTag as the package name.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.utils.ActivityLauncherUtils;
import com.braralor.marketyard.utils.PackageUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class MyActionsAdapter extends RecyclerView.Adapter<MyActionsAdapter.MyActionViewHolder> {

    public class MyActionViewHolder extends RecyclerView.ViewHolder {

        private TextView actionText;

        public MyActionViewHolder(View view) {
            super(view);
            actionText = view.findViewById(R.id.tvMyAction);
        }
    }

    /**
     * May be null. The click handler checks for null before dismissing it.
     */
    private BottomSheetDialog bottomSheet;
    private Context context;
    /**
     * Filled once in the constructor. Entries added at other positions would show, but the click
     * handler acts only for position 0.
     */
    private ArrayList<String> items = new ArrayList<>();

    public MyActionsAdapter(Context context, BottomSheetDialog bottomSheet) {
        this.context = context;
        this.bottomSheet = bottomSheet;
        items.add(context.getResources().getString(R.string.title_drawer_my_posts));
    }

    @Override
    public void onBindViewHolder(MyActionViewHolder holder, final int position) {
        holder.actionText.setText(items.get(position));
        // The sheet is dismissed for any position, but a screen launches only for position 0. The
        // position is captured when the row is bound.
        holder.actionText.setOnClickListener(view -> {
            if (bottomSheet != null) bottomSheet.dismiss();
            if (position == 0) {
                ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
                activityLauncherModel.setScreenType("myPost");
                activityLauncherModel.setPackageName(PackageUtils.logTag);
                ActivityLauncherUtils.launchScreen(null, context, activityLauncherModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MyActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_my_actions, null);
        return new MyActionViewHolder(view);
    }
}
