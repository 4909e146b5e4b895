/*
 * Shows a review web page for a product inside the app, with the product name as the header.
 * onCreate reads the "ProductName" and "url" extras and redirects to the main menu when "url" is
 * missing. Otherwise it sets the header, configures and loads the WebView through InitWebBrowser,
 * and wires the back and forward buttons to the WebView's history. Cookie syncing is started in
 * onResume and stopped in onPause, and the WebView cache is cleared in onStop.
 */
package com.TalsaRa.view.product.reviews;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.TalsaRa.R;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;

public class ViewReviews extends PRActivity {
	String url;
	View progressBar;
	String productName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviews_browser_layout);
		Bundle b = getIntent().getExtras();
		if (b.containsKey("ProductName")) {
			productName = b.getString("ProductName");
		}
		if (b.containsKey("url")) {
			url = b.getString("url");
			// The header shows the product name cut by TruncateString with a limit of 30.
			setFixedHeaderLabel(GeneralUtils.TruncateString(productName, 30));			
			InitWebBrowser();
			ImageButton btnBack = (ImageButton) findViewById(R.id.btnBackword);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WebView browser = (WebView) findViewById(R.id.webview);
					// Each button acts only when the history allows it, so a tap at the first or
					// last page does nothing.
					if (browser != null) {
						if (browser.canGoBack()) {
							browser.goBack();
						}
					}
				}
			});

			ImageButton btnForward = (ImageButton) findViewById(R.id.btnForward);
			btnForward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WebView browser = (WebView) findViewById(R.id.webview);
					if (browser != null) {
						if (browser.canGoForward()) {
							browser.goForward();
						}
					}
				}
			});
		}else{
			redirectToMainMenu();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopSync in onPause, so cookie syncing runs only while the activity is in
		// the foreground.
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	/**
	 * Keeps link navigation inside this WebView: it loads the clicked URL itself and returns true,
	 * so no other app is asked to open it.
	 */
	private class InternalWebClient extends WebViewClient {
		public InternalWebClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private void InitWebBrowser() {
		progressBar = findViewById(R.id.prgProgressBar);
		WebView web = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// createInstance has to be called before getInstance returns a manager, so these two calls
		// must stay in this order.
		CookieSyncManager.createInstance(this);
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		cookieSyncManager.sync();
		web.setWebViewClient(new InternalWebClient());
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The progress bar is hidden once loading reaches 100%
				progressBar.setVisibility(View.VISIBLE);
				if (progress == 100)
					progressBar.setVisibility(View.GONE);
			}
		});
		// Loading starts only after both clients are set, so link handling and progress updates
		// apply from the first page.
		web.loadUrl(url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		WebView web = (WebView) findViewById(R.id.webview);
		// Passing true clears the cache files on disk as well as the in-memory cache each time the
		// activity stops.
		web.clearCache(true);		
	}	
}
