/*
 * Lists category totals as rows showing the subcategory, the formatted amount and a note in the
 * icon slot. A tap on a row reports the adapter's type, the category and the amount. The type
 * given at construction fixes the color of every row: type 1 uses green and any other value red,
 * for both the amount and the icon background. The list must be set through setExpenses before
 * addExpense or replaceExpense is called, since both touch it directly.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.CategoryAmountModel;
import com.braralor.marketyard.utils.CommonUtils;

import java.util.ArrayList;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ExpenseViewHolder>{
    private ArrayList<CategoryAmountModel> expenses;
    private Context context;
    /**
     * Fixed per adapter; read by each view holder when it is created.
     */
    private int type;
    private ExpenseClickListener listener;

    public interface ExpenseClickListener {
        void onExpenseClicked(int type, String categoryId, double balance);
    }


    public ExpenseAdapter(Context context, int type, ExpenseClickListener listener){
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public void setExpenses(ArrayList<CategoryAmountModel> expenses){
        this.expenses = expenses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(expenses == null)
            return 0;
        else
            return expenses.size();
    }

    /**
     * Appends at the end; needs a list from setExpenses first.
     */
    public void addExpense(CategoryAmountModel expenseModel){
        expenses.add(expenseModel);
        notifyDataSetChanged();
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_expense, parent, false);

        return new ExpenseViewHolder(v);
    }

    /**
     * Removing then re-adding at the same index swaps one element in place; e.g. replacing
     * position 2 of four keeps the others at 0, 1 and 3.
     */
    public void replaceExpense(int position, CategoryAmountModel expenseModel){
        expenses.remove(position);
        expenses.add(position, expenseModel);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ExpenseViewHolder holder, final int position) {
        final CategoryAmountModel model = expenses.get(position);

        holder.categoryText.setText(model.getSubcategory());
        holder.amountText.setText(CommonUtils.formatRupee(model.getAmount()));
        holder.iconText.setText(model.getNote());

        // The row click sends the amount as the balance argument. The divider below is hidden only
        // on the last row, e.g. position 3 of four, and is shown again on other rows because
        // holders are recycled.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExpenseClicked(type, model.getCategory(), model.getAmount());
            }
        });

        //Do not assign divider at end
        if(position == expenses.size() - 1)
            holder.dividerView.setVisibility(View.GONE);
        else
            holder.dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Inner, not static, so it can read the adapter's type and context while styling the row once
     * at creation.
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {
        TextView categoryText, amountText;
        TextView iconText;
        LinearLayout parentLayout;
        View dividerView;

        public ExpenseViewHolder(View itemView) {
            super(itemView);

            iconText = itemView.findViewById(R.id.ftvExpenseIcon);
            categoryText = itemView.findViewById(R.id.tvExpenseCat);
            amountText = itemView.findViewById(R.id.tvAmount);
            TextView tvAmountStatus = itemView.findViewById(R.id.tvAmountStatus);
            parentLayout = itemView.findViewById(R.id.llParent);
            dividerView = itemView.findViewById(R.id.viewDivider);

            // Starts green and switches to red for any type other than 1; the final setTextColor
            // applies whichever was chosen.
            int colorID = R.color.expense_green;

            if(type == 1) {
                amountText.setTextColor(CommonUtils.getColorCompat(context, R.color.expense_green));
            }
            else {
                colorID = R.color.expense_red;
            }
            amountText.setTextColor(CommonUtils.getColorCompat(context, colorID));

            // mutate() gives this view its own drawable state, so recoloring does not spread to
            // other views sharing the same background resource; backgrounds of other drawable
            // kinds keep their color.
            Drawable background = iconText.getBackground();
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background.mutate()).getPaint().setColor(ContextCompat.getColor(context, colorID));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background.mutate()).setColor(ContextCompat.getColor(context, colorID));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable)background.mutate()).setColor(ContextCompat.getColor(context, colorID));
            }
        }
    }
}
