/*
 * Lists contacts with a name, a number and a coloured badge, and narrows them by a search query
 * through Filterable. allContacts keeps the full list, while getItemCount and onBindViewHolder
 * read filteredContacts. ContactFilter builds a new list from allContacts, and publishResults
 * swaps it in and refreshes the rows. A click looks the contact up in the filtered list and passes
 * it to the listener from setContactClickListener, which must be set before the first click.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> implements Filterable {

    /**
     * The full list, read only by the filter; filteredContacts starts out as this same reference.
     */
    private List<ContactItem> allContacts;
    private List<ContactItem> filteredContacts;
    private ContactFilter filter;
    private ContactClickListener listener;
    private int[] profileColors;
    private int itemType;

    public ContactAdapter(Context context, int itemType, List<ContactItem> allContacts) {
        this.itemType = itemType;
        this.allContacts = allContacts;
        this.filteredContacts = allContacts;
        profileColors = context.getResources().getIntArray(R.array.profile_colors);
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused for every later query.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    public void setContactClickListener(ContactClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {
        final ContactItem contact = filteredContacts.get(position);
        holder.bind(contact);
        //set profile image
        String initials = TransactionBase.computeInitials(contact.getName());
        // A name that yields initials shows them on a coloured circle; otherwise the fallback icon
        // view takes the colour. The colour comes from the row position modulo the palette length,
        // so it can change when filtering moves a contact.
        if (initials != null && initials.trim().length() > 0) {
            holder.profileIconText.setVisibility(View.VISIBLE);
            holder.iconText.setVisibility(View.GONE);
            holder.profileIconText.setText(initials);
            GradientDrawable bgShape = (GradientDrawable) holder.profileIconText.getBackground().mutate();
            // Changes this view's own mutated copy of the background drawable, so other views keep
            // their colours.
            bgShape.setColor(profileColors[position % profileColors.length]);
        } else {
            holder.profileIconText.setVisibility(View.GONE);
            holder.iconText.setVisibility(View.VISIBLE);
            GradientDrawable bgShape = (GradientDrawable) holder.iconText.getBackground().mutate();
            bgShape.setColor(profileColors[position % profileColors.length]);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up in the current filtered list at click time, using the position
                // captured at bind.
                final ContactItem clicked = filteredContacts.get(position);
                listener.onContactClick(clicked);
            }
        });
        // The last row hides its divider and every other row shows it, which also resets recycled
        // holders.
        if (position == filteredContacts.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        return new ContactViewHolder(view, itemType);
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView iconText;
        private TextView profileIconText;
        private TextView nameView;
        private TextView mobileView;
        private LinearLayout container;
        private View divider;

        public ContactViewHolder(View v, int itemType) {
            super(v);
            container = v.findViewById(R.id.linearTransactionItem);
            iconText = v.findViewById(R.id.ftvProfileIcon);
            profileIconText = v.findViewById(R.id.tvProfileIcon);
            nameView = v.findViewById(R.id.tvName);
            mobileView = v.findViewById(R.id.tvMobileNumber);
            divider = v.findViewById(R.id.vDivider);
        }

        public void bind(ContactItem contact) {
            nameView.setText(contact.getName());
            mobileView.setText(contact.getMobileNumber());
        }
    }

    /**
     * As with any android.widget.Filter, performFiltering runs on a worker thread and
     * publishResults on the main thread.
     */
    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (charSequence != null && charSequence.length() > 0) {
                List<ContactItem> filterList = new ArrayList<ContactItem>();
                // A leading digit matches on the mobile number, anything else on the name.
                // Example: "98" keeps contacts whose number contains "98", while "ra" keeps names
                // containing "RA" in any case, such as "Kiran".
                if (Character.isDigit(charSequence.charAt(0))) {
                    for (int i = 0; i < allContacts.size(); i++) {
                        if (allContacts.get(i).getMobileNumber().contains(charSequence.toString())) {
                            filterList.add(allContacts.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < allContacts.size(); i++) {
                        if (allContacts.get(i).getName().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            filterList.add(allContacts.get(i));
                        }
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query brings back the full list.
                results.count = allContacts.size();
                results.values = allContacts;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the list that counting and binding read, then rebinds every row.
            filteredContacts = (List<ContactItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public interface ContactClickListener {
        void onContactClick(ContactItem contactItem);
    }
}
