/*
 * WebView client that hides a loading container once a page finishes and keeps link navigation
 * inside the same WebView.
 */
package app.ui.callback;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class LoadingWebViewClient extends WebViewClient {
	private RelativeLayout container;

	public LoadingWebViewClient(RelativeLayout container) {
		this.container = container;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		container.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loadUrl stops the WebView from also handling the URL itself.
		return true;
	}
}
