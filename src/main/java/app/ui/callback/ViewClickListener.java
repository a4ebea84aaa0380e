/*
 * Click callback passing the tapped view and its list position.
 */
package app.ui.callback;

import android.view.View;

public interface ViewClickListener {
	void onViewClick(View view, int position);
}
