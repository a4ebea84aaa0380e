/*
 * Click handler attached by bindVideo. It shows a popup with a single share entry and, on
 * selection, forwards the row's list index and parent layout to onOptionViewClick. The index the
 * popup reports is not used, since share is the only entry.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.OptionClickListener;
import com.braralor.marketyard.utils.DialogUtils;

class VideoShareClickListener implements View.OnClickListener {
    final Context context;
    final StoryAdapter.StoryViewHolder holder;
    final OptionClickListener listener;
    final int position;

    VideoShareClickListener(StoryAdapter.StoryViewHolder holder, Context context, OptionClickListener optionClickListener, int position) {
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
                // Qualifying with VideoShareClickListener.this picks the captured list index
                // rather than the callback's shadowing position parameter.
                listener.onOptionViewClick(VideoShareClickListener.this.position, holder.parentLayout);
            }
        });
    }
}
