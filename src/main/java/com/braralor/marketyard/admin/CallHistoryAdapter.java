/*
 * Displays a list of call-history entries in a RecyclerView, one row per CallHistoryItem, and lets
 * the user dial an entry or post a new remark for it. onCreateViewHolder inflates the rows and
 * onBindViewHolder fills them. A remark update goes through CallHistoryViewModel, observed on the
 * hosting activity, and RemarkUpdateCallback handles its result by writing the accepted remark
 * back into the same item and holder. That path requires the adapter's context to be a
 * CallHistoryActivity.
 */
package com.braralor.marketyard.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.support.viewmodel.CallHistoryViewModel;

import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;

import java.util.ArrayList;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.CallHistoryViewHolder> {

    /**
     * The list is held by reference, not copied, and a null list shows as zero rows.
     */
    private ArrayList<CallHistoryItem> items;
    /**
     * Loaded once from resources and cycled through by row position.
     */
    private int[] profileColors;
    /**
     * Package-visible so RemarkUpdateCallback can show toasts with it.
     */
    Context context;

    public CallHistoryAdapter(Context context, ArrayList<CallHistoryItem> items) {
        this.context = context;
        this.items = items;
        profileColors = context.getResources().getIntArray(R.array.profile_colors);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(CallHistoryViewHolder holder, final int position) {
        final CallHistoryItem item = items.get(position);
        // The modulo wraps the palette: with 5 colors, position 7 uses index 2.
        holder.initialsText.setTextColor(profileColors[position % profileColors.length]);
        // Listeners are set on every bind because holders are recycled, and each one captures the
        // item for the current position.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtils.showContactDialog(context,item.getMobileNumber(), "","CallHistoryAdapter");
            }
        });

        holder.updateButton.setOnClickListener(v -> {
            // Trimming means a remark made only of spaces counts as empty and is refused.
            String remark = holder.remarkInput.getText().toString().trim();
            if (remark.length() > 0) {

                // Both casts require the context to be a CallHistoryActivity, otherwise a
                // ClassCastException is thrown when the button is tapped.
                ViewModelProviders.of(((CallHistoryActivity)context)).get(CallHistoryViewModel.class)
                        .updateRemark(item.getCallerId(), remark).observe((CallHistoryActivity)context, response -> ApiResponseHandler.handleResponse(response, new RemarkUpdateCallback(this,item,remark,holder)));
            } else {
                Toast.makeText(context, "Please Add Remarks", Toast.LENGTH_LONG).show();
            }
        });

        holder.lastFollowUpText.setText(DateUtils.getTimeAgo(item.getFollowUpDate()));
        holder.nameText.setText(item.getUserName() + " " + item.getLastName());
        holder.remarksText.setText(item.getRemarks());
        // Clears any text typed into a recycled holder for a previous row.
        holder.remarkInput.setText("");
        holder.mobileText.setText(item.getMobileNumber());
    }

    @Override
    public CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_history, parent, false);
        return new CallHistoryViewHolder(v);
    }

    /**
     * Caches the row's views so binding does not search the layout again.
     */
    public static class CallHistoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * These two are package-visible, unlike the other views, so RemarkUpdateCallback can
         * update them after a successful save.
         */
        TextView remarksText;
        EditText remarkInput;
        private ImageView profileImage;
        private TextView initialsText;
        private TextView nameText;
        private TextView mobileText;
        private TextView lastFollowUpText;
        private TextView callButton;
        private TextView updateButton;

        public CallHistoryViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.imgUserProfile);
            initialsText = view.findViewById(R.id.ftvProfile);
            nameText = view.findViewById(R.id.tvUserName);
            mobileText = view.findViewById(R.id.tvUserMobileNo);
            lastFollowUpText = view.findViewById(R.id.tvLastFollowUp);
            callButton = view.findViewById(R.id.ftvCall);

            remarksText = view.findViewById(R.id.tvRemarks);
            remarkInput = view.findViewById(R.id.etRemark);
            updateButton = view.findViewById(R.id.btnUpdate);
        }
    }
}
