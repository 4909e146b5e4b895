/*
 * Lists the wishlist's products and refreshes them on every resume. LoadProductsList reads all
 * products on a worker thread, then on the UI thread binds a fresh adapter to the list and shows
 * either the list or the empty-state view. Each row carries its Product as a tag: tapping the row
 * opens ProductPage with it, and tapping the remove button deletes it by id and reloads the list.
 */
package com.TalsaRa.view.wishlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.wishlist.WishlistDataAdapter;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.product.page.ProductPage;

import java.lang.ref.WeakReference;
import java.util.List;

public class WishlistPage extends PRActivity{

	/**
	 * Written by the loader thread and read by the UI-thread runnable and the adapter.
	 */
	List<Product> products;
	ProductItemsAdapter productAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wishlist_layout);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LoadProductsList(true);
	}
	
	public void LoadProductsList(final boolean isForceReload) {
		
		ShowProgressBar(true);
		new Thread() {
			
			@Override
			public void run() {
				
				// A cached list is reused only when isForceReload is false and a list was already
				// loaded.
				if (products == null || isForceReload) {
					
					WishlistDataAdapter command = new WishlistDataAdapter(
							new WeakReference<Context>(getApplicationContext()));
					products = command.GetAllProducts();
				}
				
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						DismissProgressBar();

						// A new adapter over the fresh list replaces the old one on each load.
						productAdapter = new ProductItemsAdapter(
								getApplicationContext(),
								R.layout.wishlist_item_layout, products);
						ListView lv = (ListView) findViewById(R.id.WishList);
						lv.setAdapter(productAdapter);
						View tvEmptyText = findViewById(R.id.noWishlistFound);

						productAdapter.notifyDataSetChanged();
						if (products.isEmpty()) {
							lv.setVisibility(View.GONE);
							tvEmptyText.setVisibility(View.VISIBLE);
						} else {
							tvEmptyText.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);

						}

					}
				});
			}
		}.start();
		
	}
	
	
	private class ProductItemsAdapter extends ArrayAdapter<Product> {

		private List<Product> items;

		public ProductItemsAdapter(Context context, int textViewResourceId,
				List<Product> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Listeners are attached only when a row is inflated; recycled rows keep theirs and
			// rely on the tag set below to point at the current product.
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.wishlist_item_layout, null);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Product product = (Product) v.getTag();
						Intent continueIntent = new Intent(getApplicationContext(),ProductPage.class);
						continueIntent.putExtra("Product", product);
						startActivity(continueIntent);
					}
				});
				ImageButton rmv =(ImageButton)v.findViewById(R.id.rmvCompareItem);
				if (rmv!=null){
					rmv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The click reaches the button, so the product comes from the button's
							// own tag, not the row's.
							Product product = (Product) v.getTag();
							WishlistDataAdapter command = new WishlistDataAdapter(
									new WeakReference<Context>(getApplicationContext()));
							command.DeleteProduct(product.getId());
							// Reloading rebuilds the adapter from storage instead of removing the
							// item from the current list.
							LoadProductsList(true);
							
						}
					});
				}
			}
			

			Product target = items.get(position);
			v.setTag(target);
			if (target != null) {

				TextView tt = (TextView) v.findViewById(R.id.ProductName);
				if (tt != null) {
					tt.setText(target.getName());
				}
				
				// Re-tagged on every bind so a recycled row's remove button deletes the product
				// now shown.
				ImageButton rmv =(ImageButton)v.findViewById(R.id.rmvCompareItem);
				if (rmv!=null)
					rmv.setTag(target);
				

			}

			return v;
		}
	}

}
