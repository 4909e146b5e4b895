/*
 * Shows the online prices for a product passed in the launching Intent under "Product", and opens
 * a vendor's page when a row is tapped. onCreate reads the product, resolves the user's currency
 * display code and wires the row click handler. onResume calls loadOnlinePrices, which requests
 * the prices and fills the list through ProductOnlinePriceAdapter. The onlinePricesInitialized
 * flag is reset in onCreate and set only after a response, so later resumes do not fetch again
 * while an error leaves a retry for the next resume. Each tap and each loaded result is logged as
 * an analytics event on the current product.
 */
package com.TalsaRa.view.product.prices;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.TalsaRa.Pages.ViewSite;
import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.ProductOnlinePrice;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.settings.currency.Currency;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComparePricesPage extends PRActivity {
	/**
	 * Display code of the user's currency, handed to the adapter so every price row is formatted
	 * with it.
	 */
	private String consumerCurrency;

	private List<ProductOnlinePrice> prices;
	/**
	 * Becomes true only inside the response callback and is checked by loadOnlinePrices to skip
	 * fetching on later resumes.
	 */
	private boolean onlinePricesInitialized;

	// holds current Product from user choice
	private Product currProduct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_compare_prices_layout);

		// pull the bundle of user choice
		if (getIntent().hasExtra("Product")) {
			Bundle pullBundle = getIntent().getExtras();
			currProduct = pullBundle.getParcelable("Product");

			ListView pricesList = (ListView) findViewById(R.id.PricesList);

			// get a display currency so the view can convert
			consumerCurrency = Currency.GetCurrencyByID(
					User.currentUser().getCurrencyID(), this).getDisplayCode();

			// Each tap first logs the vendor, price and browser flag of the tapped row. Navigation
			// then happens only for a non-empty URL, and any exception thrown along the way is
			// caught and logged, so the page stays open.
			pricesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						ProductOnlinePrice clickedPrice = (ProductOnlinePrice) parent
								.getItemAtPosition(position);

						Map<String, String> eventParams = new HashMap<String, String>();

						eventParams.put(AnalyticsEvents.VENDOR_NAME.name(),
								clickedPrice.getVendor());
						eventParams.put(AnalyticsEvents.PRODUCT_PRICE.name(),
								String.valueOf(clickedPrice.getPrice()));
						eventParams.put(AnalyticsEvents.IS_BROWSER.name(),
								String.valueOf(clickedPrice.isOpenBrowser()));

						currProduct.logAction(
								AnalyticsEvents.PRODUCT_VENDOR_PRICE_VISIT_SITE,
								eventParams);

						// With an empty URL, observers are not notified and nothing opens, but the
						// visit event above has already been logged.
						if (clickedPrice.getUrl().length() > 0) {

							clickedPrice
									.notifyObserversOnClick(currProduct.getId());

							// isOpenBrowser false opens the in-app ViewSite page with product
							// name, vendor and URL extras; true hands the URL to any app that
							// handles ACTION_VIEW.
							if (clickedPrice.isOpenBrowser() == false) {
								// open a vendor site view
								Intent i = new Intent(ComparePricesPage.this,
										ViewSite.class);
								i.putExtra("ProductName",
										clickedPrice.getProductName());
								i.putExtra("VendorName",
										clickedPrice.getVendor());
								i.putExtra("ProductURL",
										clickedPrice.getUrl());
								startActivity(i);
							} else {
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(clickedPrice.getUrl()));
								startActivity(browserIntent);
							}
						}
					} catch (Exception ex) {
						LogManager.error("Error opening browser in compare prices", ex);
					}				
				}
			});
		
			// Reset here so a newly created page always fetches prices on its first onResume.
			onlinePricesInitialized = false;
		} else {
			redirectToMainMenu();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadOnlinePrices();
	}

	private void logOnlinePrices() {
		int pricesCount = 0;
		// prices stays null until a response arrives, so a missing list is logged as a count of 0.
		if (prices != null) pricesCount = prices.size();

		final Map<String, String> eventParams = new HashMap<String, String>();
		
		eventParams.put(AnalyticsEvents.PRICE_COUNT.name(), String.valueOf(pricesCount));
		currProduct.logAction(AnalyticsEvents.PRICE_COUNT, eventParams);
	}

	private void loadOnlinePrices() {
		// Once a response has arrived, later resumes leave the shown list alone and send no new
		// request.
		if (!onlinePricesInitialized) {
			ShowProgressBar(true);
			currProduct.getOnlinePrices(
					new PrResponseListener<List<ProductOnlinePrice>>() {

						@Override
						public void onResponse(List<ProductOnlinePrice> result) {
							prices = result;
							DismissProgressBar();

							// A null or empty result sets no adapter, yet the flag below still
							// becomes true and a count of 0 is logged.
							if (!GeneralUtils.isEmpty(prices)) {
								ProductOnlinePriceAdapter adapter = new ProductOnlinePriceAdapter(
										ComparePricesPage.this,
										R.layout.product_compare_price_item_layout,
										prices, consumerCurrency);
								ListView pricesList = (ListView) ComparePricesPage.this
										.findViewById(R.id.PricesList);
								pricesList.setAdapter(adapter);
							}

							onlinePricesInitialized = true;

							logOnlinePrices();
						}

					}, new PRErrorListener() {

						@Override
						public void onException(Exception error) {
							// Only the progress bar is dismissed; the flag stays false, so the
							// next onResume requests the prices again.
							DismissProgressBar();
						}
					}, getActivityId());
		}
	}
}
