/*
 * Shows the reviews of one product and lets the user add a review. onCreate reads the "Product"
 * extra, or redirects to the main menu when it is absent, and wires the header add button to open
 * AddReview with the product id. onResume then calls loadProductReviews, which shows a progress
 * bar and asks the product for its reviews. Both the success and the error callback dismiss the
 * bar and switch between the review list and the "no reviews" view. A successful load also logs
 * the review count, and ItemsAdapter binds each row through a ReviewCellViewHolder kept in the
 * row's tag.
 */
package com.TalsaRa.view.product.reviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;

import com.TalsaRa.Pages.AddReview;
import com.TalsaRa.R;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.ProductReview;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.holder.ViewHolder;
import com.TalsaRa.view.holder.ViewObjectsHolder;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.widget.PRTextView;
import com.a.a.a_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewsPage extends PRActivity {
	/**
	 * Set once in onCreate from the "Product" parcelable and read by the add button, the back key
	 * handler, logging and loading.
	 */
	private Product currProduct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_reviews_layout);
		Bundle b = getIntent().getExtras();
		// Without a "Product" extra the activity redirects and returns before the add button is
		// wired.
		if (b.containsKey("Product")) {
			currProduct = (Product) b.getParcelable("Product");
		} else {
			redirectToMainMenu();
			return;
		}
		ImageButton addReviewBtn = (ImageButton) findViewById(R.id.HeaderAddButton);
		addReviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), AddReview.class);
				i.putExtra("ProductID", currProduct.getId());
				// Started for a result; when AddReview finishes, onResume runs again and reloads
				// the list, so a new review can appear without extra code here.
				startActivityForResult(i, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume rather than once in onCreate keeps the list current after
		// returning from AddReview.
		loadProductReviews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When opened with "FromPN", back reopens ProductPage for this product; CLEAR_TOP
		// removes activities above an existing ProductPage. The event still goes to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().hasExtra("FromPN")) {
			Intent intent = new Intent(this, ProductPage.class);
			intent.putExtra("FromPN", true);
			intent.putExtra("Product", currProduct);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logReviews(final List<ProductReview> reviews) {
		Map<String, String> params = new HashMap<String, String>();
		// A null or empty list is logged as a count of 0; for example, a response of three reviews
		// logs "3".
		int reviewsSize = 0;
		if (!GeneralUtils.isEmpty(reviews)) {
			reviewsSize = reviews.size();
		}		
		// The parameter key is the enum constant's name, and the same constant is passed as the
		// action.
		params.put(AnalyticsEvents.REVIEWS_COUNT.name(), String.valueOf(reviewsSize));
		currProduct.logAction(AnalyticsEvents.REVIEWS_COUNT, params);
	}

	private void loadProductReviews() {
		ShowProgressBar(true);
		currProduct.getReviews(new PrResponseListener<List<ProductReview>>() {

			@Override
			public void onResponse(List<ProductReview> response) {
				logReviews(response);
				View noReviewsText = findViewById(R.id.noReviews);
				ListView reviewList = (ListView) findViewById(R.id.ReviewList);
				// A null or empty response hides the list and shows the noReviews view.
				if(GeneralUtils.isEmpty(response)){					
					reviewList.setVisibility(View.GONE);
					noReviewsText.setVisibility(View.VISIBLE);
				}
				else{
					ItemsAdapter adapter = new ItemsAdapter(
							ReviewsPage.this,
							R.layout.product_reviews_item_layout, response);
					com.a.a.a.a.a wrappedAdapter = new com.a.a.a.a.a(adapter);
					wrappedAdapter.a(reviewList);
					reviewList.setAdapter(wrappedAdapter);
					reviewList.setVisibility(View.VISIBLE);
					noReviewsText.setVisibility(View.GONE);
				}
				// Runs after the views are updated; the error listener also dismisses the bar, so
				// both outcomes close it.
				DismissProgressBar();
			}

		}, new PRErrorListener() {
			@Override
			public void onException(Exception e) {
				// On failure nothing is logged and the same empty state as a zero-review response
				// is shown.
				View noReviewsText = findViewById(R.id.noReviews);
				ListView reviewList = (ListView) findViewById(R.id.ReviewList);
				DismissProgressBar();				
				reviewList.setVisibility(View.GONE);
				noReviewsText.setVisibility(View.VISIBLE);
			}
		} , getActivityId());
	}

	/**
	 * Holds the subviews of one review row, looked up once when the row is inflated so that
	 * recycled rows skip findViewById.
	 */
	private static class ReviewCellViewHolder implements ViewHolder {
		PRTextView content;
		PRTextView title;
		PRTextView reviewDate;
		PRTextView source;
		RatingBar ratingBar;
		PRTextView reviewName;
	}
	
	/**
	 * Takes its items from the given list through addAll in the constructor and inflates rows from
	 * product_reviews_item_layout in getView.
	 */
	private static class ItemsAdapter extends a_2<ProductReview> {
		public ItemsAdapter(Context context, int textViewResourceId,
				List<ProductReview> reviews) {
			super();
			addAll(reviews);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// A recycled convertView already carries its holder in the tag, so inflation and
			// lookups happen only for new rows.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				view = inflater.inflate(R.layout.product_reviews_item_layout,
						parent, false);
				ReviewCellViewHolder viewHolder = new ReviewCellViewHolder();
				viewHolder.content = (PRTextView) view
						.findViewById(R.id.ReviewContent);
				viewHolder.title = (PRTextView) view
						.findViewById(R.id.ReviewTitle);
				viewHolder.source = (PRTextView) view
						.findViewById(R.id.ReviewSource);
				viewHolder.ratingBar = (RatingBar) view
						.findViewById(R.id.ReviewBars);
				viewHolder.reviewDate = (PRTextView) view
						.findViewById(R.id.reviewDate);
				viewHolder.reviewName = (PRTextView) view.findViewById(R.id.reviewName);
				// The holder is wrapped in a ViewObjectsHolder before being set as the tag, and
				// the cast below expects exactly this type.
				ViewObjectsHolder<ReviewCellViewHolder> h = new ViewObjectsHolder<ReviewCellViewHolder>();
				h.setSubviews(viewHolder);
				view.setTag(h);
			}
			ProductReview review = getItem(position);
			ViewObjectsHolder<ReviewCellViewHolder> h = (ViewObjectsHolder<ReviewCellViewHolder>) view
					.getTag();
			ReviewCellViewHolder holder = (ReviewCellViewHolder) h
					.getSubviews();
			holder.content.setText(review.getContent());						
			holder.title.setText(review.getTitle());
			// The review's rating is cast to float because RatingBar takes a float.
			holder.ratingBar.setRating((float) review.getRating());
			holder.reviewName.setText(review.getReviewerName());
			// Visibility is set on both branches because a recycled row may have hidden the date
			// for an earlier review.
			if(review.getReviewDate() == null){				
				holder.reviewDate.setVisibility(View.GONE);
			}else{
				holder.reviewDate.setText(review.getReviewDate());
				holder.reviewDate.setVisibility(View.VISIBLE);
			}
			// The source label appears only when the source equals the string "1"; otherwise it is
			// hidden, which also resets a recycled row.
			if (review.getSource().equals("1")) {
				holder.source.setText("Source: Best buy");
				holder.source.setVisibility(View.VISIBLE);
			} else {
				holder.source.setVisibility(View.GONE);
			}
			return (view);
		}
	}
}
