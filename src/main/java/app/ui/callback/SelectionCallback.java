/*
 * Callback reporting a chosen index together with its title.
 */
package app.ui.callback;

public interface SelectionCallback {
	void onSelected(int index, String title);
}
