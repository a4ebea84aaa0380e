/*
 * Shows a ledger of TransactionResponse entries, putting each amount in a given or taken column
 * and labeling who added it. Binding combines two checks: whether the current user started the
 * entry, and whether its verified flag is the text "0". Only an unverified entry of the current
 * user shows the context icon, whose popup sends edit or delete to a TransactionActionListener.
 * Entries started by someone else show a verify link, which calls onContextClicked while
 * unverified. The host must call setListener before taps can be handled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.communication.responseModel.TransactionResponse;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionAdapter2 extends RecyclerView.Adapter<TransactionAdapter2.TransactionViewHolder> {
    private final String TAG = TransactionAdapter2.class.getCanonicalName();
    /**
     * Must be non-null: getItemCount calls size() on it without a check.
     */
    private ArrayList<TransactionResponse> transactions;
    private Context context;
    private TransactionActionListener listener;
    /**
     * Used only for the added-by label of entries not started by the current user.
     */
    private TransactionBase currentUser;

    public interface TransactionActionListener {
        void onEdit(int position);
        void onDelete(int position);
        void onContextClicked(int position);
    }

    public TransactionAdapter2(Context context, ArrayList<TransactionResponse> transactionModels, TransactionBase currentUser) {
        this.context = context;
        this.transactions = transactionModels;
        this.currentUser = currentUser;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Returns the removed entry to the caller; the log lines show the count before and after, e.g.
     * 5 then 4, and the full rebind refreshes positions captured in click listeners.
     */
    public TransactionResponse removeTransaction(int position) {
        Logger.log(TAG, "removeTransactionItem >> position >> " + position + " >> " + getItemCount());
        TransactionResponse removed = this.transactions.remove(position);
        notifyDataSetChanged();
        Logger.log(TAG, "removeTransactionItem >> position >> " + position + " >> " + getItemCount());

        return removed;
    }

    /**
     * Sets the flag to "1", so the next bind of that row turns the verify link green and, for the
     * current user's own entry, hides the context icon.
     */
    public void markVerified(int position){
        transactions.get(position).setVerified("1");
        notifyItemChanged(position);
    }

    /**
     * Returns the adapter's own list, so changes made through it are not shown until a notify
     * call.
     */
    public List<TransactionResponse> getTransactions(){
        return transactions;
    }

    /**
     * Until this is called the listener is null, and the popup items and verify link call it
     * directly.
     */
    public void setListener(TransactionActionListener listener){
        this.listener = listener;
    }

    public void setTransactions (ArrayList<TransactionResponse> transactionModels){
        this.transactions = transactionModels;
        notifyDataSetChanged();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_transaction_list_item, parent, false);
        return new TransactionViewHolder(itemView);
    }

    /**
     * Inserts at index 0 so the new entry is first, then rebinds all rows since every later
     * position shifts by one.
     */
    public void addTransaction(TransactionResponse transactionModel) {
        Logger.log(TAG, "setTransactionToArrayList >> " + getItemCount());
        transactions.add(0, transactionModel);
        notifyDataSetChanged();
        Logger.log(TAG, "setTransactionToArrayList >> " + getItemCount());
    }

    /**
     * Copies amount, remarks, date and id into the existing entry rather than replacing it, so
     * fields such as the verified flag and who started it are kept; only that row is rebound since
     * no position moves.
     */
    public void updateTransaction(TransactionResponse transactionModel, int position) {
        Logger.log(TAG, "updateTransactionInArrayList >> position >> " + position + " >> " + getItemCount());
        TransactionResponse transaction= transactions.get(position);
        transaction.setAmount(transactionModel.getAmount());
        transaction.setRemarks(transactionModel.getRemarks());
        transaction.setTransactionDate(transactionModel.getTransactionDate());
        transaction.setTransactionId(transactionModel.getTransactionId());
        notifyItemChanged(position);
        Logger.log(TAG, "updateTransactionInArrayList >> position >> " + position + " >> " + getItemCount());
    }

    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, final int position) {
        final TransactionResponse transaction = transactions.get(position);
        holder.bindTransaction(transaction, context, currentUser);
        holder.contextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "ftvContext >> position >> " + position);
                showPopupMenu(holder.contextText, position);
            }
        });
        // Requires a non-null verified value. Color, label and click are set here, after
        // bindTransaction has chosen visibility. An unverified entry's tap asks the listener, and
        // a verified one clears the click so a recycled holder keeps no stale handler.
        if(transaction.getVerified().equalsIgnoreCase("0")) {
            holder.verifyLinkIcon.setTextColor(CommonUtils.getColorCompat(context, R.color.gray500_b));
            holder.verifyLinkText.setTextColor(CommonUtils.getColorCompat(context, R.color.gray500_b));
            holder.verifyLinkText.setText(context.getString(R.string.verify));
            holder.verifyLinkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onContextClicked(position);
                }
            });

        }
        else {
            holder.verifyLinkIcon.setTextColor(CommonUtils.getColorCompat(context, R.color.green500_b));
            holder.verifyLinkText.setTextColor(CommonUtils.getColorCompat(context, R.color.green500_b));
            holder.verifyLinkText.setText(context.getString(R.string.verified));
            holder.verifyLinkIcon.setOnClickListener(null);
        }
    }

    /**
     * Delete and edit report the captured position, other ids are ignored, and false marks the
     * click as not consumed.
     */
    private void showPopupMenu(TextView anchorView, final int position) {
        PopupMenu popupMenu = new PopupMenu(context, anchorView);
        popupMenu.inflate(R.menu.transaction_menu_options);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_option_delete:
                        listener.onDelete(position);
                        break;
                    case R.id.menu_option_edit:
                        listener.onEdit(position);
                        break;
                }

                return false;
            }
        });

        popupMenu.show();
    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText, descriptionText, amountGivenText, amountTakenText,
                contextText, verifyLinkIcon, verifyLinkText, addedByText;
        private LinearLayout verifyLayout;

        private TransactionViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tvDate);
            descriptionText = itemView.findViewById(R.id.tvDescription);
            contextText = itemView.findViewById(R.id.ftvContext);
            verifyLinkIcon = itemView.findViewById(R.id.ftvVerify);
            verifyLinkText = itemView.findViewById(R.id.tvVerify);
            amountGivenText = itemView.findViewById(R.id.tvAmountGiven);
            amountTakenText = itemView.findViewById(R.id.tvAmountTaken);
            addedByText = itemView.findViewById(R.id.tvAddedBy);
            verifyLayout = itemView.findViewById(R.id.llVerify);
        }

        /**
         * Both branches set the context and verify views' visibility, as holders are recycled.
         */
        private void bindTransaction(TransactionResponse transaction, Context context, TransactionBase currentUser){
            String dateString = formatDate(transaction.getTransactionDate());
            dateText.setText(dateString);

            String remarks = transaction.getRemarks();

            // Own entry: the context icon shows only while unverified and the verify link only
            // once verified, so edit and delete are offered until it is verified.
            if(transaction.isInitByCurrentUser()) {
                if(transaction.getVerified().equalsIgnoreCase("0")){
                    contextText.setVisibility(View.VISIBLE);
                    verifyLinkText.setVisibility(View.INVISIBLE);
                    verifyLinkIcon.setVisibility(View.INVISIBLE);
                }
                else{
                    contextText.setVisibility(View.INVISIBLE);
                    verifyLinkText.setVisibility(View.VISIBLE);
                    verifyLinkIcon.setVisibility(View.VISIBLE);
                }
                addedByText.setText("-" + context.getString(R.string.self));
                addedByText.setTextColor(CommonUtils.getColorCompat(context, R.color.credit_green));
            }
            else{
                contextText.setVisibility(View.INVISIBLE);
                verifyLinkText.setVisibility(View.VISIBLE);
                verifyLinkIcon.setVisibility(View.VISIBLE);
                // Falls back to getToMobile when the name is null or only whitespace, e.g. a name
                // of two spaces trims to length 0.
                String nameOfUser = currentUser.getName();
                if((nameOfUser == null) || (nameOfUser.trim().length() == 0)){
                    nameOfUser = currentUser.getToMobile();
                }
                addedByText.setText("-" + nameOfUser);
                addedByText.setTextColor(CommonUtils.getColorCompat(context, R.color.credit_red));
            }

            // Blank remarks hide the description instead of leaving an empty line.
            if (remarks == null || remarks.trim().length() <= 0) {
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionText.setText(remarks);
                descriptionText.setVisibility(View.VISIBLE);
            }

            double amount = transaction.getAmount();
            // A negative amount goes to the given column and anything else to the taken column,
            // e.g. -250 versus 250; the other column is cleared so a recycled row shows only one
            // amount.
            if(CommonUtils.isNegative(amount)) {
                amountGivenText.setText(CommonUtils.formatRupee(amount));
                amountTakenText.setText("");
            }
            else {
                amountTakenText.setText(CommonUtils.formatRupee(amount));
                amountGivenText.setText("");
            }

        }

        /**
         * Builds a fresh formatter on each call; the English locale fixes month names and AM/PM.
         */
        private String formatDate(long millis){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy - hh:mm a", Locale.ENGLISH);
            Date date = new Date(millis);
            return simpleDateFormat.format(date);
        }
    }
}
