/*
 * Lists single transactions with their date, remarks and formatted amount, colored green for type
 * 1 and red otherwise. Each row's context icon opens a popup menu whose edit and delete items call
 * the ExpenseDetailActionListener with the row's position. The adapter changes its list only when
 * the host calls removeExpenseAt, addExpense or replaceExpense, and each of these needs a list
 * from setExpenses first.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.TransactionModel;
import com.braralor.marketyard.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ExpenseDetailAdapter extends RecyclerView.Adapter<ExpenseDetailAdapter.ExpenseDetailViewHolder>{
    private ArrayList<TransactionModel> expenses;
    private Context context;
    private int type;
    /**
     * One formatter and one Date are shared by all binds; onBindViewHolder resets the Date with
     * setTime each time instead of allocating.
     */
    private SimpleDateFormat simpleDateFormat;
    private Date date;
    private ExpenseDetailAdapter.ExpenseDetailActionListener listener;

    public interface ExpenseDetailActionListener {
        void onDelete(int position);
        void onEdit(int position);
    }

    public ExpenseDetailAdapter(Context context, int type, ExpenseDetailAdapter.ExpenseDetailActionListener listener){
        this.context = context;
        this.type = type;
        this.listener = listener;

        // Locale.ENGLISH keeps month names and AM/PM in English on any device; the pattern gives
        // two-digit day, short month, year, then 12-hour time.
        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy - hh:mm a", Locale.ENGLISH);
        date = new Date();
    }

    /**
     * notifyDataSetChanged rebinds every row, so the positions captured by the click listeners
     * match the shortened list.
     */
    public void removeExpenseAt(int position){
        expenses.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(expenses == null)
            return 0;
        else
            return expenses.size();
    }

    public void setExpenses(ArrayList<TransactionModel> expenses){
        this.expenses = expenses;
        notifyDataSetChanged();
    }

    @Override
    public ExpenseDetailAdapter.ExpenseDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_expense_detail, parent, false);

        return new ExpenseDetailViewHolder(v);
    }

    /**
     * Inserts at index 0, so a new transaction appears at the top.
     */
    public void addExpense(TransactionModel transactionModel){
        expenses.add(0, transactionModel);
        notifyDataSetChanged();
    }

    /**
     * Replaces in place by index; the position must be within the list.
     */
    public void replaceExpense(int position, TransactionModel expenseModel){
        expenses.remove(position);
        expenses.add(position, expenseModel);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ExpenseDetailAdapter.ExpenseDetailViewHolder holder, final int position) {
        final TransactionModel model = expenses.get(position);

        // getTransactionDate is read as epoch milliseconds, the unit Date.setTime takes.
        date.setTime(model.getTransactionDate());
        holder.dateText.setText(simpleDateFormat.format(date));
        holder.descriptionText.setText(model.getRemarks());
        holder.amountText.setText(CommonUtils.formatRupee(model.getAmount()));

        holder.contextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.contextText, position);
            }
        });
    }

    /**
     * Builds a new menu per tap; an id other than delete or edit does nothing, and returning false
     * reports the click as not consumed.
     */
    private void showPopupMenu(TextView anchorView, final int position){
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

    /**
     * Inner so it can read type and context; the amount color is set once per holder since type
     * never changes.
     */
    public class ExpenseDetailViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, descriptionText, amountText;
        TextView contextText;

        public ExpenseDetailViewHolder(View itemView) {
            super(itemView);

            dateText = itemView.findViewById(R.id.tvDate);
            descriptionText = itemView.findViewById(R.id.tvDescription);
            amountText = itemView.findViewById(R.id.tvAmount);
            contextText = itemView.findViewById(R.id.ftvContext);

            if(type == 1) {
                amountText.setTextColor(CommonUtils.getColorCompat(context, R.color.expense_green));
            }
            else {
                amountText.setTextColor(CommonUtils.getColorCompat(context, R.color.expense_red));
            }
        }
    }

}
