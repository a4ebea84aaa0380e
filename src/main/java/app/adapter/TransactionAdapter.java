/*
 * Shows transactions, one row per TransactionBase, with the contact name or number, the formatted
 * amount and a status saying whether the user will get, will give or is settled. Each row gets
 * either a tinted initials badge or a fallback icon, and only the last row shows an add-contact
 * action. Taps go to a TransactionListener set through setListener. updateTransactionAmount
 * patches one row's amount in place and then redraws that row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.utils.CommonUtils;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    private Context context;
    private ArrayList<TransactionBase> transactions;
    private TransactionListener listener;
    /**
     * Badge colors, chosen per row as position modulo their count.
     */
    private int[] colors;

    public interface TransactionListener {
        void onTransactionClick(int position);

        void onAddContactClick();
    }

    public TransactionAdapter(Context context, ArrayList<TransactionBase> transactions) {
        this.context = context;
        this.transactions = transactions;
        this.colors = context.getResources().getIntArray(R.array.profile_colors);
    }

    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    public void setTransactions(ArrayList<TransactionBase> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must not be null, whether set by the constructor or by setTransactions, because
        // its size is read directly.
        return this.transactions.size();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_all_transaction_list_item, parent, false);
        return new TransactionViewHolder(view);
    }

    public void updateTransactionAmount(TransactionBase transaction, int position) {
        // Only the amount is copied from the given object into the stored one; the argument's
        // other fields are not used.
        transactions.get(position).setAmount(transaction.getAmount());
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final TransactionViewHolder holder, final int position) {
        final TransactionBase transaction = transactions.get(position);
        holder.bindTransaction(transaction, context);

        if(transaction.getInitials()!=null && transaction.getInitials().trim().length()>0) {
            holder.profileIconText.setVisibility(View.VISIBLE);
            holder.profileIconFtv.setVisibility(View.GONE);
            // mutate gives this row's background its own drawable state, so tinting it does not
            // change the shared background of other rows; the background must be a
            // GradientDrawable for the cast to work.
            holder.profileIconText.setText(transaction.getInitials());
            ((GradientDrawable)holder.profileIconText.getBackground().mutate()).setColor(colors[position%colors.length]);
        }else{
            holder.profileIconText.setVisibility(View.GONE);
            holder.profileIconFtv.setVisibility(View.VISIBLE);
            ((GradientDrawable)holder.profileIconFtv.getBackground().mutate()).setColor(colors[position%colors.length]);
        }

        // The add-contact link shows only on the final row, so with 4 items it appears at position
        // 3; it is set both ways because holders are recycled.
        if (position == transactions.size() - 1) {
            holder.addContactText.setVisibility(View.VISIBLE);
        } else {
            holder.addContactText.setVisibility(View.GONE);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time and must be set before any row is tapped.
                listener.onTransactionClick(position);
            }
        });
        holder.addContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddContactClick();
            }
        });
    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private TextView contactNameText;
        private TextView mobileNumberText;
        private TextView amountText;
        private TextView amountStatusText;
        private TextView addContactText;
        private TextView profileIconText, profileIconFtv;

        private TransactionViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.linearTransactionItem);
            contactNameText = itemView.findViewById(R.id.tvContactName);
            mobileNumberText = itemView.findViewById(R.id.tvMobileNumber);
            profileIconFtv = itemView.findViewById(R.id.ftvProfileIcon);
            profileIconText = itemView.findViewById(R.id.tvProfileIcon);
            amountText = itemView.findViewById(R.id.tvAmount);
            amountStatusText = itemView.findViewById(R.id.tvAmountStatus);
            addContactText = itemView.findViewById(R.id.tvAddContact);
        }

        private void bindTransaction(TransactionBase transaction, Context context) {

            // An empty or null name falls back to the mobile number, which then shows in both text
            // views.
            if (TextUtils.isEmpty(transaction.getName())) {
                contactNameText.setText(transaction.getToMobile());
            } else {
                contactNameText.setText(transaction.getName());
            }
            mobileNumberText.setText(transaction.getToMobile());
            double amount = transaction.getAmount();
            amountText.setText(CommonUtils.formatRupee(amount));

            // A negative amount means the user will get money and is shown in green, while other
            // amounts are red with will give. A zero amount then overrides either branch with gray
            // and settled, so -250 stays green and 0 ends up gray.
            if (CommonUtils.isNegative(amount)) {
                amountText.setTextColor(CommonUtils.getColorCompat(context, R.color.credit_green));
                amountStatusText.setText(context.getString(R.string.you_will_get));
            } else {
                amountText.setTextColor(CommonUtils.getColorCompat(context, R.color.credit_red));
                amountStatusText.setText(context.getString(R.string.you_will_give));
            }

            if (amount == 0) {
                amountText.setTextColor(CommonUtils.getColorCompat(context, R.color.gray500_b));
                amountStatusText.setText(context.getString(R.string.settled));
            }
        }
    }
}
