/*
 * Click handler for a row's options text: it opens a one-item popup labelled share. When that item
 * is chosen, it passes the row's list index and parent layout to the OptionClickListener through
 * onOptionViewClick. The popup's selected index is ignored because there is only one choice.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.OptionClickListener;
import com.braralor.marketyard.utils.DialogUtils;

class StoryShareClickListener implements View.OnClickListener {
    final Context context;
    final StoryAdapter.StoryViewHolder holder;
    final OptionClickListener listener;
    final int position;

    StoryShareClickListener(StoryAdapter.StoryViewHolder holder, Context context, OptionClickListener optionClickListener, int position) {
        this.holder = holder;
        this.context = context;
        this.listener = optionClickListener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DialogUtils.showPopupMenu(context, v, new String[] {context.getString(R.string.share)}, new DialogUtils.ActionSheetCallback() {
            @Override
            public void onItemSelected(int position) {
                // The qualified this.position is needed because the callback parameter of the same
                // name shadows the captured list index.
                listener.onOptionViewClick(StoryShareClickListener.this.position, holder.parentLayout);
            }
        });
    }
}
