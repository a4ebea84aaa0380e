/*
 * Opens a one-item Delete popup anchored at the tapped view and hands the choice to a
 * DeleteConfirmListener, which reads this object's adapter, position and model.
 */
package app.adapter;

import android.view.View;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.utils.DialogUtils;

class CommentDeleteClickListener implements View.OnClickListener {
	final CommentAdapter adapter;
	final int position;
	final TopicModel model;

	CommentDeleteClickListener(CommentAdapter adapter, int position, TopicModel model) {
		this.adapter = adapter;
		this.position = position;
		this.model = model;
	}

	@Override
	public void onClick(View v) {
		DialogUtils.showPopupMenu(adapter.context, v, new String[]{adapter.context.getString(R.string.Delete)}, new DeleteConfirmListener(this));
	}
}
