/*
 * Shows the recommendation reasons for a product passed in the launching Intent under "Product".
 * onCreate fills the header label and colour from the product's bottom-line recommendation and
 * shows the product name and image. Each onResume calls loadData, which requests the reasons and
 * shows them through ProductRecommendationItemsAdapter inside an AdapterWrapper, or shows the
 * noRecommendation view when there are none or the request fails. When the user has no selected
 * shopping preferences, a generated reason asking them to set up a shopping profile is inserted at
 * the top of a non-empty list. Pressing back after a "FromPN" launch reopens ProductPage for the
 * same product.
 */
package com.TalsaRa.view.product.recommendation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.ShoppingPreferenceDataAdapter;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.recommendation.ProductRecommendationReason;
import com.TalsaRa.model.product.recommendation.ProductRecommendationType;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.widget.PrNetworkImageView;
import com.listview.adapters.wrapper.base.AdapterWrapper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Page used to show product recommendation, displays list of reason for
// recommendation or no recommendation
public class RecommendationPage extends PRActivity {
	/**
	 * Product read from the Intent; used by the header, by loadData and by the back-key handler.
	 */
	private Product currProduct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recommendation_page_layout);

		Bundle pullBundle = getIntent().getExtras();

		// load bundle of user choice product
		if (pullBundle.containsKey("Product")) {
			currProduct = pullBundle.getParcelable("Product");

			initHeaderByRecommendationType();

			TextView desc = (TextView) findViewById(R.id.ProductDescription);
			desc.setText(currProduct.getName());

			PrNetworkImageView image = (PrNetworkImageView) findViewById(R.id.ProductImage);
			image.setImageUrl(currProduct.getImageURL());
		} else {
			redirectToMainMenu();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// No loaded flag is kept, so every resume requests the reasons again and rebuilds the
		// list.
		loadData();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// When the page was opened with the "FromPN" extra, back starts ProductPage with
		// the same product and clears the activities above it. The key is still passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().hasExtra("FromPN")) {
			Intent i = new Intent(RecommendationPage.this, ProductPage.class);
			i.putExtra("FromPN", true);
			i.putExtra("Product", currProduct);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Id given to the generated shopping-profile reason.
	 */
	private static final long SHOPPING_PROFILE_REASON_ID = -999L;

	/**
	 * A null result still logs the event, but without a count parameter; nothing is logged when
	 * there is no product.
	 */
	private void LogRecommendation(List<ProductRecommendationReason> result) {
		if (currProduct != null) {
			Map<String, String> eventParams = new HashMap<String, String>();

			if (result != null) {
				eventParams
						.put(AnalyticsEvents.RECOMMENDATION_REASON_COUNT.name(),
								String.valueOf(result.size()));
			}

			currProduct.logAction(
					AnalyticsEvents.RECOMMENDATION_REASON_COUNT, eventParams);
		}
	}

	private void loadData() {

		// Built before the request and captured by the response callback; it holds this activity
		// only through a WeakReference.
		final ShoppingPreferenceDataAdapter preferenceAdapter = new ShoppingPreferenceDataAdapter(
				new WeakReference<>(this));

		// load recommendation reasons for the product
		ShowProgressBar(true);
		currProduct.getProductRecommendation(
				new PrResponseListener<List<ProductRecommendationReason>>() {

					@Override
					public void onResponse(
							List<ProductRecommendationReason> result) {
						DismissProgressBar();
						// Logged before the shopping-profile reason is inserted, so the count
						// covers only reasons from the response.
						LogRecommendation(result);
						ListView list = (ListView) findViewById(R.id.RecommendationsList);
						View noRecommendation = findViewById(R.id.noRecommendation);
						// A null or empty result hides the list and shows the noRecommendation
						// view; in that case no shopping-profile reason is added.
						if (GeneralUtils.isEmpty(result)) {
							list.setVisibility(View.GONE);
							noRecommendation.setVisibility(View.VISIBLE);
						} else {
							// Runs before the adapter is built so the inserted reason appears
							// first; it changes the result list in place.
							handleShoppingProfileOnRecommendationReasons(
									preferenceAdapter, result);
							list.setVisibility(View.VISIBLE);
							noRecommendation.setVisibility(View.GONE);
							final ProductRecommendationItemsAdapter adapter = new ProductRecommendationItemsAdapter(
									RecommendationPage.this,
									R.layout.product_recommendation_item_layout,
									result);
							AdapterWrapper adapterWrapper = new AdapterWrapper(
									adapter);
							adapterWrapper.attachTo(list);
							list.setAdapter(adapterWrapper);
						}

					}

					private void handleShoppingProfileOnRecommendationReasons(
							final ShoppingPreferenceDataAdapter preferenceAdapter,
							List<ProductRecommendationReason> resultList) {
						// Preferences are read when the response arrives, not when the request is
						// sent.
						if (GeneralUtils.isEmpty(preferenceAdapter
								.GetAllSelectedPreferences())) {
							// insert missing shopping profile reason as first
							// one
							resultList.add(0,
									generateUpdateShoppingProfileReason());
						}
					}

				}, new PRErrorListener() {

					@Override
					public void onException(Exception error) {
						// A failed request shows the same noRecommendation view as an empty
						// result.
						DismissProgressBar();
						ListView list = (ListView) findViewById(R.id.RecommendationsList);
						View noRecommendation = findViewById(R.id.noRecommendation);
						list.setVisibility(View.GONE);
						noRecommendation.setVisibility(View.VISIBLE);

					}
				}, getActivityId());
	}

	private ProductRecommendationReason generateUpdateShoppingProfileReason() {
		// Title and description come from string resources; the other arguments are fixed values,
		// with SHOPPING_PROFILE_REASON_ID as the id.
		return new ProductRecommendationReason(
				3, Long.valueOf(SHOPPING_PROFILE_REASON_ID),
				1L, getString(R.string.recom_no_shopping_profile_title),
				getString(R.string.recom_no_shopping_profile_desc));
	}

	private void initHeaderByRecommendationType() {
		final View headerView = findViewById(R.id.viewHeader);

		// The header changes only when the product has a recommendation. The label comes from the
		// type's message resource; RECOMMENDED turns the header green, NOT_RECOMMENDED turns it
		// pink, and any other type keeps the default background.
		if (currProduct.hasRecommendation()) {
			ProductRecommendationType recommendationType = currProduct
					.getBottomLineRecommendation();
			setFixedHeaderLabel(getString(recommendationType
					.getMessageResourceId()));

			if (ProductRecommendationType.RECOMMENDED.equals(recommendationType)) {
				headerView.setBackgroundResource(R.color.green);
			} else if (ProductRecommendationType.NOT_RECOMMENDED
					.equals(recommendationType)) {
				headerView.setBackgroundResource(R.color.pink);
			}
		}
	}
}
