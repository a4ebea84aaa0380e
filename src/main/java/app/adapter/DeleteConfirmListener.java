/*
 * On any popup selection, asks the adapter's listener to delete using the stored position and the
 * model's discussion id; the index is not read.
 */
package app.adapter;

import com.braralor.marketyard.utils.DialogUtils;

class DeleteConfirmListener implements DialogUtils.ActionSheetCallback {
	final CommentDeleteClickListener clickListener;

	DeleteConfirmListener(CommentDeleteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onItemSelected(int index) {
		clickListener.adapter.listener.onDeleteRequested(clickListener.position, clickListener.model.getDiscussionId());
	}
}
