/*
 * Base for the sign-in screens. A subclass supplies the authorize address and the reading of the
 * callback. This class hosts the page in a full-screen WebView with JavaScript on and intercepts
 * navigation. Any link starting with the callback address is handled here instead of being loaded,
 * so that address is never actually requested.
 */
package mellatia.apps.sc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.springframework.social.connect.Connection;

/**
 * Sign-in screen: opens the provider's sign-in page and watches for its redirect to
 * AppConfig.OAUTH_CALLBACK_URL. A callback that grants a connection stores it and starts the
 * activity named by "returnClassName" with the extras this screen was given; either way the
 * screen then finishes. Back finishes it with no connection.
 */
public abstract class WebOAuthActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(AppConfig.OAUTH_CALLBACK_URL)) return false;
				onCallback(Uri.parse(url));
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getAuthorizeUrl());
	}
	
	private void onCallback(Uri callback) {
		Connection<?> connection = createConnection(callback);
		if (connection != null) {
			getMainApplication().getConnectionRepository().addConnection(connection);
			Intent intent = new Intent();
			// The starting intent must carry "returnClassName". The class is resolved in this
			// app's package, and all the original extras, that name included, are passed on.
			intent.setClassName(this, getIntent().getStringExtra("returnClassName"));
			intent.putExtras(getIntent());
			startActivity(intent);
		}
		// Runs on both paths, so a denied or failed sign-in simply closes the screen.
		finish();
	}
	
	protected MainApplication getMainApplication() {
		return (MainApplication)getApplication();
	}
	
	protected abstract String getAuthorizeUrl();
	
	/**
	 * The connection that the callback grants, or null when it carries an error or no grant.
	 */
	protected abstract Connection<?> createConnection(Uri callback);
}
