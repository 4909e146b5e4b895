/*
 * Displays a product page in an embedded WebView, using the vendor name, product name and URL
 * passed as intent extras. Header controls handle sharing, back/forward navigation and a wishlist
 * toggle. onCreate needs VendorName and ProductURL or it returns to the main menu; it then sets up
 * the browser, wires the buttons and sets the favourite icon from the wishlist store. The flip
 * listener and CheckedIfMarked both open a WishlistOfferDataAdapter, key it by the product URL and
 * close it in finally. Lifecycle methods start and stop cookie syncing and clear the web cache
 * when the activity stops.
 */
package com.TalsaRa.Pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.classes.WishlistOfferDataAdapter;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ViewSite extends PRActivity {
	
	String ProductURL;
	String VendorName;
	String ProductName;
	View progressBar; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.browser_layout);
		
		// read the intent extras
		Bundle bundle = getIntent().getExtras();
		
		// ProductName is optional. VendorName and ProductURL are both required, and if either is
		// missing the user goes to the main menu.
		if (bundle.containsKey("VendorName")) {
			this.VendorName = bundle.getString("VendorName");
			
			if (bundle.containsKey("ProductName")) {
				this.ProductName = bundle.getString("ProductName");
			}
			
			if (bundle.containsKey("ProductURL")) {
				this.ProductURL = bundle.getString("ProductURL");
				
				// set the vendor name in the header
				this.setFixedHeaderLabel(GeneralUtils.TruncateString(VendorName, 30));
				
				// Runs before the rest of the setup and also creates the CookieSyncManager
				// instance that onResume and onPause later use.
				InitWebBrowser();
				
				((FlipImageView) this.findViewById(R.id.HeaderFavButton)).setOnFlipListener(chbFavCheckedChanged);

				// share the product link
				((ImageButton)this.findViewById(R.id.btnEmail)).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						Map<String, String> parameters = new HashMap<String,String>();
						parameters.put("DEAL_TITLE", ViewSite.this.VendorName);
						LogManager.logEvent("BROWSER_SHARE", parameters);
						
						Intent i = new Intent(Intent.ACTION_SEND);
					
					    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.default_product_email_title));
					    i.setType("text/plain");
					    // Only the URL is shared, as plain text; the chooser lets the user pick
					    // the sending app.
					    i.putExtra(Intent.EXTRA_TEXT, ProductURL);
					    startActivityForResult(Intent.createChooser(i, getString(R.string.choose_how_to_share)),0);
					}
				});
				
				this.findViewById(R.id.btnTwitter);
				
				((ImageButton)this.findViewById(R.id.btnBackword)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						WebView webview = (WebView) findViewById(R.id.webview);
						// Back and forward move only within the web view's own history and do
						// nothing at either end of it.
						if (webview != null && webview.canGoBack()) {
							webview.goBack();	
						}
					
							}
				});
				
				((ImageButton)this.findViewById(R.id.btnForward)).setOnClickListener(new View.OnClickListener() {					
					
					@Override
					public void onClick(View view) {
						WebView webview = (WebView) findViewById(R.id.webview);
						if (webview != null && webview.canGoForward()) {
							webview.goForward();	
						}
							
					}
				});
				
				this.CheckedIfMarked(this.ProductURL);
				
			} else {
				redirectToMainMenu();
			}
		} else {
			redirectToMainMenu();
		}
	}
	
	/**
	 * Reacts to the header favourite toggle. Checked adds the product to the wishlist; unchecked
	 * deletes the entry stored under ProductURL.
	 */
	private FlipImageView.OnFlipListener chbFavCheckedChanged = new FlipImageView.OnFlipListener() {
		
		
        public void onClick(View buttonView, boolean isChecked) {
        	WishlistOfferDataAdapter adapter = new WishlistOfferDataAdapter(new WeakReference<Context>(ViewSite.this.getApplicationContext()));
            
			try {			
				adapter.open();
				
				if (isChecked) {
			    	
					// The marked check stops a repeated check from inserting a second row for the
					// same URL or logging the add again.
					if (!adapter.isOfferMarked(ProductURL)) {
						Map<String, String> marketStrings = new HashMap<String, String>();
						marketStrings.put(AnalyticsEvents.PRODUCT_NAME.name(), ProductName);
						LogManager.logEvent("DEAL_ADD_TO_WHISHLIST", marketStrings);
						
						// The stored name is cut to 50 characters by TruncateString, while the URL
						// is stored as given.
						adapter.InsertDeal(0L, GeneralUtils.TruncateString(ProductName, 50), ProductURL);
					}
			        
			    } else {
			    	Map<String, String> marketStrings = new HashMap<String, String>();
					marketStrings.put(AnalyticsEvents.PRODUCT_NAME.name(), ProductName);
					LogManager.logEvent("DEAL_REMOVE_FROM_WHISHLIST", marketStrings);
			    	adapter.DeleteOffer(ProductURL);
			    }        			
			}
			finally {
				// Closing in finally releases the store even when a query or write throws.
				adapter.close();
			}	
        }

		@Override
		public void onFlipStart() {
			// Nope; we don't want to do anything when it starts flipping	
		}

		@Override
		public void onFlipEnd() {
			// Nope; we don't want to do anything when it stops flipping
		}
    };
	
    /**
     * Check if product was marked
     * @param url
     */
	private void CheckedIfMarked(String url) {
		
		WishlistOfferDataAdapter adapter = new WishlistOfferDataAdapter(new WeakReference<Context>(this));
		
		try {
			
			adapter.open();
			
			
			// Matches the header icon to the store when the page opens, so the toggle starts in
			// the right state.
			FlipImageView flip = ((FlipImageView) findViewById(R.id.HeaderFavButton));
			
			// marked
			if (adapter.isOfferMarked(url)) {
				flip.setFlipped(true);
			} else { //not marked 
				// set the display of the view as default
				flip.setFlipped(false);
			}
		} finally {
			adapter.close();
		}
	}
		
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Cookie syncing runs only while the page is in the foreground; onPause stops it again.
	    CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
	    CookieSyncManager.getInstance().stopSync();
	}
	/**
	 * Initalize the web browser for the "Visit site" activity. 
	 */	
	private void InitWebBrowser() {
		
		
		this.progressBar = this.findViewById(R.id.prgProgressBar);
		
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		// createInstance has to come before any getInstance call; sync then flushes cookies
		// straight away.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		
		webview.setWebViewClient(new InternalWebClient());
		
        WebChromeClient wcc = new WebChromeClient() {

            // Each progress update shows the bar and a value of 100 hides it, so the bar reappears
            // for every page load, including links followed in place.
            public void onProgressChanged(WebView view, int progress) {

                progressBar.setVisibility(View.VISIBLE);

                if( progress==100 ) //loading complete
                    progressBar.setVisibility(View.GONE);

            }
        };
		webview.setWebChromeClient(wcc);
		webview.loadUrl(this.ProductURL);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		WebView webview = (WebView) findViewById(R.id.webview);
		// Passing true also deletes disk-cached files, not only the in-memory cache, each time the
		// page leaves the screen.
		webview.clearCache(true);
	}
	
	
	/**
	 * WebViewClient that keeps followed links inside the activity's web view.
	 */

	private class InternalWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
 
			// Loading the URL in the same view and returning true keeps link navigation inside
			// this activity instead of handing it to another app.
			view.loadUrl(url);

			return true;
		}
	}
	


	
}
